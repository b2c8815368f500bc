/*
 * Walks a learner through a nine-page graduation form for one course in a ViewPager, then requests
 * a certificate and downloads it. The course token comes from the intent or from a course
 * authentication call. Every fetch, post or download that finds no token authenticates first and
 * then re-enters the same path with the new token. The fetched graduation status is held in
 * memory, edited by each submit callback from the page fragments, posted to the course server, and
 * used to choose the page to open. Pages are moved by index, so the fragment order in
 * setupViewPager and every index in the navigation code must agree.
 */
package com.belravan.unnayan.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.eventbus.UploadEvent;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.courses.GraduationAddressFragment;
import com.belravan.unnayan.fragments.courses.GraduationEmailFragment;
import com.belravan.unnayan.fragments.courses.GraduationFeedbackFragment;
import com.belravan.unnayan.fragments.courses.GraduationFinalFragment;
import com.belravan.unnayan.fragments.courses.GraduationIdentityFragment;
import com.belravan.unnayan.fragments.courses.GraduationNameFragment;
import com.belravan.unnayan.fragments.courses.GraduationNpsFragment;
import com.belravan.unnayan.fragments.courses.GraduationPhotoFragment;
import com.belravan.unnayan.fragments.courses.GraduationWrongedFragment;
import com.belravan.unnayan.interfaces.GraduationInterface;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CourseAuth;
import com.belravan.unnayan.model.course.CourseGraduationRequest;
import com.belravan.unnayan.model.course.CourseGraduationStatus;
import com.belravan.unnayan.model.feed.FeedMediaTokenBase;
import com.belravan.unnayan.service.CourseUploadService;
import com.belravan.unnayan.service.DownloadService;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.views.StepProgressPagerIndicator;

import icepick.State;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Listens to its own pager for progress and button state, and receives the submit, upload and
 * download events of the graduation fragments through GraduationInterface.
 */
public class GraduationActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        GraduationInterface {

    /**
     * Intent extra keys written by newInstance and read back by getValuesFromIntent; both sides
     * must use the same constants.
     */
    public static final String KEY_COURSE_TOKEN = "KEY_COURSE_TOKEN";
    public static final String GROUP_ID = "group_id";
    public static final String PROFILE_ID = "profile_id";
    public static final String KEY_COURSE = "KEY_COURSE";
    public static final String GROUP = "group";
    /**
     * Response status that the course authentication call can return; either authentication method
     * finishes the activity when it sees it.
     */
    private static final int COURSE_NOT_SUBSCRIBED = 250;
    /**
     * Select which request field postGraduationDetails fills from its details argument; only the
     * types with a case in its switch produce a request.
     */
    private static final int TYPE_EMAIL = 1;
    private static final int TYPE_FEEDBACK = 2;
    private static final int TYPE_RATING = 3;
    private static final int TYPE_ADDRESS = 4;
    private static final int TYPE_IDENTITY = 5;
    private static final int TYPE_LINKEDIN = 6;
    private static final int TYPE_WHAT_WENT_WRONG = 7;
    private static final int TYPE_PHOTO = 8;
    private static final int TYPE_NAME = 9;
    @BindView(R.id.viewPagerCountDotsSteps)
    StepProgressPagerIndicator pagerIndicatorSteps;
    @BindView(R.id.viewpager_course_graduation)
    ViewPager viewPager;
    @BindView(R.id.button_graduation_previous)
    Button previousButton;
    /**
     * These five fields are written to and read from the saved-instance Bundle by the Icepick
     * injector for this class, under keys named after the fields.
     */
    @State
    String courseToken;
    @State
    String profileId;
    @State
    String groupId;
    @State
    Course course;
    @State
    Group group;
    /**
     * Last graduation status fetched from the server; the submit callbacks change it locally
     * before posting. It is not saved across recreation, so it is fetched again on every create.
     */
    private CourseGraduationStatus courseGraduationStatus;
    /**
     * Replaced by a new adapter with fresh fragments on each setupViewPager call; the page
     * listener that reads it is only attached there, after it is set.
     */
    private CoursePagerAdapter mPagerAdapter;

