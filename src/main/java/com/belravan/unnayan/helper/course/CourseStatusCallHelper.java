/*
 * Reports a learner's progress on course items (chapters, lectures, quizzes, assignments, PDFs and
 * links) to the course server, one status POST per item. Each public post method builds a Retrofit
 * call from a string-resource endpoint, the caller's course access token and the stored account
 * id, then hands it to ServerInterface.doServerCall. Results are only logged, and nothing is
 * returned to the caller. When the shared listener reports onTokenRefreshed, the post method calls
 * getAuthenticationForCourse to get a new course token and then calls itself again with that
 * token. The class holds no mutable state, only two constants.
 */
package com.belravan.unnayan.helper.course;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.APIError;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.course.CourseAssignmentPdfLinkProject;
import com.belravan.unnayan.model.course.CourseAuth;
import com.belravan.unnayan.model.course.CourseChapterLecture;
import com.belravan.unnayan.model.course.CourseQuiz;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Static-only helper. Every method takes the Context it needs and keeps no reference to it after
 * its callbacks finish.
 */
public class CourseStatusCallHelper {
    private static final String TAG = CourseStatusCallHelper.class.getCanonicalName();
    /**
     * Compared with the HTTP status in getAuthenticationForCourse's onSuccess. A response with
     * status 250 is reported as a not-subscribed error instead of being read as a token.
     */
    private static final int COURSE_NOT_SUBSCRIBED = 250;


    /**
     * Asks the course server for a course-scoped access token and delivers it through the
     * listener. It sends the app-level access token, the account id from SharedPref and a device
     * id derived from that account id. Every failure path is turned into an APIError for
     * listener.onError. onSpecialSuccess returns without calling the listener, so on that path the
     * caller gets no callback at all.
     */
    private static void getAuthenticationForCourse(Context context, String courseId,
                                                   String profileId, String groupId,
                                                   @NonNull OnAuthenticateListener listener) {

        String endPoint = context.getString(R.string.COURSE_AUTHENTICATION);
        // The application context is passed, so token lookup does not depend on the lifetime of
        // the calling screen.
        String at = TokenSecurityUtility.getAccessToken(context.getApplicationContext());
        String accountId = SharedPref.getAccountId(context);
        // The device id is looked up per account. A different stored account id gives a different
        // device id in the request.
        String deviceId = Belravan.getInstance().getDeviceUniqueId(accountId);



        Call<CourseAuth> courseCall = Belravan.getCourseServer()
                .authenticateCourse(endPoint, at, courseId, accountId, groupId,
                        profileId, deviceId, "A");
        ServerInterface.doServerCall(context, courseCall, new ServerCallListener<CourseAuth>() {
            @Override
            public void onSpecialSuccess(String sp) {

            }

            @Override
            public void onSuccess(Response<CourseAuth> response) {

                // This check must come before reading the body. Otherwise a 250 reply would reach
                // the token-extraction branch below. The fixed message "COURSE_NOT_SUBSCRIBED"
                // lets the listener tell this case apart from other errors, and the real status is
                // kept in httpCode.
                if(response.code()==COURSE_NOT_SUBSCRIBED) {
                    APIError error = new APIError();
                    error.setSuccess(false);
                    error.setMessage("COURSE_NOT_SUBSCRIBED");
                    error.setHttpCode(response.code());
                    listener.onError(error);
                }
                else {

                    CourseAuth bodyCA = response.body();


                    // A successful status with no parsed body is reported as an error and keeps
                    // the HTTP code, so the listener never receives a null response object.
                    if (bodyCA == null) {
                        APIError error = new APIError();
                        error.setSuccess(false);
                        error.setMessage("Response Body is empty");
                        error.setHttpCode(response.code());
                        listener.onError(error);
                        return;
                    }

                    // The course token comes from the body's data section. This is the value the
                    // post methods reuse as their at argument.
                    String at = bodyCA.getData().getAt();
                    listener.onAuthenticated(at);
                }

            }

            @Override
            public void onTokenRefreshed() {
                // After a token refresh, the whole authentication request is rebuilt and resent
                // with the same listener. It reads the refreshed app-level token again through
                // TokenSecurityUtility. The shown code sets no limit on how many times this can
                // repeat.
                getAuthenticationForCourse(context, courseId, profileId, groupId, listener);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                APIError error = new APIError();
                error.setSuccess(false);
                error.setMessage(e.getMessage());
                // An httpCode of 0 marks failures where no HTTP response is available, unlike the
                // two error paths in onSuccess, which copy the real status.
                error.setHttpCode(0);
                listener.onError(error);
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                // GeneralException already carries an APIError, which is forwarded unchanged
                // rather than rebuilt.
                listener.onError(e.getError());
            }

            @Override
            public void onNoNetworkFound() {
                APIError error = new APIError();
                error.setSuccess(false);
                error.setMessage("NO NETWORK");
                error.setHttpCode(0);
                listener.onError(error);
            }
        });
    }

