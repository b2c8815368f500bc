/*
 * Shows a bottom sheet of certificate details taken from the LinkedKeysEntity passed to
 * newInstance: the name, a fixed authority string, the license number, the no-expiry flag and the
 * URL. onViewCreated reads the entity back from the arguments and builds LinkedInItemAdapter over
 * five key-value pairs. Tapping a row's copy icon reports that pair to the listener and closes the
 * sheet. The listener is the parent fragment if there is one, otherwise the host context; it is
 * set in onAttach and cleared in onDetach.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.course.CourseGraduationStatus;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class LinkedInCertificateBottomFragment extends BottomSheetDialogFragment {

    private static final String ARG_LINKEDIN_DETAILS = "ARG_LINKEDIN_DETAILS";

    @BindView(R.id.list) RecyclerView recyclerView;
    @BindView(R.id.imageButton_bottomsheet_close) ImageButton closeButton;

    private LinkedInBottomListener mListener;

    public LinkedInCertificateBottomFragment() {
    }

    /**
     * The entity goes into the arguments bundle so it is available again when the fragment is
     * re-created.
     */
    public static LinkedInCertificateBottomFragment newInstance(@NonNull CourseGraduationStatus.CourseGraduationDataEntity.LinkedKeysEntity graduationDataEntity) {
        LinkedInCertificateBottomFragment fragment = new LinkedInCertificateBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LINKEDIN_DETAILS, graduationDataEntity);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Requires the arguments set by newInstance; a fragment built only with the empty
        // constructor has no bundle here.
        CourseGraduationStatus.CourseGraduationDataEntity.LinkedKeysEntity linkedKeysEntity =
                getArguments().getParcelable(ARG_LINKEDIN_DETAILS);
        recyclerView.setAdapter(new LinkedInItemAdapter(linkedKeysEntity));
    }

    @OnClick(R.id.imageButton_bottomsheet_close)
    void onBottomSheetCloseClick() {
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment takes precedence over the activity. The cast throws ClassCastException
        // if the chosen host does not implement LinkedInBottomListener, so that host must
        // implement it.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            mListener = (LinkedInBottomListener) parentFragment;
        } else {
            mListener = (LinkedInBottomListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Once this is null, copy taps after detach reach no host, because the click handler
        // checks for null.
        mListener = null;
        super.onDetach();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textView_certificate_key) TextView key;
        @BindView(R.id.textView_certificate_value) TextView value;
        @BindView(R.id.imageView_certificate_copy) ImageView copyImage;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private class LinkedInItemAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Five rows in a fixed order; the list position is the adapter position used in
         * onBindViewHolder.
         */
        List<Pair<String, String>> list = new ArrayList<>();

        LinkedInItemAdapter(CourseGraduationStatus.CourseGraduationDataEntity.LinkedKeysEntity linkedKeysEntity) {
            list.add(new Pair<>("Certification Name",linkedKeysEntity.getCertificationName()));
            list.add(new Pair<>("Certification Authority", "Sample Learning"));
            list.add(new Pair<>("Certification License Number", linkedKeysEntity.getCertificationLicenseNumber()));
            // The boolean appears as the text "true" or "false".
            list.add(new Pair<>("Certification Does Not Expire", String.valueOf(linkedKeysEntity.getCertificationDoesNotExpire())));
            list.add(new Pair<>("Certification Url", linkedKeysEntity.getCertificationUrl()));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linkedin_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Key and value are captured as finals, so the listener reports the pair for the
            // position at bind time. Rebinding a holder replaces the old listener with a new one.
            final String key = list.get(position).first;
            final String value = list.get(position).second;
            holder.key.setText(key);
            holder.value.setText(value);
            holder.copyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the tap does nothing and the sheet stays open.
                    if (mListener != null) {
                        mListener.onLinkedInItemClicked(key, value);
                        dismiss();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Implemented by the parent fragment or host activity; it receives the label and value of the
     * tapped row.
     */
    public interface LinkedInBottomListener {
        void onLinkedInItemClicked(String key, String value);
    }
}