    /**
     * Puts every launch value in the intent as an extra, under the keys that getValuesFromIntent
     * reads on a fresh start.
     */
    public static Intent newInstance(Context context, String profileId, String groupId, Course course, String courseToken, Group group) {
        Intent intent = new Intent(context, GraduationActivity.class);
        intent.putExtra(PROFILE_ID, profileId);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(KEY_COURSE, course);
        intent.putExtra(GROUP, group);
        intent.putExtra(KEY_COURSE_TOKEN, courseToken);
        return intent;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_graduation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        // Only a fresh start reads the extras; a recreated activity skips this and relies on the
        // @State fields from the saved bundle.
        if (savedInstanceState == null)
            getValuesFromIntent();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The pager is built only after this fetch succeeds, so until then no page or listener
        // exists.
        fetchGraduationDetailsWithDialog();

        previousButton.setEnabled(true);
    }

    private void fetchGraduationDetailsWithDialog() {
        // Without a course token, authentication runs first and its success calls this method
        // again with the token set, so only that second pass shows the dialog.
        if (courseToken == null) {
            getAuthenticationForCourse(null);
            return;
        }
        MaterialDialog progressDialog = Belravan.buildProgressDialogWithFinishActivity(GraduationActivity.this, "Please Wait", "Loading Graduation Details");
        progressDialog.show();
        getGraduationDetails(new OnCallComplete() {
            @Override
            public void onSuccess(Response<?> o) {
                // The dialog is dismissed on both outcomes before any page work, so it never stays
                // over the pager or the error dialog.
                progressDialog.dismiss();
                setupViewPager();
                moveToProperPage();
            }

            @Override
            public void onFailure(String message) {
                progressDialog.dismiss();
                Belravan.showErrorDialog(GraduationActivity.this, "Error", message, "Ok", null, null);
            }
        });
    }