    /**
     * Posts completion of a chapter, identified by cat.getId(), using the caller-supplied course
     * token at. Failures are only logged, and the status is not stored for a later retry.
     */
    public static void postCourseChapterStatus(Context context, String at, String profileId,
                                               String groupId,
                                               String courseId,
                                               final CourseChapterLecture cat) {
        // A missing context, item or item id makes the method a silent no-op, with no network call
        // and no log.
        if (context == null || cat == null || cat.getId()==null)
            return;
        String endPoint = context.getString(R.string.POST_COURSE_CHAPTER_STATUS);
        String accountId = SharedPref.getAccountId(context);



        Call<ResponseBody> courseCall = Belravan.getCourseServer()
                .postCourseChapterStatus(endPoint, at, profileId, accountId, courseId,
                        cat.getId());
        ServerInterface.doServerCall(context, courseCall, new ServerCallListener<ResponseBody>() {
            @Override
            public void onSpecialSuccess(String sp) {

            }

            @Override
            public void onSuccess(Response<ResponseBody> response) {

                // On success only the item name is logged. The response body is never read.
                Log.d(TAG, "onImagePickerSuccess: " + cat.getNm());

            }

            @Override
            public void onTokenRefreshed() {
                // The original at is discarded here. A new course token is requested, and the same
                // chapter is posted again with it. If re-authentication fails, the error is logged
                // and this status update is lost.
                getAuthenticationForCourse(context, courseId, profileId, groupId, new OnAuthenticateListener() {
                    @Override
                    public void onAuthenticated(String at) {
                        postCourseChapterStatus(context, at, profileId, groupId, courseId, cat);
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d(TAG, "onError: " + error);

                    }
                });
            }

            @Override
            public void onGenericFailure(GenericException e) {
                Log.d(TAG, "onGenericFailure: " + e.getMessage());

            }

            @Override
            public void onFailedCustom(GeneralException e) {
                Log.d(TAG, "onFailedCustom: " + e.getError().getMessage());

            }

            // With no network the update is dropped silently, because nothing is queued or logged.
            @Override
            public void onNoNetworkFound() {

            }
        });
    }

