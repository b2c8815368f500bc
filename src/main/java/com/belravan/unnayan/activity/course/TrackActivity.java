/*
 * Shows the delivery progress of a course completion certificate and lets the learner download it,
 * change the contact number and change the shipping address. onCreate reads the course, group,
 * course token and certificate status from the launching intent and then fetches graduation
 * details from the course server. Only when that fetch succeeds does setData fill the screen, so
 * courseGraduationStatus must be loaded before any method that reads it. Each server call needs a
 * course token: when the token is missing, or the listener reports a refreshed token, the course
 * is authenticated again and the original request is repeated. Two bottom sheets and a help dialog
 * share the screen, and onBackPressed closes them one at a time before leaving.
 */
package com.belravan.unnayan.activity.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.certificate_status.CertificateStatus;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CourseAuth;
import com.belravan.unnayan.model.course.CourseGraduationStatus;
import com.belravan.unnayan.model.feed.FeedMediaTokenBase;
import com.belravan.unnayan.service.DownloadService;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.annotations.Nullable;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TrackActivity extends BaseActivity {
    /**
     * HTTP status code that both authentication handlers check before reading the body; a response
     * with this code finishes the activity instead of storing a token.
     */
    private static final int COURSE_NOT_SUBSCRIBED = 250;
    /**
     * Intent extra keys written by newInstance and read back by getValuesFromIntent; the two sides
     * must use the same keys.
     */
    public static final String KEY_COURSE = "KEY_COURSE";
    public static final String GROUP = "group";
    public static final String KEY_COURSE_TOKEN = "KEY_COURSE_TOKEN";
    public static final String KEY_CERTIFICATE_STATUS = "KEY_CERTIFICATE_STATUS";

    /**
     * Values compared with certificateStatus.getData().getInternalStatus() by setDeliveryStatus
     * and setDeliveryMap; they run in delivery order, from 1 for scheduled to 5 for delivered.
     */
    private static final int DELIVERY_SCHEDULED = 1,
            DISPATCHED = 2,
            OUT_FOR_DELIVERY = 3,
            DELIVERY_FAILED = 4,
            DELIVERED = 5;

    @BindView(R.id.group_img)
    ImageView groupImg;
    @BindView(R.id.idCourseName)
    TextView courseName;
    @BindView(R.id.idBy)
    TextView certificateBy;
    @BindView(R.id.idCertificateStatus)
    TextView certificateStatusText;
    @BindView(R.id.idRequestReceived)
    TextView requestReceived;
    @BindView(R.id.idExpectedDate)
    TextView expectedDate;
    @BindView(R.id.idDeliveryStatus)
    TextView deliveryStatus;
    @BindView(R.id.idExpectedDateText)
    TextView expectedDateText;
    @BindView(R.id.idFirstRoad)
    ImageView firstRoad;
    @BindView(R.id.idSecondCheckPoint)
    ImageView secondCheckPoint;
    @BindView(R.id.idThirdCheckPoint)
    ImageView thirdCheckPoint;
    @BindView(R.id.idSecondRoad)
    ImageView secondRoad;
    @BindView(R.id.idCourierInfoLayout)
    LinearLayout courierInfoLayout;
    @BindView(R.id.idCourierName)
    TextView courierName;
    @BindView(R.id.idTrackingId)
    TextView trackingId;
    @BindView(R.id.idShippingDetailsTopic)
    TextView shippingDetailsTopic;
    @BindView(R.id.idUserEmailId)
    TextView userEmailId;
    @BindView(R.id.idEditContact)
    TextView editContact;
    @BindView(R.id.idEditMobile)
    EditText editMobile;
    @BindView(R.id.idChangeAddress)
    TextView changeAddress;
    @BindView(R.id.idEditAddress)
    EditText editAddress;

    @BindView(R.id.idViewDetailBtn)
    TextView viewDetailBtn;
    @BindView(R.id.idNeedHelpBtn)
    TextView needHelpBtn;

    @BindView(R.id.idViewDetailsBottomSheet)
    LinearLayout viewDetailsBottomSheet;
    /**
     * Controls the details sheet; it is created in setViewDetailsBottomSheet and read by
     * onBackPressed and the click handlers, so those handlers rely on that setup running in
     * onCreate.
     */
    private BottomSheetBehavior viewDetailSheetBehavior;
    /**
     * Dimming layer shown while the details sheet is open; a tap on it closes the sheet.
     */
    @BindView(R.id.idOverlay)
    View overlay;
    @BindView(R.id.idCloseViewDetails)
    ImageView closeViewDetails;

    @BindView(R.id.idEditAddressBottomSheet)
    LinearLayout editAddressBottomSheet;
    /**
     * Controls the address form sheet; its expanded state is what lets onBackPressed and the close
     * button collapse it and clear field errors.
     */
    private BottomSheetBehavior editAddressSheetBehavior;
    @BindView(R.id.idCloseEditAddress)
    ImageView closeEditAddress;
    @BindView(R.id.idSaveAddress)
    TextView saveAddress;
    @BindView(R.id.idEditShippingAddress)
    TextView editShippingAddress;
    @BindView(R.id.idReqRecDate)
    TextView reqRecDate;
    @BindView(R.id.idDeliveryDate)
    TextView deliveryDate;

    @BindView(R.id.textView_graduation_address1)
    EditText etaddress1;
    @BindView(R.id.textView_graduation_address2)
    EditText etaddress2;
    @BindView(R.id.textView_graduation_addressCity)
    EditText etaddressCity;
    @BindView(R.id.textView_graduation_addressCountry)
    EditText etaddressCountry;
    @BindView(R.id.textView_graduation_addressState)
    EditText etaddressState;
    @BindView(R.id.textView_graduation_addressPinCode)
    EditText etaddressPinCode;

    /**
     * Built once in setNeedHelpDialog and reused on every Need Help tap, so the layout is inflated
     * only once.
     */
    private BottomSheetDialog needHelpDialog;

    /**
     * False while the mobile field is read-only and the button reads "Change"; true while the
     * field is editable and the button reads "Save". onEditContactClick flips it, and collapsing
     * the details sheet sets it back to false.
     */
    boolean modeEditContact = false;

    Group group;
    /**
     * Course-scoped token sent with every course request; when it is null, the request methods
     * authenticate first and a successful authentication replaces it.
     */
    String courseToken;
    Course course;
    /**
     * Delivery data passed in from the intent; setData, setDeliveryStatus and setDeliveryMap read
     * it without a null check, so the caller must supply it.
     */
    CertificateStatus certificateStatus;
    /**
     * Current profile id from SharedPref, sent with every server request.
     */
    String profileId;

    /**
     * Graduation details from the server, holding the email, instructor and shipping address. It
     * stays null until getGraduationDetails succeeds, and the address sheet, setData and
     * setUpAddress all read it.
     */
    private CourseGraduationStatus courseGraduationStatus;
    Typeface fontBold;

    /**
     * Validated address form values, copied in by the save click. They are kept in fields so that
     * updateShippingAddress can send the same values again after it re-authenticates.
     */
    String address1 = "";
    String address2 = "";
    String addressCity = "";
    String addressCountry = "";
    String addressState = "";
    String addressPinCode = "";

    /**
     * Last phone number known to the server, first taken from certificateStatus and then updated
     * after a successful save. Collapsing the details sheet puts it back into the field, which
     * drops any unsaved edit.
     */
    String originalPhoneNumber = "";

    /**
     * Builds the launch intent. Course and Group go in as parcelable extras and CertificateStatus
     * as a serializable one, matching the getParcelableExtra and getSerializableExtra calls in
     * getValuesFromIntent.
     */
    public static Intent newInstance(Context context, Course course, Group group, String courseToken, CertificateStatus certificateStatus) {
        Intent intent = new Intent(context, TrackActivity.class);
        intent.putExtra(KEY_COURSE, course);
        intent.putExtra(GROUP, group);
        intent.putExtra(KEY_COURSE_TOKEN, courseToken);
        intent.putExtra(KEY_CERTIFICATE_STATUS, certificateStatus);
        return intent;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views are bound before the font is applied, the font is loaded
        // before setTypeFace and setNeedHelpDialog use it, and the intent values are read before
        // the fetch needs courseToken and course.
        super.onCreate(savedInstanceState);
        // ButterKnife fills every @BindView field and wires the @OnClick methods; no bound view
        // can be touched before this call.
        ButterKnife.bind(this);
        // Keeps the keyboard hidden when the screen opens, even though it holds several EditText
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        fontBold = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        setTypeFace();

        getValuesFromIntent();
        // setData is not called here; it runs only from the success callback of this fetch, once
        // courseGraduationStatus is available.
        fetchGraduationDetailsAndProceed();

        setViewDetailsBottomSheet();
        setEditAddressBottomSheet();
        setNeedHelpDialog();
    }

    //---------------------------------------------------------------------------------------------------
    //                                      Certificate Download
    //---------------------------------------------------------------------------------------------------
    @OnClick(R.id.idDownloadCertificateBtn)
    public void downloadCertificate() {
        // The download goes through the apply-for-certificate request, whose response holds the
        // file URL that is then handed to DownloadService.
        applyForCertification();
    }


    //---------------------------------------------------------------------------------------------------
    //                                      View Details Layout
    //---------------------------------------------------------------------------------------------------
    private void setViewDetailsBottomSheet() {
        // Links the details sheet to its behavior and wires its close paths: the close icon, the
        // overlay and collapsing the sheet all end in the same reset of the contact editor.
        viewDetailSheetBehavior = BottomSheetBehavior.from(viewDetailsBottomSheet);
        viewDetailSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    // Whenever the sheet collapses, any unsaved phone edit is discarded: the error
                    // is cleared, the last saved number is restored, and the field goes back to
                    // read-only with a "Change" button.
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        overlay.setVisibility(View.GONE);
                        editMobile.setError(null);
                        editMobile.setText(originalPhoneNumber);
                        modeEditContact = false;
                        editContact.setText("Change");
                        editMobile.setEnabled(false);

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        closeViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDetailSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // The overlay is hidden here and also by the collapse callback; the second hide changes
        // nothing.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay.setVisibility(View.GONE);
                viewDetailSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }


    //---------------------------------------------------------------------------------------------------
    //                                      Edit Address Layout
    //---------------------------------------------------------------------------------------------------

    private void setEditAddressBottomSheet() {
        // Links the address sheet to its behavior. Expanding the sheet fills the form from the
        // cached address, collapsing it hides the keyboard, and the save button validates the form
        // before posting it.
        editAddressSheetBehavior = BottomSheetBehavior.from(editAddressBottomSheet);
        editAddressSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    // Each expansion refills the form from courseGraduationStatus, so typed but
                    // unsaved values are replaced by the last saved address. After a successful
                    // save the cache holds the new values, so they reappear here.
                    case BottomSheetBehavior.STATE_EXPANDED:
                        if (courseGraduationStatus == null) {
                            editAddressSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            break;
                        }
                        etaddress1.setText(courseGraduationStatus.getData().getAddress().getAdrs1());
                        etaddress2.setText(courseGraduationStatus.getData().getAddress().getAdrs2());
                        etaddressCity.setText(courseGraduationStatus.getData().getAddress().getAdrs_cty());
                        etaddressState.setText(courseGraduationStatus.getData().getAddress().getAdrs_ste());
                        etaddressCountry.setText(courseGraduationStatus.getData().getAddress().getAdrs_cnty());
                        etaddressPinCode.setText(courseGraduationStatus.getData().getAddress().getAdrs_p_code());
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:

                        hideKeyboard();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Reuses the back handling so that closing also clears any field errors left by
        // validation.
        closeEditAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        saveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are copied into fields before validation, so updateShippingAddress, and
                // any retry after authentication, sends exactly what passed these checks.
                address1 = etaddress1.getText().toString();
                address2 = etaddress2.getText().toString();
                addressCity = etaddressCity.getText().toString();
                addressCountry = etaddressCountry.getText().toString();
                addressState = etaddressState.getText().toString();
                addressPinCode = etaddressPinCode.getText().toString();

                if (address1.isEmpty()) {
                    etaddress1.requestFocus();
                    etaddress1.setError("Please enter address line 1");
                    return;
                }
                if (address2.isEmpty()) {
                    etaddress2.requestFocus();
                    etaddress2.setError("Please enter address line 2");
                    return;
                }
                if (addressCity.isEmpty()) {
                    etaddressCity.requestFocus();
                    etaddressCity.setError("Please enter city");
                    return;
                }
                if (addressState.isEmpty()) {
                    etaddressState.requestFocus();
                    etaddressState.setError("Please enter state");
                    return;
                }
                if (addressCountry.isEmpty()) {
                    etaddressCountry.requestFocus();
                    etaddressCountry.setError("Please enter country");
                    return;
                }
                if (addressPinCode.isEmpty()) {
                    etaddressPinCode.requestFocus();
                    etaddressPinCode.setError("Please enter pin code");
                    return;
                }
                // The pin code must be at least 6 characters long; for example "12345" has length
                // 5 and is rejected, while "123456" passes. No upper limit or digit check is
                // applied here.
                if (addressPinCode.length() < 6) {
                    etaddressPinCode.requestFocus();
                    etaddressPinCode.setError("Minimum 6 characters");
                    return;
                }

                // The sheet stays open until the server accepts the address; the success callback
                // in updateShippingAddress collapses it.
                hideKeyboard();
                updateShippingAddress();

            }
        });


    }

    //---------------------------------------------------------------------------------------------------
    //                                      Need Help Layout
    //---------------------------------------------------------------------------------------------------
    private void setNeedHelpDialog() {
        // Inflated with no parent because the dialog supplies its own container once
        // setContentView is called.
        View sheetView = getLayoutInflater().inflate(R.layout.track_cert_need_help, null);
        needHelpDialog = new BottomSheetDialog(this);
        needHelpDialog.setContentView(sheetView);

        TextView tvContact = sheetView.findViewById(R.id.idContactCareText);
        tvContact.setTypeface(fontBold);
        TextView needHelpTopic = sheetView.findViewById(R.id.idNeedHelpTopic);
        needHelpTopic.setTypeface(fontBold);

        View closeNeedHelp = sheetView.findViewById(R.id.idCloseNeedHelp);
        closeNeedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                needHelpDialog.dismiss();
            }
        });
    }

    @OnClick(R.id.idNeedHelpBtn)
    public void onNeedHelpClick() {
        needHelpDialog.show();
    }

    @OnClick(R.id.idViewDetailBtn)
    public void onViewDetailClick() {
        // The overlay is shown before the sheet expands so that taps outside the sheet reach the
        // overlay's close handler.
        overlay.setVisibility(View.VISIBLE);
        viewDetailSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @OnClick(R.id.idEditContact)
    public void onEditContactClick() {
        // One button toggles between two roles: in edit mode it validates and saves, otherwise it
        // unlocks the field for editing.
        if (modeEditContact) {

            // The number is trimmed before checking, so surrounding spaces are not counted toward
            // the length limits.
            String updatedNumber = editMobile.getText().toString().trim();

            if (updatedNumber.isEmpty()) {
                editMobile.requestFocus();
                editMobile.setError("Please enter mobile number");
                return;
            }

            // Only the upper bound is checked here; the lower bound of 10 is checked in
            // updatePhoneNumber. Together they allow exactly 10 characters, for example
            // "9876543210". A shorter value such as "98765" passes this check but is stopped in
            // updatePhoneNumber with the field already back in read-only mode.
            if (updatedNumber.length() > 10) {
                editMobile.requestFocus();
                editMobile.setError("Incorrect mobile number");
                return;
            }

            // Edit mode is left before the request is sent, so the button reads "Change" again
            // even while the save is still in progress.
            modeEditContact = false;
            editContact.setText("Change");

            editMobile.setEnabled(false);

            hideKeyboard();
            updatePhoneNumber(updatedNumber);

        } else {

            // Turns on edit mode and moves the cursor to the end of the current number so the user
            // can append or delete from there.
            modeEditContact = true;
            editContact.setText("Save");

            editMobile.setEnabled(true);
            editMobile.requestFocus();
            editMobile.setSelection(editMobile.getText().toString().length());

            openKeyboard();

        }
    }

    @OnClick(R.id.idChangeAddress)
    public void onChangeAddressClick() {
        // Collapsing the details sheet first also resets the contact editor through its callback;
        // expanding the address sheet then refills the form from the cached address.
        viewDetailSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        editAddressSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onBackPressed() {
        // Closes at most one layer per back press, in this order: details sheet, address sheet,
        // help dialog. The activity is left only when none of them is open.
        if (viewDetailSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            viewDetailSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else if (editAddressSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            clearAddressChecks();
            editAddressSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (needHelpDialog.isShowing())
            needHelpDialog.dismiss();
        else
            super.onBackPressed();
    }

    /**
     * Removes the validation errors set by the save handler so that they do not show when the
     * address sheet opens again.
     */
    private void clearAddressChecks() {
        etaddress1.setError(null);
        etaddress2.setError(null);
        etaddressCity.setError(null);
        etaddressState.setError(null);
        etaddressCountry.setError(null);
        etaddressPinCode.setError(null);
        etaddressPinCode.setError(null);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_track;
    }

    /**
     * Reads the values stored by newInstance. courseToken may be null, in which case the first
     * request authenticates to obtain a token.
     */
    private void getValuesFromIntent() {
        Intent intent = getIntent();
        course = intent.getParcelableExtra(KEY_COURSE);
        group = intent.getParcelableExtra(GROUP);
        courseToken = intent.getStringExtra(KEY_COURSE_TOKEN);
        certificateStatus = (CertificateStatus) intent.getSerializableExtra(KEY_CERTIFICATE_STATUS);

        // The profile id comes from stored preferences, not from the intent.
        profileId = SharedPref.getCurrentProfile(this);
    }

    private void setTypeFace() {
        // Applies the semi-bold font loaded in onCreate to the headings and the save button.
        courseName.setTypeface(fontBold);
        requestReceived.setTypeface(fontBold);
        expectedDate.setTypeface(fontBold);
        deliveryStatus.setTypeface(fontBold);
        shippingDetailsTopic.setTypeface(fontBold);
        editShippingAddress.setTypeface(fontBold);
        saveAddress.setTypeface(fontBold);
    }

    private void setData() {
        // Toolbar navigation goes through onBackPressed, so it closes open sheets before leaving,
        // just like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When course is null, the image, name and instructor line are skipped, but the rest of
        // setData still reads courseGraduationStatus and certificateStatus.
        if (course != null) {
            GlideApp.with(this)
                    .load(course.getCourseImage())
                    .placeholder(R.drawable.ic_empty_thumbnail)
                    .into(groupImg);
            courseName.setText(course.getName());

            // The "By ..." line is set only when an instructor name is present and not empty;
            // otherwise the view keeps its layout text.
            if (courseGraduationStatus.getData().getInstructor() != null && !courseGraduationStatus.getData().getInstructor().isEmpty())
                certificateBy.setText("By " + courseGraduationStatus.getData().getInstructor());
        }

        userEmailId.setText(courseGraduationStatus.getData().getDetails().getEmail());
        // The loaded number becomes the baseline that the details sheet restores on collapse.
        originalPhoneNumber = certificateStatus.getData().getNumber();
        editMobile.setText(certificateStatus.getData().getNumber());

        // Fills the address summary, the status heading and the progress track, in that order.
        setUpAddress();
        setDeliveryStatus();
        setDeliveryMap();

    }

    private void setDeliveryStatus() {
        // Maps the internal status to the heading text and colour. OUT_FOR_DELIVERY shows the same
        // "dispatched" text as DISPATCHED, DELIVERY_FAILED alone uses the incorrect-text colour,
        // and a value outside 1 to 5 leaves the heading as the layout set it.
        int deliveryStatus = certificateStatus.getData().getInternalStatus();
        switch (deliveryStatus) {
            case DELIVERY_SCHEDULED:
                certificateStatusText.setText("Certificate request received");
                certificateStatusText.setTextColor(ContextCompat.getColor(this, R.color.cert_green));
                break;
            case DISPATCHED:
                certificateStatusText.setText("Certificate dispatched");
                certificateStatusText.setTextColor(ContextCompat.getColor(this, R.color.cert_green));
                break;
            case OUT_FOR_DELIVERY:
                certificateStatusText.setText("Certificate dispatched");
                certificateStatusText.setTextColor(ContextCompat.getColor(this, R.color.cert_green));
                break;
            case DELIVERY_FAILED:
                certificateStatusText.setText("Delivery failed");
                certificateStatusText.setTextColor(ContextCompat.getColor(this, R.color.ivqIncorrectText));
                break;
            case DELIVERED:
                certificateStatusText.setText("Certificate delivered");
                certificateStatusText.setTextColor(ContextCompat.getColor(this, R.color.cert_green));
                break;
        }

    }

    private void setDeliveryMap() {

        // The dates, courier name and tracking id are filled for every status; the courier block
        // that shows them is made visible only after dispatch.
        reqRecDate.setText(certificateStatus.getData().getAssignDate());
        expectedDateText.setText(certificateStatus.getData().getDispatchDate());
        deliveryDate.setText(certificateStatus.getData().getDeliveryDate());
        courierName.setText(certificateStatus.getData().getCourierName());
        trackingId.setText(certificateStatus.getData().getTrackingId());

        // The checks below build on each other. Any status other than DELIVERY_SCHEDULED turns the
        // first stage green and locks the contact and address controls. DELIVERY_FAILED then turns
        // the last stage red, and DELIVERED turns it green.
        int deliveryStatus = certificateStatus.getData().getInternalStatus();

        this.deliveryStatus.setText("Delivery");

        // Example: a status of 3 (OUT_FOR_DELIVERY) passes only this check, so the first road and
        // second checkpoint turn green and the courier info is shown, while the label stays
        // "Delivery". A status of 4 also matches the next block and adds the red final stage with
        // "Delivery Failed".
        if (deliveryStatus != DELIVERY_SCHEDULED) {
            expectedDate.setText("Dispatched");
            firstRoad.setImageResource(R.drawable.ic_step_dotted_green);
            secondCheckPoint.setImageResource(R.drawable.ic_step_radio_green);

            courierInfoLayout.setVisibility(View.VISIBLE);
            // Once the certificate has been dispatched, the phone number and address can no longer
            // be changed from this screen.
            editContact.setVisibility(View.GONE);
            changeAddress.setVisibility(View.GONE);
        }

        if (deliveryStatus == DELIVERY_FAILED) {
            this.deliveryStatus.setText("Delivery Failed");
            secondRoad.setImageResource(R.drawable.ic_step_dotted_red);
            thirdCheckPoint.setImageResource(R.drawable.ic_step_radio_red);
        }

        if (deliveryStatus == DELIVERED) {
            this.deliveryStatus.setText("Delivered");
            secondRoad.setImageResource(R.drawable.ic_step_dotted_green);
            thirdCheckPoint.setImageResource(R.drawable.ic_step_radio_green);
        }
    }

    private void setUpAddress() {
        // Joins the six address parts with ", ", for example line1, line2, city, state, country
        // and pin into "line1, line2, city, state, country, pin". Java string concatenation writes
        // a null part as "null".
        String address = courseGraduationStatus.getData().getAddress().getAdrs1() + ", " +
                courseGraduationStatus.getData().getAddress().getAdrs2() + ", " +
                courseGraduationStatus.getData().getAddress().getAdrs_cty() + ", " +
                courseGraduationStatus.getData().getAddress().getAdrs_ste() + ", " +
                courseGraduationStatus.getData().getAddress().getAdrs_cnty() + ", " +
                courseGraduationStatus.getData().getAddress().getAdrs_p_code();
        editAddress.setText(address);
    }

    private void fetchGraduationDetailsAndProceed() {
        if (courseToken == null) {
            getAuthenticationForCourse(null, 1);
            return;
        }
        // The progress dialog stays on screen until one of the callbacks below dismisses it.
        MaterialDialog dialog = Belravan.buildProgressDialogWithFinishActivity(this, "Please Wait", "Loading Graduation Details");
        dialog.show();

        // On success courseGraduationStatus has already been stored by getGraduationDetails, so
        // setData can read it. On failure the message is shown in an error dialog, for example
        // "Empty Graduation Detail" when the body is null.
        getGraduationDetails(new OnCallComplete() {
            @Override
            public void onSuccess(Response response) {
                dialog.dismiss();
                setData();
            }

            @Override
            public void onFailure(String message) {
                dialog.dismiss();
                Belravan.showErrorDialog(TrackActivity.this, "Error", message, "Ok", null, null);
            }
        });
    }

    private void updatePhoneNumber(final String newPhone) {

        // Enforces the lower bound of 10 characters, which onEditContactClick does not check.
        if (newPhone.length() < 10) {
            editMobile.setError("Minimum 10 Digits");
            return;
        }

        // With no token, authentication runs with type 2, which calls this method again on success
        // using the current text of the mobile field.
        if (courseToken == null) {
            getAuthenticationForCourse(null, 2);
            return;
        }

        String apiUrl = getString(R.string.SAVE_DELIVERY_PHONE);
        String accountId = SharedPref.getAccountId(TrackActivity.this);

        // The number is saved for this course, identified by course.getId() together with the
        // profile and account ids.
        Call<ResponseBody> call = Belravan.getCourseServer().saveDeliveryPhoneNumber(apiUrl, courseToken, profileId, accountId, course.getId(), newPhone);
        ServerInterface.doServerCall(this, call, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // The baseline changes only after the server accepts the number, so closing the
                // sheet afterwards keeps the new value.
                originalPhoneNumber = newPhone;
                editMobile.setText(originalPhoneNumber);
            }

            @Override
            public void onSpecialSuccess(String specialSuccessMessage) {

            }

            @Override
            public void onTokenRefreshed() {
                // After a token refresh the course is authenticated again; its type 2 branch
                // repeats this phone update.
                getAuthenticationForCourse(null, 2);
            }

            @Override
            public void onGenericFailure(GenericException ex) {
                Log.d(TAG, "onGenericFailure: " + ex.getMessage());
                editMobile.setText(originalPhoneNumber);
                Belravan.showErrorSnackBar(TrackActivity.this, ex.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException ex) {
                Log.d(TAG, "onFailedCustom: " + ex.getError());
                editMobile.setText(originalPhoneNumber);
                Belravan.showErrorSnackBar(TrackActivity.this, ex.getMessage());
            }

            @Override
            public void onNoNetworkFound() {
                editMobile.setText(originalPhoneNumber);
                Belravan.showErrorSnackBar(TrackActivity.this, getString(R.string.no_internet_found));
            }
        });
    }


    private void getGraduationDetails(@Nullable final OnCallComplete onCallComplete) {

        // With no token, authentication runs with type 1, which restarts
        // fetchGraduationDetailsAndProceed once a token arrives.
        if (courseToken == null) {
            getAuthenticationForCourse(null, 1);
            return;
        }

        String apiUrl = getString(R.string.GET_GRADUATION_DETAIL);
        String accountId = SharedPref.getAccountId(TrackActivity.this);

        // Asks the course server for graduation status, including contact details and the saved
        // address, for this course and profile.
        Call<CourseGraduationStatus> call = Belravan.getCourseServer().getCourseGraduationStatus(apiUrl, courseToken, profileId, accountId, course.getId());
        ServerInterface.doServerCall(this, call, new ServerCallListener<CourseGraduationStatus>() {
            @Override
            public void onSuccess(Response<CourseGraduationStatus> response) {

                // The body is stored before the null check, so a null body leaves
                // courseGraduationStatus null and reports failure to the caller.
                courseGraduationStatus = response.body();
                if (courseGraduationStatus == null) {
                    if (onCallComplete != null)
                        onCallComplete.onFailure("Empty Graduation Detail");
                    return;
                }

                if (onCallComplete != null)
                    onCallComplete.onSuccess(response);
            }

            @Override
            public void onSpecialSuccess(String specialSuccessMessage) {

            }

            @Override
            public void onTokenRefreshed() {
                // After a token refresh the course is authenticated again; its type 1 branch
                // repeats the whole graduation fetch.
                getAuthenticationForCourse(null, 1);
            }

            @Override
            public void onGenericFailure(GenericException ex) {
                Log.d(TAG, "onGenericFailure: " + ex.getMessage());
                if (onCallComplete != null)
                    onCallComplete.onFailure(ex.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException ex) {
                Log.d(TAG, "onFailedCustom: " + ex.getError());
                if (onCallComplete != null)
                    onCallComplete.onFailure(getString(R.string.generic_failed_message));
            }

            @Override
            public void onNoNetworkFound() {
                if (onCallComplete != null)
                    onCallComplete.onFailure(getString(R.string.no_internet_found));
            }
        });
    }

    private void getAuthenticationForCourse(final String mediaUrl, final int type) {
        // Obtains a fresh course token and then resumes the request that needed it. With mediaUrl
        // null, type 1 resumes the graduation fetch and type 2 resumes the phone update; with a
        // mediaUrl, the media download resumes and type is passed along unchanged.
        String apiUrl = getString(R.string.COURSE_AUTHENTICATION);
        String accessToken = TokenSecurityUtility.getAccessToken(this.getApplicationContext());
        String accountId = SharedPref.getAccountId(TrackActivity.this);
        String deviceId = Belravan.getInstance().getDeviceUniqueId(accountId);
        // Authenticates with the account access token, the course, group and profile ids and this
        // device's id.
        Call<CourseAuth> call = Belravan.getCourseServer().authenticateCourse(apiUrl, accessToken, course.getId(), accountId, group.getId(), profileId, deviceId, "A");
        ServerInterface.doServerCall(this, call, new ServerCallListener<CourseAuth>() {
            @Override
            public void onSuccess(Response<CourseAuth> response) {
                // The "not subscribed" code closes the screen instead of continuing.
                if (response.code() == COURSE_NOT_SUBSCRIBED) {
                    finish();
                    return;
                }

                CourseAuth courseAuth = response.body();
                if (courseAuth == null) {
                    return;
                }
                // The token from getAt is stored first, so the resumed request finds courseToken
                // set and does not authenticate again.
                courseToken = courseAuth.getData().getAt();

                // Example: a call with (null, 2) ends in updatePhoneNumber using the text
                // currently in editMobile. A call with (null, 1) restarts
                // fetchGraduationDetailsAndProceed, which shows its progress dialog again.
                if (mediaUrl == null) {
                    if (type == 1)
                        fetchGraduationDetailsAndProceed();
                    else if (type == 2)
                        updatePhoneNumber(editMobile.getText().toString());
                    else if (type == 3)
                        applyForCertification();

                } else
                    getMediaUrl(mediaUrl, type);

            }

            @Override
            public void onSpecialSuccess(String specialSuccessMessage) {

            }

            @Override
            public void onTokenRefreshed() {
                // On a token refresh the same arguments are passed again, so the request that is
                // resumed stays the same.
                getAuthenticationForCourse(mediaUrl, type);
            }

            @Override
            public void onGenericFailure(GenericException ex) {
                Log.d(TAG, "onGenericFailure: " + ex.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException ex) {
                Log.d(TAG, "onFailedCustom: " + ex.getMessage());
            }

            @Override
            public void onNoNetworkFound() {

            }
        });
    }

    private void getMediaUrl(final String mediaUrl, final int type) {
        // When no token is held, authentication is started, and it calls this method again with
        // the same arguments once it succeeds.
        if (courseToken == null)
            getAuthenticationForCourse(mediaUrl, type);

        String apiUrl = getString(R.string.COURSE_GET_MEDIA_URL);
        String accessToken = TokenSecurityUtility.getAccessToken(this.getApplicationContext());
        // Requests a signed URL for the given media path within the group, using the account
        // access token rather than the course token.
        Call<FeedMediaTokenBase> call = Belravan.getCourseServer().getCourseMediaUrl(apiUrl, accessToken, profileId, group.getId(), mediaUrl);
        ServerInterface.doServerCall(TrackActivity.this, call, new ServerCallListener<FeedMediaTokenBase>() {
            @Override
            public void onSuccess(Response<FeedMediaTokenBase> response) {
                FeedMediaTokenBase imageUrlToken = response.body();
                if (imageUrlToken == null) {
                    return;
                }
                // The signed URL and the file name from the response are handed to
                // DownloadService; any exception thrown while starting the download is only
                // logged.
                String signedUrl = imageUrlToken.getData().getSignedUrl();
                Log.d(TAG, "onImagePickerSuccess: " + signedUrl);
                try {
                    DownloadService.startDownload(TrackActivity.this, signedUrl, imageUrlToken.getData().getFileName());
                } catch (Exception e) {
                    Log.d(TAG, "onImagePickerSuccess: " + e.getMessage());
                }
            }

            @Override
            public void onSpecialSuccess(String specialSuccessMessage) {

            }

            @Override
            public void onTokenRefreshed() {
                // On a token refresh the course is authenticated again with the same media path,
                // which leads back into this method.
                getAuthenticationForCourse(mediaUrl, type);
            }

            @Override
            public void onGenericFailure(GenericException ex) {
                Log.d(TAG, "onGenericFailure: " + ex.getMessage());
                Toast.makeText(TrackActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailedCustom(GeneralException ex) {
                Log.d(TAG, "onFailedCustom: " + ex.getError());
                Toast.makeText(TrackActivity.this, getString(R.string.generic_failed_message), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoNetworkFound() {
                Toast.makeText(TrackActivity.this, getString(R.string.no_internet_found_longer), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateShippingAddress() {
        if (courseToken == null) {
            // Authentication calls back into this method once a token is available
            getAuthenticationForCourseForPosting();
            return;
        }

        // Posts the six address fields captured by the save handler, so a repeat after
        // authentication sends the same values.
        String apiUrl = getString(R.string.POST_GRADUATION_DETAIL);
        String accountId = SharedPref.getAccountId(TrackActivity.this);

        Call<ResponseBody> call = Belravan.getCourseServer().updateShippingAddress
                (
                        apiUrl, courseToken, course.getId(), accountId, profileId, address1, address2, addressCity, addressState, addressCountry, addressPinCode
                );

        ServerInterface.doServerCall(this, call, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // On success the sheet is collapsed and the cached address is updated, so the
                // summary and the next form prefill show the saved values without another fetch.
                editAddressSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                courseGraduationStatus.getData().getAddress().setAdrs1(address1);
                courseGraduationStatus.getData().getAddress().setAdrs2(address2);
                courseGraduationStatus.getData().getAddress().setAdrs_cty(addressCity);
                courseGraduationStatus.getData().getAddress().setAdrs_ste(addressState);
                courseGraduationStatus.getData().getAddress().setAdrs_cnty(addressCountry);
                courseGraduationStatus.getData().getAddress().setAdrs_p_code(addressPinCode);

                // Rebuilds the one-line summary from the cache that was just updated.
                setUpAddress();
            }

            @Override
            public void onSpecialSuccess(String specialSuccessMessage) {

            }

            @Override
            public void onTokenRefreshed() {
                // A token refresh leads to authentication for posting, which ends by calling this
                // method again.
                getAuthenticationForCourseForPosting();
            }

            @Override
            public void onGenericFailure(GenericException ex) {
                Log.d(TAG, "onGenericFailure: " + ex.getMessage());
                Belravan.showErrorSnackBar(TrackActivity.this, ex.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException ex) {
                Log.d(TAG, "onFailedCustom: " + ex.getError());
                Belravan.showErrorSnackBar(TrackActivity.this, ex.getMessage());
            }

            @Override
            public void onNoNetworkFound() {
                Belravan.showErrorSnackBar(TrackActivity.this, getString(R.string.no_internet_found));
            }
        });
    }


    private void getAuthenticationForCourseForPosting() {
        // Same authentication request as getAuthenticationForCourse, but it always resumes with
        // updateShippingAddress instead of choosing by a type code.
        String apiUrl = getString(R.string.COURSE_AUTHENTICATION);
        String accessToken = TokenSecurityUtility.getAccessToken(this.getApplicationContext());
        String accountId = SharedPref.getAccountId(TrackActivity.this);
        String deviceId = Belravan.getInstance().getDeviceUniqueId(accountId);
        Call<CourseAuth> call = Belravan.getCourseServer().authenticateCourse(apiUrl, accessToken, course.getId(), accountId, group.getId(), profileId, deviceId, "A");
        ServerInterface.doServerCall(this, call, new ServerCallListener<CourseAuth>() {
            @Override
            public void onSuccess(Response<CourseAuth> response) {
                // The "not subscribed" code closes the screen before any token is read.
                if (response.code() == COURSE_NOT_SUBSCRIBED) {
                    finish();
                    return;
                }
                CourseAuth courseAuth = response.body();
                if (courseAuth == null)
                    return;
                courseToken = courseAuth.getData().getAt();

                // The new token is now set, so this call goes on to post the address.
                updateShippingAddress();

            }

            @Override
            public void onSpecialSuccess(String specialSuccessMessage) {

            }

            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourseForPosting();
            }

            @Override
            public void onGenericFailure(GenericException ex) {
                Log.d(TAG, "onGenericFailure: " + ex.getMessage());
                Toast.makeText(TrackActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailedCustom(GeneralException ex) {
                Log.d(TAG, "onFailedCustom: " + ex.getMessage());
                Toast.makeText(TrackActivity.this, "Failed to get data", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoNetworkFound() {

            }
        });
    }

    public void openKeyboard() {
        // SHOW_FORCED makes the keyboard appear for the newly enabled mobile field, and leaves it
        // shown when already visible.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editMobile, InputMethodManager.SHOW_FORCED);
    }

    private void applyForCertification() {
        // Requests the graduation certificate for this course with the current courseToken,
        // profile and account ids. The response holds the URL of the certificate file.
        String apiUrl = getString(R.string.APPLY_GRADUATION_CERTIFICATE);
        String accountId = SharedPref.getAccountId(TrackActivity.this);

        Call<ResponseBody> call = Belravan.getCourseServer().applyCouseGraduation
                (
                        apiUrl, courseToken, profileId, accountId, course.getId()
                );

        ServerInterface.doServerCall(this, call, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // The body is cast because the listener is raw-typed; a null body ends quietly and
                // starts no download.
                ResponseBody responseBody = (ResponseBody) response.body();
                if (responseBody == null)
                    return;
                try {
                    // Reads the body as JSON and takes the string "crtf_file" from the "data"
                    // object. A missing key or unreadable body lands in the catch blocks, which
                    // only print the stack trace, and no download starts.
                    JSONObject jsonObject = new JSONObject(responseBody.string()).getJSONObject("data");
                    String signedUrl = jsonObject.getString("crtf_file");

                    // The file is named after the course, for example a course named "Intro" is
                    // saved as "Intro.pdf".
                    DownloadService.startDownload(TrackActivity.this, signedUrl, course.getName() + ".pdf");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSpecialSuccess(String specialSuccessMessage) {

            }

            @Override
            public void onTokenRefreshed() {
                // After a token refresh the course is authenticated again; its type 3 branch
                // repeats this request.
                getAuthenticationForCourse(null, 3);
            }

            @Override
            public void onGenericFailure(GenericException ex) {
                Log.d(TAG, "onGenericFailure: " + ex.getMessage());
                Toast.makeText(TrackActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFailedCustom(GeneralException ex) {
                Log.d(TAG, "onFailedCustom: " + ex.getError());
                Toast.makeText(TrackActivity.this, getString(R.string.generic_failed_message), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onNoNetworkFound() {
                Toast.makeText(TrackActivity.this, getString(R.string.no_internet_found_longer), Toast.LENGTH_LONG ).show();

            }
        });
    }

    /**
     * Callback used by getGraduationDetails to tell fetchGraduationDetailsAndProceed whether
     * graduation data arrived: onSuccess passes the raw response, and onFailure passes a message
     * to show.
     */
    private interface OnCallComplete {
        void onSuccess(Response response);

        void onFailure(String message);
    }
}