    /**
     * The fragment order fixes the page indices: 0 rating, 1 what went wrong, 2 feedback, 3 name,
     * 4 email, 5 address, 6 identity, 7 photo, 8 final. Each call builds new fragments from the
     * current status.
     */
    private void setupViewPager() {
        mPagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
        mPagerAdapter.addFragment(GraduationNpsFragment.newInstance(courseGraduationStatus));
        mPagerAdapter.addFragment(GraduationWrongedFragment.newInstance(courseGraduationStatus));
        mPagerAdapter.addFragment(GraduationFeedbackFragment.newInstance(courseGraduationStatus));
        mPagerAdapter.addFragment(GraduationNameFragment.newInstance(courseGraduationStatus));
        mPagerAdapter.addFragment(GraduationEmailFragment.newInstance(courseGraduationStatus));
        mPagerAdapter.addFragment(GraduationAddressFragment.newInstance(courseGraduationStatus));
        mPagerAdapter.addFragment(GraduationIdentityFragment.newInstance(courseGraduationStatus));
        mPagerAdapter.addFragment(GraduationPhotoFragment.newInstance(courseGraduationStatus));
        mPagerAdapter.addFragment(new GraduationFinalFragment());
        viewPager.setAdapter(mPagerAdapter);
        // Removing before adding keeps a single registration when the pager is rebuilt, as
        // onEditDetailsClick does.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    private void getValuesFromIntent() {
        Intent intent = getIntent();
        profileId = intent.getStringExtra(PROFILE_ID);
        groupId = intent.getStringExtra(GROUP_ID);
        courseToken = intent.getStringExtra(KEY_COURSE_TOKEN);
        course = intent.getParcelableExtra(KEY_COURSE);
        group = intent.getParcelableExtra(GROUP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult() called with: requestCode = [" + requestCode + "], permissions = [" + Arrays.toString(permissions) + "], grantResults = [" + Arrays.toString(grantResults) + "]");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the certificate request and reads the raw JSON reply. It takes data.crtf_file as the
     * file URL and downloads it as the course name plus ".pdf". A null body does nothing, and
     * parse or download errors are only printed.
     */
    private void applyForCertification() {
        String action = getString(R.string.APPLY_GRADUATION_CERTIFICATE);
        String accountId = SharedPref.getAccountId(this);
        ServerInterface.doServerCall(GraduationActivity.this,
                Belravan.getCourseServer().applyCouseGraduation(action, courseToken, profileId, accountId, course.getId()),
                new ServerCallListener() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        ResponseBody body = (ResponseBody) response.body();
                        if (body == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(body.string());
                            String fileUrl = jsonObject.getJSONObject("data").getString("crtf_file");
                            DownloadService.startDownload(GraduationActivity.this, fileUrl, course.getName() + ".pdf");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSpecialSuccess(@NonNull String responseBody) {

                    }

                    @Override
                    public void onTokenRefreshed() {
                        // After a token refresh the course is authenticated again, which reloads
                        // the details; the request is not repeated with the stale course token.
                        getAuthenticationForCourse(null);
                    }

                    @Override
                    public void onGenericFailure(GenericException e) {
                        Log.d(TAG, "onGenericFailure: " + e.getMessage());
                        Toast.makeText(GraduationActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailedCustom(GeneralException e) {
                        Log.d(TAG, "onFailedCustom: " + e.getError());
                        Toast.makeText(GraduationActivity.this, getString(R.string.generic_failed_message), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNoNetworkFound() {
                        Toast.makeText(GraduationActivity.this, getString(R.string.no_internet_found_longer), Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Asks the course server for a signed URL for a stored file key, then downloads it under the
     * file name the server returns. A missing course token starts authentication, whose success
     * calls back here with the same key.
     */
    private void getMediaUrl(String mediaUrl) {
        if (courseToken == null) {
            getAuthenticationForCourse(mediaUrl);
            return;
        }

        String action = getString(R.string.COURSE_GET_MEDIA_URL);
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        ServerInterface.doServerCall(GraduationActivity.this,
                Belravan.getCourseServer().getCourseMediaUrl(action, accessToken, profileId, groupId, mediaUrl),
                new ServerCallListener() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        FeedMediaTokenBase FeedMediaTokenBase = (FeedMediaTokenBase) response.body();
                        // A null body ends the call silently; a failure to start the download is
                        // only logged.
                        if (FeedMediaTokenBase == null) return;
                        String url = FeedMediaTokenBase.getData().getSignedUrl();
                        Log.d(TAG, "onImagePickerSuccess: " + url);

                        try {
                            DownloadService.startDownload(GraduationActivity.this, url, FeedMediaTokenBase.getData().getFileName());
                        } catch (Exception e) {
                            Log.d(TAG, "onImagePickerSuccess: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onSpecialSuccess(@NonNull String responseBody) {

                    }

                    @Override
                    public void onTokenRefreshed() {
                        // After a token refresh the course is authenticated again, and on success
                        // the same key is requested anew.
                        getAuthenticationForCourse(mediaUrl);
                    }

                    @Override
                    public void onGenericFailure(GenericException e) {
                        Log.d(TAG, "onGenericFailure: " + e.getMessage());
                        Toast.makeText(GraduationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailedCustom(GeneralException e) {
                        Log.d(TAG, "onFailedCustom: " + e.getError());
                        Toast.makeText(GraduationActivity.this, getString(R.string.generic_failed_message), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNoNetworkFound() {
                        Toast.makeText(GraduationActivity.this, getString(R.string.no_internet_found_longer), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Loads the graduation status into courseGraduationStatus and reports to the optional
     * callback. A missing token starts authentication instead and the callback is never called on
     * that path. After that authentication, fetchGraduationDetailsWithDialog runs.
     */
    private void getGraduationDetails(@Nullable final OnCallComplete onCallComplete) {
        if (courseToken == null) {
            getAuthenticationForCourse(null);
            return;
        }

        String action = getString(R.string.GET_GRADUATION_DETAIL);
        String accountId = SharedPref.getAccountId(this);
        ServerInterface.doServerCall(GraduationActivity.this,
                Belravan.getCourseServer().getCourseGraduationStatus(action, courseToken, profileId, accountId, course.getId()),
                new ServerCallListener() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        // The field is overwritten before the null check, so an empty body also
                        // clears any earlier status and is reported as "Empty Graduation Detail".
                        courseGraduationStatus = (CourseGraduationStatus) response.body();
                        if (courseGraduationStatus == null) {
                            if (onCallComplete != null)
                                onCallComplete.onFailure("Empty Graduation Detail");
                            return;
                        }
                        if (onCallComplete != null)
                            onCallComplete.onSuccess(response);
                    }

                    @Override
                    public void onSpecialSuccess(@NonNull String responseBody) {

                    }

                    @Override
                    public void onTokenRefreshed() {
                        // Re-authentication ends in fetchGraduationDetailsWithDialog, not in this
                        // call's callback.
                        getAuthenticationForCourse(null);
                    }

                    // Network and server failures are logged here and passed on to the callback.
                    @Override
                    public void onGenericFailure(GenericException e) {
                        Log.d(TAG, "onGenericFailure: " + e.getMessage());
                        if (onCallComplete != null)
                            onCallComplete.onFailure(e.getMessage());
                    }

                    @Override
                    public void onFailedCustom(GeneralException e) {
                        Log.d(TAG, "onFailedCustom: " + e.getError());
                        if (onCallComplete != null)
                            onCallComplete.onFailure(getString(R.string.generic_failed_message));
                    }

                    @Override
                    public void onNoNetworkFound() {
                        if (onCallComplete != null)
                            onCallComplete.onFailure(getString(R.string.no_internet_found_longer));
                    }
                });

    }


    /**
     * Moves the pager to the first page whose data is missing, checking each field in page order
     * and stopping at the first gap. For example, with rating and feedback set but no name, it
     * stops at page 3 (name). With no rating the pager is left where it is, page 0 on a new
     * adapter.
     */
    private void moveToProperPage() {
        CourseGraduationStatus.CourseGraduationDataEntity.DetailsEntity details = courseGraduationStatus.getData().getDetails();
        if (details == null) return;

        if (details.getRtng() != null) {
            viewPager.setCurrentItem(2, true);
        } else {
            return;
        }

        if (details.getFdbk() != null) {
            viewPager.setCurrentItem(3, true);
        } else {
            return;
        }

        if (details.getStudentName() != null) {
            viewPager.setCurrentItem(4, true);
        } else {
            return;
        }
        if (details.getEmail() != null) {
            viewPager.setCurrentItem(5, true);
        } else {
            return;
        }
        // The address step counts as done when an address exists, the course is unpaid, or no
        // dispatch is requested; otherwise the pager stays on page 5.
        if (details.getAdrs() != null || !course.isiPaid() || !courseGraduationStatus.getData().getDetails().isRequest_dispatch()) {
            viewPager.setCurrentItem(6, true);
        } else {
            viewPager.setCurrentItem(5, true);
            return;
        }
        // A missing identity leaves page 6 shown and a missing photo leaves page 7; with every
        // field set the final page 8 is shown.
        if (details.getIdnt() != null) {
            viewPager.setCurrentItem(7, true);
        } else {
            viewPager.setCurrentItem(6, true);
            return;
        }
        if (details.getUserImage() != null) {
            viewPager.setCurrentItem(8, true);
        } else {
            viewPager.setCurrentItem(7, true);
            return;
        }
    }

    /**
     * Returns the in-memory status, including local edits made by the submit callbacks, or null
     * before the first fetch.
     */
    public CourseGraduationStatus getCourseGraduationStatus() {
        return courseGraduationStatus;
    }


    /**
     * Builds a CourseGraduationRequest in which only the fields chosen by type are set and the
     * rest stay null, then posts it. Without a course token it authenticates first and re-enters
     * with the same arguments. Each server outcome reaches the listener.
     */
    private void postGraduationDetails(Object details, String alreadyNpsSelected, int type, @NonNull final OnCallComplete onCallCompleteListener) {
        if (courseToken == null) {
            getAuthenticationForCourseForPosting(details, alreadyNpsSelected, type, onCallCompleteListener);
            return;
        }
        String action = getString(R.string.POST_GRADUATION_DETAIL);
        String accountId = SharedPref.getAccountId(this);

        String adrs1 = null, adrs_cnty = null, adrs2 = null, adrs_cty = null, adrs_ste = null, adrs_p_code = null,
                name = null, fdbk = null, rtng = null, idnt = null, linked = null, userImage = null, email = null;
        List<String> whats_wrong = null;
        Boolean adrs = null;

        // The details argument must match the type: a List<String> for TYPE_WHAT_WENT_WRONG and an
        // Address for TYPE_ADDRESS. Every other handled type takes a String, so a mismatch fails
        // at the cast.
        switch (type) {
            case TYPE_EMAIL:
                email = (String) details;
                break;
            case TYPE_FEEDBACK:
                fdbk = (String) details;
                // TYPE_FEEDBACK also carries the rating from alreadyNpsSelected. A rating submit
                // passes null details, so only rtng is set, while a feedback submit passes a null
                // rating.
                rtng = alreadyNpsSelected;
                break;
            case TYPE_IDENTITY:
                idnt = (String) details;
                break;
            case TYPE_LINKEDIN:
                linked = (String) details;
                break;
            case TYPE_WHAT_WENT_WRONG:
                whats_wrong = (List<String>) details;
                break;
            case TYPE_PHOTO:
                userImage = (String) details;
                break;
            case TYPE_ADDRESS:
                CourseGraduationStatus.CourseGraduationDataEntity.Address address = (CourseGraduationStatus.CourseGraduationDataEntity.Address) details;
                adrs1 = address.getAdrs1();
                adrs2 = address.getAdrs2();
                adrs_cnty = address.getAdrs_cnty();
                adrs_cty = address.getAdrs_cty();
                adrs_ste = address.getAdrs_ste();
                adrs_p_code = address.getAdrs_p_code();
                // adrs is true only when the first address line is non-empty; for example, ""
                // gives false and "12 Main Road" gives true.
                adrs = adrs1.isEmpty() ? false : true;
                break;
            case TYPE_NAME:
                name = (String) details;
                break;
            // Any type without a case, such as TYPE_RATING, returns without a request and without
            // calling the listener.
            default:
                return;
        }
        CourseGraduationRequest request = new CourseGraduationRequest(course.getId(), profileId, accountId, email, adrs1, adrs2,
                adrs_cty, adrs_ste, adrs_cnty, adrs_p_code, fdbk, rtng, idnt, linked, userImage, whats_wrong, adrs, name);

        ServerInterface.doServerCall(GraduationActivity.this,
                Belravan.getCourseServer().postGraduationDetails(action, courseToken, request),
                new ServerCallListener() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        onCallCompleteListener.onSuccess(response);
                    }

                    @Override
                    public void onSpecialSuccess(@NonNull String responseBody) {

                    }

                    @Override
                    public void onTokenRefreshed() {
                        // After a token refresh the course is authenticated again and the same
                        // post is repeated with the new token.
                        getAuthenticationForCourseForPosting(details, alreadyNpsSelected, type, onCallCompleteListener);
                    }

                    @Override
                    public void onGenericFailure(GenericException e) {
                        Log.d(TAG, "onGenericFailure: " + e.getMessage());
                        onCallCompleteListener.onFailure(e.getMessage());
                    }

                    @Override
                    public void onFailedCustom(GeneralException e) {
                        Log.d(TAG, "onFailedCustom: " + e.getError());
                        onCallCompleteListener.onFailure(e.getMessage());
                    }

                    @Override
                    public void onNoNetworkFound() {
                        onCallCompleteListener.onFailure("No Network");
                    }
                });

    }

    /**
     * Authenticates the profile for this course and stores the returned course token. With a null
     * mediaUrl it then reloads the details with a dialog; otherwise it resumes the download for
     * that key. Failures are only logged, so the interrupted flow stops there.
     */
    private void getAuthenticationForCourse(String mediaUrl) {
        String action = getString(R.string.COURSE_AUTHENTICATION);
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String accountId = SharedPref.getAccountId(this);
        String deviceUniqueId = Belravan.getInstance().getDeviceUniqueId(accountId);
        ServerInterface.doServerCall(GraduationActivity.this,
                Belravan.getCourseServer().authenticateCourse(action, accessToken, course.getId(), accountId, groupId, profileId, deviceUniqueId, "A"),
                new ServerCallListener() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        // This status closes the activity before the body is read.
                        if (response.code() == COURSE_NOT_SUBSCRIBED) {
                            finish();
                            return;
                        }
                        CourseAuth courseAuth = (CourseAuth) response.body();
                        // A null body stores no token and resumes nothing.
                        if (courseAuth == null) return;
                        courseToken = courseAuth.getData().getAt();

                        if (mediaUrl == null)
                            fetchGraduationDetailsWithDialog();
                        else
                            getMediaUrl(mediaUrl);

                    }

                    @Override
                    public void onSpecialSuccess(@NonNull String responseBody) {

                    }

                    @Override
                    public void onTokenRefreshed() {
                        // After a token refresh the authentication is repeated with the same
                        // mediaUrl, so the pending action still resumes.
                        getAuthenticationForCourse(mediaUrl);
                    }

                    @Override
                    public void onGenericFailure(GenericException e) {
                        Log.d(TAG, "onGenericFailure: " + e.getMessage());
                    }

                    @Override
                    public void onFailedCustom(GeneralException e) {
                        Log.d(TAG, "onFailedCustom: " + e.getMessage());
                    }

                    @Override
                    public void onNoNetworkFound() {

                    }
                });
    }

    /**
     * Performs the same authentication as getAuthenticationForCourse, but on success resumes the
     * pending post with its original arguments. Failures show a toast and never reach the post's
     * listener, and a missing network does nothing.
     */
    private void getAuthenticationForCourseForPosting(Object details, String alreadyNpsSelected, int type, @NonNull final OnCallComplete onCallCompleteListener) {
        String action = getString(R.string.COURSE_AUTHENTICATION);
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String accountId = SharedPref.getAccountId(this);
        String deviceUniqueId = Belravan.getInstance().getDeviceUniqueId(accountId);
        ServerInterface.doServerCall(GraduationActivity.this,
                Belravan.getCourseServer().authenticateCourse(action, accessToken, course.getId(), accountId, groupId, profileId, deviceUniqueId, "A"),
                new ServerCallListener() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        if (response.code() == COURSE_NOT_SUBSCRIBED) {
                            finish();
                            return;
                        }
                        CourseAuth courseAuth = (CourseAuth) response.body();
                        if (courseAuth == null) return;
                        courseToken = courseAuth.getData().getAt();

                        postGraduationDetails(details, alreadyNpsSelected, type, onCallCompleteListener);

                    }

                    @Override
                    public void onSpecialSuccess(@NonNull String responseBody) {

                    }

                    @Override
                    public void onTokenRefreshed() {
                        getAuthenticationForCourseForPosting(details, alreadyNpsSelected, type, onCallCompleteListener);
                    }

                    @Override
                    public void onGenericFailure(GenericException e) {
                        Log.d(TAG, "onGenericFailure: " + e.getMessage());
                        Toast.makeText(GraduationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailedCustom(GeneralException e) {
                        Log.d(TAG, "onFailedCustom: " + e.getMessage());
                        Toast.makeText(GraduationActivity.this, "Failed to get data", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNoNetworkFound() {

                    }
                });
    }


    @Override
    public void onPageSelected(int position) {
        int lastItemPosition = mPagerAdapter.getCount() - 1;
        // Progress is the share of pages passed. With nine pages, position 4 gives 4 / 8 × 100 =
        // 50 and position 8 gives 100. The cast to float matters, because integer division would
        // give 0 for every position below 8.
        pagerIndicatorSteps.setProgress((int) ((position / (float) lastItemPosition) * 100));

        // The previous button is hidden on the rating page and on the final page.
        if (position == 0 || position == lastItemPosition) {
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        // The keyboard is closed on arriving at pages 0, 1 and 4 (rating, what went wrong, email).
        if (position == 0 || position == 1 || position == 4) {
            closeKeyboard();
        }
        // getItem returns the stored instance, so the rating fragment being shown is the one asked
        // to inflate its views.
        Fragment currentFragment = mPagerAdapter.getItem(position);
        if (currentFragment instanceof GraduationNpsFragment) {
            ((GraduationNpsFragment) currentFragment).inflateViews();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @OnClick(R.id.button_graduation_previous)
    void onPreviousButtonClick() {
        // Going back from the feedback page returns to the page that led there. A rating below 9
        // goes to page 1 (what went wrong) and 9 or above goes to page 0; for example, "8" gives 1
        // and "10" gives 0. Without status data the button does nothing on this page.
        if (viewPager.getCurrentItem() == 2) {
            if (courseGraduationStatus != null && courseGraduationStatus.getData() != null && courseGraduationStatus.getData().getDetails() != null) {
                if (Integer.parseInt(courseGraduationStatus.getData().getDetails().getRtng()) < 9) {
                    viewPager.setCurrentItem(1, true);
                } else {
                    viewPager.setCurrentItem(0, true);
                }
            }
        } else if (viewPager.getCurrentItem() == 6 && !course.isiPaid()) {
            // Unpaid courses skip the address page
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 2, true);
        } else {
            // Every other page steps back by one.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    /**
     * Posts the rating as a TYPE_FEEDBACK request with no feedback text, then branches on it.
     * Below 9 it opens page 1 (what went wrong), otherwise page 2 (feedback); for example, "6"
     * gives 1 and "9" gives 2.
     */
    @Override
    public void onRatingSubmitted(GraduationNpsFragment npsFragment, final String rating) {
        // The local status changes before the post, so it keeps the new value even when the post
        // fails; the same holds in every submit callback below.
        if (courseGraduationStatus != null && courseGraduationStatus.getData() != null
                && courseGraduationStatus.getData().getDetails() != null) {
            courseGraduationStatus.getData().getDetails().setRtng(rating);
        }
        postGraduationDetails(null, rating, TYPE_FEEDBACK, new OnCallComplete() {
            @Override
            public void onSuccess(Response<?> o) {
                if (Integer.valueOf(rating) < 9) {
                    viewPager.setCurrentItem(1, true);
                } else {
                    viewPager.setCurrentItem(2, true);
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(GraduationActivity.this, "Failed to update data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The chosen reasons are posted as a list, and success moves on to page 2 (feedback).
     */
    @Override
    public void onWhatsWrongSubmitted(GraduationWrongedFragment wrongedFragment, List<String> alreadyNpsSelected) {
        if (courseGraduationStatus != null && courseGraduationStatus.getData() != null
                && courseGraduationStatus.getData().getDetails() != null) {
            courseGraduationStatus.getData().getDetails().setAlreadyNpsSelected(alreadyNpsSelected);
        }
        postGraduationDetails(alreadyNpsSelected, null, TYPE_WHAT_WENT_WRONG, new OnCallComplete() {
            @Override
            public void onSuccess(Response<?> o) {
                viewPager.setCurrentItem(2, true);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(GraduationActivity.this, "Failed to update data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The feedback text is posted, and success opens page 3 (name).
     */
    @Override
    public void onFeedbackSubmitted(GraduationFeedbackFragment feedbackFragment, String feedbackText) {
        if (courseGraduationStatus != null && courseGraduationStatus.getData() != null
                && courseGraduationStatus.getData().getDetails() != null) {
            courseGraduationStatus.getData().getDetails().setFdbk(feedbackText);
        }
        postGraduationDetails(feedbackText, null, TYPE_FEEDBACK, new OnCallComplete() {
            @Override
            public void onSuccess(Response<?> o) {
                viewPager.setCurrentItem(3, true);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(GraduationActivity.this, "Failed to update data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The name is posted, and success opens page 4 (email).
     */
    @Override
    public void onNameSubmitted(GraduationNameFragment graduationNameFragment, String name) {
        if (courseGraduationStatus != null && courseGraduationStatus.getData() != null
                && courseGraduationStatus.getData().getDetails() != null) {
            courseGraduationStatus.getData().getDetails().setStudentName(name);
        }
        postGraduationDetails(name, null, TYPE_NAME, new OnCallComplete() {
            @Override
            public void onSuccess(Response<?> o) {
                viewPager.setCurrentItem(4, true);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(GraduationActivity.this, "Failed to update data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onEmailSubmitted(GraduationEmailFragment graduationEmailFragment, String email) {
        if (courseGraduationStatus != null && courseGraduationStatus.getData() != null
                && courseGraduationStatus.getData().getDetails() != null) {
            courseGraduationStatus.getData().getDetails().setEmail(email);
        }
        postGraduationDetails(email, null, TYPE_EMAIL, new OnCallComplete() {
            @Override
            public void onSuccess(Response<?> o) {
                // Paid courses continue to the address page 5, and unpaid ones go straight to the
                // identity page 6. This matches the skip in onPreviousButtonClick and
                // moveToProperPage.
                if (course.isiPaid()) {
                    viewPager.setCurrentItem(5, true);
                } else {
                    viewPager.setCurrentItem(6, true);
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(GraduationActivity.this, "Failed to update data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onContactSubmitted(GraduationAddressFragment addressFragment, CourseGraduationStatus.CourseGraduationDataEntity.Address address) {
        closeKeyboard();
        // A null address keeps the pager on the address page 5 without posting anything.
        if (address == null) {
            viewPager.setCurrentItem(5, true);
            return;
        }

        if (courseGraduationStatus != null && courseGraduationStatus.getData() != null
                && courseGraduationStatus.getData().getDetails() != null) {
            // The address is stored on the data entity itself, and only when details exist;
            // success then opens page 6.
            courseGraduationStatus.getData().setAddress(address);
        }
        postGraduationDetails(address, null, TYPE_ADDRESS, new OnCallComplete() {
            @Override
            public void onSuccess(Response<?> o) {
                viewPager.setCurrentItem(6, true);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(GraduationActivity.this, "Failed to update data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the soft keyboard using the pager's window token, so it needs no reference to the
     * focused field.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
        }
    }

    /**
     * Starts one upload per selected path, each tagged TYPE_IDENTITY; the resulting file id is
     * posted when onIdentityUploaded is called.
     */
    @Override
    public void onIdentityUploadClick(GraduationIdentityFragment identityFragment, String[] filePath) {
        for (String url : filePath) {
            CourseUploadService.startUpload(this, profileId, groupId, url, UploadEvent.TYPE_IDENTITY);
        }
    }

    @Override
    public void onIdentityUploadStopClick() {

    }

    /**
     * Stores the uploaded file id, posts it as the identity, and on success opens page 7 (photo).
     */
    @Override
    public void onIdentityUploaded(GraduationIdentityFragment graduationIdentityFragment, String fileId) {
        if (courseGraduationStatus != null && courseGraduationStatus.getData() != null
                && courseGraduationStatus.getData().getDetails() != null) {
            courseGraduationStatus.getData().getDetails().setIdnt(fileId);
        }
        postGraduationDetails(fileId, null, TYPE_IDENTITY, new OnCallComplete() {
            @Override
            public void onSuccess(Response<?> o) {
                viewPager.setCurrentItem(7, true);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(GraduationActivity.this, "Failed to upload file", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Resolves the stored key to a signed URL and downloads it through getMediaUrl, authenticating
     * first if needed.
     */
    @Override
    public void onIdentityDownload(GraduationIdentityFragment identityFragment, String filePath) {
        getMediaUrl(filePath);
    }

    /**
     * Starts one upload per selected path, each tagged TYPE_PHOTO; the resulting key is posted
     * when onPhotoUploaded is called.
     */
    @Override
    public void onPhotoUploadClick(GraduationPhotoFragment photoFragment, String[] filePath) {
        for (String url : filePath) {
            CourseUploadService.startUpload(this, profileId, groupId, url, UploadEvent.TYPE_PHOTO);
        }
    }

    /**
     * Stores the photo key, posts it, and on success opens the final page 8.
     */
    @Override
    public void onPhotoUploaded(GraduationPhotoFragment photoFragment, String photoFileKey) {
        if (courseGraduationStatus != null && courseGraduationStatus.getData() != null
                && courseGraduationStatus.getData().getDetails() != null) {
            courseGraduationStatus.getData().getDetails().setUserImage(photoFileKey);
        }
        postGraduationDetails(photoFileKey, null, TYPE_PHOTO, new OnCallComplete() {
            @Override
            public void onSuccess(Response<?> o) {
                viewPager.setCurrentItem(8, true);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(GraduationActivity.this, "Failed to upload file", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPhotoDownload(GraduationPhotoFragment photoFragment, String filePath) {
        getMediaUrl(filePath);
    }

    /**
     * Opens the LinkedIn add-certification page in CourseWebViewActivity with the linked keys,
     * under request code 100. When the keys are missing, details are fetched first and the page
     * opens only if that succeeds.
     */
    @Override
    public void onLinkedInAddClick(GraduationFinalFragment graduationFinalFragment) {
        if (courseGraduationStatus != null && courseGraduationStatus.getData() != null
                && courseGraduationStatus.getData().getLinkedKeys() != null) {
            startActivityForResult(CourseWebViewActivity.getIntent(GraduationActivity.this,
                    "https://www.linkedin.com/profile/add?startTask=CERTIFICATION_NAME",
                    profileId, groupId, courseGraduationStatus.getData().getLinkedKeys()), 100);
        } else {
            Toast.makeText(GraduationActivity.this, "Please Wait...", Toast.LENGTH_LONG).show();
            getGraduationDetails(new OnCallComplete() {
                @Override
                public void onSuccess(Response<?> o) {
                    Intent intent = CourseWebViewActivity.getIntent(GraduationActivity.this,
                            "https://www.linkedin.com/profile/add?startTask=CERTIFICATION_NAME",
                            profileId, groupId, courseGraduationStatus.getData().getLinkedKeys());
                    startActivityForResult(intent, 100);
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(GraduationActivity.this, getString(R.string.generic_failed_message), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Rebuilds the pager from the start so every page can be edited again, fetching the status
     * first if none is held. The indicator and previous button are set to their first-page state
     * directly, as onPageSelected would for position 0.
     */
    @Override
    public void onEditDetailsClick(GraduationFinalFragment graduationFinalFragment) {
        if (courseGraduationStatus == null) {
            getGraduationDetails(new OnCallComplete() {
                @Override
                public void onSuccess(Response<?> o) {
                    setupViewPager();
                    viewPager.setCurrentItem(0, true);
                    pagerIndicatorSteps.setProgress(0);
                    previousButton.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(GraduationActivity.this, getString(R.string.generic_failed_message), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            setupViewPager();
            viewPager.setCurrentItem(0, true);
            pagerIndicatorSteps.setProgress(0);
            previousButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGraduateClick(GraduationFinalFragment graduationFinalFragment) {
        // Requesting the certificate also starts its download when the server answers with a file
        // URL.
        applyForCertification();
    }

    /**
     * Keeps fragment instances in insertion order, and getItem returns the stored instance rather
     * than creating one. The list only grows, so a rebuild uses a new adapter rather than this
     * one.
     */
    private static class CoursePagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    /**
     * Result callback for the details helpers: onSuccess receives the Retrofit response and
     * onFailure a message meant for the user.
     */
    private interface OnCallComplete {
        void onSuccess(Response<?> response);

        void onFailure(String message);
    }
}