    /**
     * Same flow as postCourseChapterStatus, but it posts a lecture. The request carries the
     * lecture's chapter id as well as its own id, both read from the same CourseChapterLecture.
     */
    public static void postCourseLectureStatus(Context context, String at, String profileId,
                                               String groupId,
                                               String courseId,
                                               final CourseChapterLecture cat) {
        if (context == null || cat == null || cat.getId()==null)
            return;
        String endPoint = context.getString(R.string.POST_COURSE_LECTURE_STATUS);
        String accountId = SharedPref.getAccountId(context);



        Call<ResponseBody> courseCall = Belravan.getCourseServer()
                .postCourseLectureStatus(endPoint, at, profileId, accountId, courseId, cat.getChapterId(),
                        cat.getId());

        ServerInterface.doServerCall(context, courseCall, new ServerCallListener<ResponseBody>() {
            @Override
            public void onSpecialSuccess(String sp) {

            }

            @Override
            public void onSuccess(Response<ResponseBody> response) {

                Log.d(TAG, "onImagePickerSuccess: postCourseLectureStatus");

            }

            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourse(context, courseId, profileId, groupId, new OnAuthenticateListener() {
                    @Override
                    public void onAuthenticated(String at) {
                        postCourseLectureStatus(context, at, profileId, groupId, courseId, cat);
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d(TAG, "onError: " + error);

                    }
                });
            }

            @Override
            public void onGenericFailure(GenericException e) {
                Log.d(TAG, "onGenericFailure: " + e.getMessage());

            }

            @Override
            public void onFailedCustom(GeneralException e) {
                // This path logs through CustomLog, while the other callbacks in this method use
                // android.util.Log.
                CustomLog.getInstance().d(TAG, "onFailedCustom: " + e.getError().getMessage());

            }

            @Override
            public void onNoNetworkFound() {

            }
        });
    }


    /**
     * Posts quiz completion. One entry point serves both chapter-level and lecture-level quizzes.
     * The endpoint and Retrofit method are chosen from the quiz itself, so callers do not decide
     * which one applies.
     */
    public static void postCourseChapterQuizStatus(Context context, String at, String profileId,
                                                   String groupId,
                                                   String courseId,
                                                   final CourseQuiz cq) {
        if (context == null || cq == null || cq.getId() == null)
            return;
        String accountId = SharedPref.getAccountId(context);

        // courseCall and endPoint are set in both branches below, so they are always assigned
        // before doServerCall.
        Call<ResponseBody> courseCall;
        String endPoint;

        // Example: a quiz with isFromLecture() true, chapter C, lecture L and id Q goes to
        // POST_COURSE_LECTURE_QUIZ_STATUS with C, L and Q. If the flag is false, it goes to
        // POST_COURSE_CHAPTER_QUIZ_STATUS with only C and Q.
        if(cq.isFromLecture()) {
            endPoint = context.getString(R.string.POST_COURSE_LECTURE_QUIZ_STATUS);

            courseCall = Belravan.getCourseServer()
                    .postCourseLectureQuizStatus(endPoint, at, profileId, accountId, courseId,
                            cq.getChapterId(), cq.getLectureId(), cq.getId());

        }
        else {
            endPoint = context.getString(R.string.POST_COURSE_CHAPTER_QUIZ_STATUS);
            courseCall = Belravan.getCourseServer()
                    .postCourseChapterQuizStatus(endPoint, at, profileId, accountId, courseId,
                            cq.getChapterId(), cq.getId());
        }

        ServerInterface.doServerCall(context, courseCall, new ServerCallListener<ResponseBody>() {
            @Override
            public void onSpecialSuccess(String sp) {

            }

            @Override
            public void onSuccess(Response<ResponseBody> response) {

                CustomLog.getInstance().d(TAG, "onImagePickerSuccess: postCourseChapterQuizStatus:"
                        + cq.getId());

            }

            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourse(context, courseId, profileId, groupId, new OnAuthenticateListener() {
                    @Override
                    public void onAuthenticated(String at) {
                        // The retry passes the same CourseQuiz, so the endpoint is chosen again
                        // from its isFromLecture flag, which is read once per call.
                        postCourseChapterQuizStatus(context, at, profileId, groupId, courseId, cq);
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d(TAG, "onError: " + error);
                    }
                });
            }

            @Override
            public void onGenericFailure(GenericException e) {
                CustomLog.getInstance().d(TAG, "onGenericFailure: " + e.getMessage());

            }

            @Override
            public void onFailedCustom(GeneralException e) {
                CustomLog.getInstance().d(TAG, "onFailedCustom: " + e.getError().getMessage());

            }

            @Override
            public void onNoNetworkFound() {

            }
        });
    }

    /**
     * Posts completion of an assignment attached directly to a chapter. It sends the item's
     * chapter id and id, but no lecture id.
     */
    public static void postCourseChapterAssignmentStatus(Context context, String at, String profileId,
                                                         String groupId,
                                                         String courseId,
                                                         final CourseAssignmentPdfLinkProject cal) {
        if (context == null || cal == null || cal.getId() == null)
            return;
        String endPoint = context.getString(R.string.POST_COURSE_CHAPTER_ASSIGNMENT_STATUS);
        String accountId = SharedPref.getAccountId(context);

        Call<ResponseBody> courseCall = Belravan.getCourseServer()
                .postCourseChapterAssignmentStatus(endPoint, at, profileId, accountId, courseId,
                        cal.getChapterId(), cal.getId());

        ServerInterface.doServerCall(context, courseCall, new ServerCallListener<ResponseBody>() {
            @Override
            public void onSpecialSuccess(String sp) {

            }

            @Override
            public void onSuccess(Response<ResponseBody> response) {

                Log.d(TAG, "onImagePickerSuccess: postCourseChapterAssignmentStatus");

            }

            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourse(context, courseId, profileId, groupId, new OnAuthenticateListener() {
                    @Override
                    public void onAuthenticated(String at) {
                        postCourseChapterAssignmentStatus(context, at, profileId, groupId,
                                courseId, cal);
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d(TAG, "onError: " + error);
                    }
                });
            }

            @Override
            public void onGenericFailure(GenericException e) {
                Log.d(TAG, "onGenericFailure: " + e.getMessage());

            }

            @Override
            public void onFailedCustom(GeneralException e) {
                Log.d(TAG, "onFailedCustom: " + e.getError().getMessage());

            }

            @Override
            public void onNoNetworkFound() {

            }
        });
    }

    /**
     * Lecture-level counterpart of postCourseChapterAssignmentStatus. It also sends
     * cal.getLectureId(), so the item must carry chapter, lecture and own ids.
     */
    public static void postCourseLectureAssignmentStatus(Context context, String at, String profileId,
                                                         String groupId,
                                                         String courseId,
                                                         final CourseAssignmentPdfLinkProject cal) {
        if (context == null || cal == null || cal.getId() == null)
            return;
        String endPoint = context.getString(R.string.POST_COURSE_LECTURE_ASSIGNMENT_STATUS);
        String accountId = SharedPref.getAccountId(context);

        Call<ResponseBody> courseCall = Belravan.getCourseServer()
                .postCourseLectureAssignmentStatus(endPoint, at, profileId, accountId, courseId,
                        cal.getChapterId(), cal.getLectureId(), cal.getId());

        ServerInterface.doServerCall(context, courseCall, new ServerCallListener<ResponseBody>() {
            @Override
            public void onSpecialSuccess(String sp) {

            }

            @Override
            public void onSuccess(Response<ResponseBody> response) {

                Log.d(TAG, "onImagePickerSuccess: postCourseLectureAssignmentStatus");

            }

            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourse(context, courseId, profileId, groupId, new OnAuthenticateListener() {
                    @Override
                    public void onAuthenticated(String at) {
                        postCourseLectureAssignmentStatus(context, at, profileId, groupId,
                                courseId, cal);
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d(TAG, "onError: " + error);
                    }
                });
            }

            @Override
            public void onGenericFailure(GenericException e) {
                Log.d(TAG, "onGenericFailure: " + e.getMessage());

            }

            @Override
            public void onFailedCustom(GeneralException e) {
                Log.d(TAG, "onFailedCustom: " + e.getError().getMessage());

            }

            @Override
            public void onNoNetworkFound() {

            }
        });
    }

    /**
     * Records that a PDF item was viewed. Only chapter id and item id are sent, whatever lecture
     * the item may belong to.
     */
    public static void postCoursePdfStatus(Context context, String at, String profileId,
                                           String groupId,
                                           String courseId,
                                           final CourseAssignmentPdfLinkProject doc) {
        if (context == null || doc == null || doc.getId() == null)
            return;
        String endPoint = context.getString(R.string.POST_COURSE_PDF_STATUS);
        String accountId = SharedPref.getAccountId(context);

        // The request uses the same CourseAssignmentPdfLinkProject model as assignments and links.
        // Only the endpoint and Retrofit method differ.
        Call<ResponseBody> courseCall = Belravan.getCourseServer()
                .postCoursePdfStatus(endPoint, at, profileId, accountId, courseId,
                        doc.getChapterId(), doc.getId());

        ServerInterface.doServerCall(context, courseCall, new ServerCallListener<ResponseBody>() {
            @Override
            public void onSpecialSuccess(String sp) {

            }

            @Override
            public void onSuccess(Response<ResponseBody> response) {

                Log.d(TAG, "onImagePickerSuccess: postCoursePdfStatus");

            }

            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourse(context, courseId, profileId, groupId, new OnAuthenticateListener() {
                    @Override
                    public void onAuthenticated(String at) {
                        postCoursePdfStatus(context, at, profileId, groupId,
                                courseId, doc);
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d(TAG, "onError: " + error);
                    }
                });
            }

            @Override
            public void onGenericFailure(GenericException e) {
                Log.d(TAG, "onGenericFailure: " + e.getMessage());

            }

            @Override
            public void onFailedCustom(GeneralException e) {
                Log.d(TAG, "onFailedCustom: " + e.getError().getMessage());

            }

            @Override
            public void onNoNetworkFound() {

            }
        });
    }

    /**
     * Records that a link item was opened. The request shape matches postCoursePdfStatus: chapter
     * id plus item id.
     */
    public static void postCourseLinkStatus(Context context, String at, String profileId,
                                            String groupId,
                                            String courseId,
                                            final CourseAssignmentPdfLinkProject link) {
        if (context == null || link == null || link.getId() == null)
            return;

        String endPoint = context.getString(R.string.POST_COURSE_LINK_STATUS);
        String accountId = SharedPref.getAccountId(context);


        Call<ResponseBody> courseCall = Belravan.getCourseServer()
                .postCourseLinkStatus(endPoint, at, profileId, accountId, courseId,
                        link.getChapterId(), link.getId());

        ServerInterface.doServerCall(context, courseCall, new ServerCallListener<ResponseBody>() {
            @Override
            public void onSpecialSuccess(String sp) {

            }

            @Override
            public void onSuccess(Response<ResponseBody> response) {

                Log.d(TAG, "onImagePickerSuccess: postCourseLinkStatus");

            }

            @Override
            public void onTokenRefreshed() {
                // As in the other post methods, a refreshed app token triggers course
                // re-authentication before the link status is sent again with the new course
                // token.
                getAuthenticationForCourse(context, courseId, profileId, groupId, new OnAuthenticateListener() {
                    @Override
                    public void onAuthenticated(String at) {
                        postCourseLinkStatus(context, at, profileId, groupId,
                                courseId, link);
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d(TAG, "onError: " + error);
                    }
                });
            }

            @Override
            public void onGenericFailure(GenericException e) {
                Log.d(TAG, "onGenericFailure: " + e.getMessage());

            }

            @Override
            public void onFailedCustom(GeneralException e) {
                Log.d(TAG, "onFailedCustom: " + e.getError().getMessage());

            }

            // A missing network leaves the link status unsent and unlogged.
            @Override
            public void onNoNetworkFound() {

            }
        });
    }

    /**
     * Private callback between getAuthenticationForCourse and the post methods. onAuthenticated
     * receives the new course token. onError receives an APIError whose httpCode is the real
     * status for server replies, or 0 for local failures such as no network.
     */
    private interface OnAuthenticateListener {
        void onAuthenticated(String at);

        void onError(APIError error);
    }
}
