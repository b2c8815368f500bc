/*
 * Collects the postal address for graduation dispatch behind a yes/no question. Each time the page
 * becomes visible, setUserVisibleHint hides the form, shows the question and disables the submit
 * button. onYesButtonClick then reveals and enables the form, while onNoButtonClick submits
 * straight away. onViewCreated binds the views, fills the fields from the host activity's saved
 * status, and reapplies the reset when the page is already visible. onAddressSubmitClick builds an
 * Address and hands it, with this fragment, to the host's onContactSubmitted; that call is made
 * only when the host implements GraduationInterface.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.GraduationActivity;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.interfaces.GraduationInterface;
import com.belravan.unnayan.model.course.CourseGraduationStatus;

public class GraduationAddressFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the status passed to it.
     */
    private static final String KEY_STATUS = "key_status";
    @BindView(R.id.textView_graduation_address1)
    AppCompatEditText mAddressEdit1;
    @BindView(R.id.textView_graduation_address2)
    AppCompatEditText mAddressEdit2;
    @BindView(R.id.textView_graduation_addressCity)
    AppCompatEditText mAddressEditCity;
    @BindView(R.id.textView_graduation_addressState)
    AppCompatEditText mAddressEditState;
    @BindView(R.id.textView_graduation_addressCountry)
    AppCompatEditText mAddressEditCountry;
    @BindView(R.id.textView_graduation_addressPinCode)
    AppCompatEditText mAddressEditPinCode;
    @BindView(R.id.button_graduation_address_yes)
    Button mButtonYes;
    @BindView(R.id.button_graduation_address_no)
    Button mButtonNo;
    @BindView(R.id.button_graduation_address)
    Button mAddressButton;
    @BindView(R.id.textView14)
    TextView mTextHeading;
    @BindView(R.id.idAddressLayout)
    LinearLayout addressLayout;
    Typeface fontBold;
    /**
     * Decides whether submit validates the form. It becomes false only in onNoButtonClick, and
     * only onYesButtonClick sets it back to true.
     */
    private boolean isAddressNeeded=true;

    /**
     * Set in onAttach; it stays null when the host does not implement GraduationInterface, and
     * submits are then dropped.
     */
    private GraduationInterface listener;

    /**
     * Puts the status in the arguments bundle, which the framework keeps when it recreates the
     * fragment through its no-argument constructor.
     */
    public static GraduationAddressFragment newInstance(CourseGraduationStatus graduationStatus) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_STATUS, graduationStatus);
        GraduationAddressFragment fragment = new GraduationAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Casts only when the host implements the interface, so any other host still attaches
        // without a ClassCastException.
        if (context instanceof GraduationInterface)
            listener = (GraduationInterface) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.graduation_item_address, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        mTextHeading.setTypeface(fontBold);

        // The host must be a GraduationActivity, or this cast throws ClassCastException.
        CourseGraduationStatus graduationStatus = ((GraduationActivity) getActivity()).getCourseGraduationStatus();
        if (graduationStatus != null) {
            if (graduationStatus.getData() != null) {
                if (graduationStatus.getData().getAddress() != null) {
                    CourseGraduationStatus.CourseGraduationDataEntity.Address address = graduationStatus.getData().getAddress();
                    if (address != null) {
                        // Each field is filled on its own; a null part shows as an empty field
                        // because TextView treats null text as empty.
                        mAddressEdit1.setText(address.getAdrs1());
                        mAddressEdit2.setText(address.getAdrs2());
                        mAddressEditCity.setText(address.getAdrs_cty());
                        mAddressEditState.setText(address.getAdrs_ste());
                        mAddressEditCountry.setText(address.getAdrs_cnty());
                        mAddressEditPinCode.setText(address.getAdrs_p_code());
                    }
                }
            }
        }
        // The page may have become visible before its views existed; reset to the question now.
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    @OnClick(R.id.button_graduation_address)
    void onAddressSubmitClick() {
        // These empty defaults are what gets sent when isAddressNeeded is false, so the "No" path
        // submits an Address whose six parts are all empty strings.
        String address1 = "", address2 = "", city = "", state = "", country = "", pinCode = "";
        if(isAddressNeeded){
             // Values are trimmed, so a field holding only spaces counts as empty.
             address1 = mAddressEdit1.getText().toString().trim();
             address2 = mAddressEdit2.getText().toString().trim();
             city = mAddressEditCity.getText().toString().trim();
             state = mAddressEditState.getText().toString().trim();
             country = mAddressEditCountry.getText().toString().trim();
             pinCode = mAddressEditPinCode.getText().toString().trim();

            // Checks run top to bottom and stop at the first failure, which gets the focus and the
            // error. For example, with both city and pin code empty, only the city is reported.
            if (address1.isEmpty()) {
                mAddressEdit1.requestFocus();
                mAddressEdit1.setError("Please enter address line 1");
                return;
            } else if (address2.isEmpty()) {
                mAddressEdit2.requestFocus();
                mAddressEdit2.setError("Please enter address line 2");
                return;
            } else if (city.isEmpty()) {
                mAddressEditCity.requestFocus();
                mAddressEditCity.setError("Please enter city");
                return;
            } else if (state.isEmpty()) {
                mAddressEditState.requestFocus();
                mAddressEditState.setError("Please enter state");
                return;
            } else if (country.isEmpty()) {
                mAddressEditCountry.requestFocus();
                mAddressEditCountry.setError("Please enter country");
                return;
            } else if (pinCode.isEmpty()) {
                mAddressEditPinCode.requestFocus();
                mAddressEditPinCode.setError("Please enter pin code");
                return;
            }
            else if (pinCode.length() < 6) {
                mAddressEditPinCode.requestFocus();
                mAddressEditPinCode.setError("Minimum 6 characters");
                return;
            }
        }
        // A new object is built on each submit, so typing in the form does not write into the
        // status object used for the prefill.
        CourseGraduationStatus.CourseGraduationDataEntity.Address address = new CourseGraduationStatus.CourseGraduationDataEntity.Address();
        address.setAdrs1(address1);
        address.setAdrs2(address2);
        address.setAdrs_cty(city);
        address.setAdrs_ste(state);
        address.setAdrs_cnty(country);
        address.setAdrs_p_code(pinCode);
        // Null only when the host does not implement GraduationInterface; the click then has no
        // effect.
        if (listener != null)
            listener.onContactSubmitted(this,address);
    }

    @OnClick(R.id.button_graduation_address_yes)
    public void onYesButtonClick() {
        // Each visibility reset disables this button, so after a reset the form can be submitted
        // only once this handler has run.
        mAddressButton.setEnabled(true);
        isAddressNeeded = true;
        mTextHeading.setText(R.string.enter_address);
        mButtonYes.setVisibility(View.GONE);
        mButtonNo.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        // The keyboard request below targets this field, so it takes focus first.
        mAddressEdit1.requestFocus();
        openKeyboard(mAddressEdit1);
    }

    @OnClick(R.id.button_graduation_address_no)
    public void onNoButtonClick() {
        // Skips validation and calls the submit handler directly, so the host receives an empty
        // Address rather than no callback.
        isAddressNeeded = false;
        onAddressSubmitClick();
    }

    private void openKeyboard(View view) {
        // getActivity() returns null once the fragment is detached, so the service lookup is
        // skipped in that case.
        if (!isAdded())
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Shows the keyboard for the view and leaves it shown when already visible.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Resets to the yes/no question each time the page becomes visible. This can run before
     * onViewCreated, when the bound views are still null; onViewCreated then does the reset.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers calls that arrive before onViewCreated has bound the views.
        if (isVisibleToUser && mAddressButton != null) {
            mAddressButton.setEnabled(false);
            mTextHeading.setText(R.string.do_you_want_dispatch);
            mButtonYes.setVisibility(View.VISIBLE);
            mButtonNo.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
        }
    }
}
