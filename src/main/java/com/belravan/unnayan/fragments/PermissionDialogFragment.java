/*
 * Shows a bottom sheet that explains which runtime permissions are needed and requests them when
 * the user taps OK. A caller builds it with one of two factories, passing the permission names
 * plus either one label per permission or a ready-made message. onCreate copies these arguments
 * into the state fields, and onViewCreated picks the message to show. The OK tap hides the sheet
 * and hands the request to PermissionFragmentHelper, which reports back through the
 * OnPermissionCallback methods. Every outcome dismisses the sheet, and only a grant is passed to
 * the listener set with setPermissionDialogListener.
 */
package com.belravan.unnayan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.utility.CrashReporterHelper;
import com.fastaccess.permission.base.PermissionFragmentHelper;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import icepick.Icepick;
import icepick.State;

public class PermissionDialogFragment extends BottomSheetDialogFragment implements OnPermissionCallback {

    private static final String ARG_PERMISSIONS = "arg_permissions";
    private static final String ARG_PERMISSIONS_TEXTS = "arg_permissions_texts";
    private static final String ARG_DIRECT_TEXT = "arg_permissions_text";

    /**
     * Kept through rotation by Icepick: the permission names to request, their display labels, and
     * an optional full message that replaces the labels.
     */
    @State String[] mPermissions;
    @State String[] mPermissionsText;
    @State String mDirectText;

    @BindView(R.id.textView_perm_content) TextView content;
    @BindView(R.id.button_perm_ok) TextView buttonOk;

    private OnPermissionDialogListener permissionDialogListener;

    /**
     * Label form: the sheet joins permissionsText into one sentence, so it should hold one label
     * for each entry of permissions.
     */
    public static PermissionDialogFragment newInstance(String[] permissions,String[] permissionsText) {
        PermissionDialogFragment fragment = new PermissionDialogFragment();

        Bundle args = new Bundle();
        args.putStringArray(ARG_PERMISSIONS, permissions);
        args.putStringArray(ARG_PERMISSIONS_TEXTS, permissionsText);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Message form: dialogText is shown as is, and because it is present the sheet does not build
     * text from labels.
     */
    public static PermissionDialogFragment newInstance(String[] permissions,String dialogText) {
        PermissionDialogFragment fragment = new PermissionDialogFragment();

        Bundle args = new Bundle();
        args.putStringArray(ARG_PERMISSIONS, permissions);
        args.putString(ARG_DIRECT_TEXT, dialogText);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns true only when every permission is granted and stops at the first one that is not;
     * an empty array gives true.
     */
    public static boolean arePermissionsGranted(Context context,String[] permissions) {
        for (String i : permissions) {
            if (!PermissionHelper.isPermissionGranted(context,i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporterHelper.setUp(getActivity());
        // Saved fields are restored first, and the argument reads below then set the same three
        // fields again from the factory bundle.
        Icepick.restoreInstanceState(this,savedInstanceState);
        mPermissions = getArguments().getStringArray(ARG_PERMISSIONS);
        mPermissionsText = getArguments().getStringArray(ARG_PERMISSIONS_TEXTS);
        mDirectText = getArguments().getString(ARG_DIRECT_TEXT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.permission_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);
        // A non-null direct message takes priority; otherwise the text is built from the label
        // array, which must then be present.
        if(mDirectText!=null){
            content.setText(mDirectText);
        }else {
            buildPermissionText();
        }
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only hidden before the request, so the fragment stays attached
                // and the callbacks below dismiss it once the result arrives.
                if (getDialog() != null) {
                    getDialog().hide();
                }
                PermissionFragmentHelper.getInstance(PermissionDialogFragment.this,PermissionDialogFragment.this).request(mPermissions);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the three @State fields into outState after the platform's own state.
        Icepick.saveInstanceState(this,outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getActivity()!=null) {
            // Logs a screen view under this class's full name, but only while the fragment is
            // attached to an activity.
            Belravan.getInstance().trackScreenView(getClass().getName(),getActivity());
        }
    }

    /**
     * Joins the labels with commas and a final " and ". With labels Camera, Location and Storage
     * and three permissions, i=0 adds ",", i=1 (length-2) adds " and ", and i=2 adds nothing,
     * which gives "We need Camera,Location and Storage permission to serve you. ...". Separators
     * are chosen from the length of mPermissions, so both arrays are expected to be the same
     * length; a single label gets no separator.
     */
    private void buildPermissionText(){
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<mPermissionsText.length;i++){
            builder.append(mPermissionsText[i]);
            if(i!=mPermissions.length-1){
                if (i != (mPermissions.length - 2)){
                    builder.append(",");
                }else{
                    builder.append(" and ");
                }
            }
        }

        String text = "We need " + builder.toString() + " permission to serve you. Kindly grant us the permission.";
        content.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to the helper, which then calls one of the callbacks below.
        PermissionFragmentHelper.getInstance(this,this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setPermissionDialogListener(OnPermissionDialogListener permissionDialogListener) {
        this.permissionDialogListener = permissionDialogListener;
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        dismiss();
        if(permissionDialogListener!=null)
            permissionDialogListener.onPermissionGiven(permissionName);
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        dismiss();
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionName) {
        dismiss();
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        dismiss();
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        dismiss();
    }

    @Override
    public void onNoPermissionNeeded() {
        dismiss();
    }

    /**
     * Hears only the grant outcome, and only after the sheet has been dismissed.
     */
    public interface OnPermissionDialogListener{

        void onPermissionGiven(@NonNull String[] permissionName);
    }
}
