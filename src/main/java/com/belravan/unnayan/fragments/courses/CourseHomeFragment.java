/*
 * The home of one course: the course card, its chapters with their lectures, assignments and
 * quizzes, the projects and the graduate button, all in a CourseAdapter. The content is read with
 * a course token from the course server. Taps open the detail, assignment, graduation, track and
 * payment screens; the course name opens the course picker (CourseSelectDialog), which calls back
 * changeCourseAndRefreshPage or openCourseWebPage.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GeneralWebViewActivity;
import com.belravan.unnayan.activity.course.CourseAssignmentActivity;
import com.belravan.unnayan.activity.course.CourseDetailActivity;
import com.belravan.unnayan.activity.course.CourseHomeActivity;
import com.belravan.unnayan.activity.course.GraduationActivity;
import com.belravan.unnayan.activity.course.TrackActivity;
import com.belravan.unnayan.adapter.course.CourseAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.fragments.Dialogs.CourseSelectDialog;
import com.belravan.unnayan.helper.CommonMethods;
import com.belravan.unnayan.helper.course.CourseStatusCallHelper;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.certificate_status.CertificateStatus;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CourseAssignmentPdfLinkProject;
import com.belravan.unnayan.model.course.CourseAuth;
import com.belravan.unnayan.model.course.CourseChapterLecture;
import com.belravan.unnayan.model.course.CourseContent;
import com.belravan.unnayan.model.course.CoursePackage;
import com.belravan.unnayan.model.course.CourseQuiz;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import icepick.State;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class CourseHomeFragment extends BaseFragment implements CourseAdapter.CourseClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * These argument keys are written by newInstance and read in onCreate only when there is no
     * saved state.
     */
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String KEY_COURSE = "KEY_COURSE";
    public static final String KEY_IS_SUBSCRIBED = "KEY_IS_SUBSCRIBED";
    public static final String KEY_PACKAGES = "KEY_PACKAGES";
    public static final String GROUP = "group";

    /**
     * The course server answers 250, a success code, for a course the user has not bought.
     */
    private static final int COURSE_NOT_SUBSCRIBED = 250;
    /**
     * One request code is shared by the detail, assignment, project and graduation screens.
     * onActivityResult reloads content for it whatever the result code.
     */
    private static final int REQUEST_COURSE_CONTENT = 3456;

    @BindView(R.id.recycler_view_quiz_topic)
    RecyclerView recyclerView;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeLayout;

    @State
    String profileId;
    @State
    String groupId;
    @State
    Course course;
    @State
    boolean isSubscribed;
    @State
    ArrayList<CoursePackage> coursePackages;
    @State
    Group group;
    /**
     * courseToken is null until authenticateCourse succeeds. It is cleared on a course change and
     * on a token refresh, which forces a new authentication on next use.
     */
    @State
    String courseToken;
    /**
     * onCreate seeds courses with just the starting course. findCourse searches it, and
     * onCourseDropDownClick opens the picker only when it holds two or more.
     */
    @State
    ArrayList<Course> courses;

    /**
     * The adapter is rebuilt by setupAdapter whenever the course or the subscription changes.
     */
    private CourseAdapter adapter;
    /**
     * courseContent stays null until a content fetch returns. Listener.onFailure uses that null to
     * choose the empty state over a toast.
     */
    private CourseContent courseContent;

    /**
     * courses is not passed here; onCreate builds it from the course.
     */
    public static CourseHomeFragment newInstance(String profileId, String groupId, Course course, boolean isSubscribed,
                                                 ArrayList<CoursePackage> coursePackages, Group group) {
        CourseHomeFragment fragment = new CourseHomeFragment();
        Bundle args = new Bundle();
        args.putString(PROFILE_ID, profileId);
        args.putString(GROUP_ID, groupId);
        args.putParcelable(KEY_COURSE, course);
        args.putBoolean(KEY_IS_SUBSCRIBED, isSubscribed);
        args.putParcelableArrayList(KEY_PACKAGES, coursePackages);
        args.putParcelable(GROUP, group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on first creation. On recreation the @State fields come back
        // from the saved state instead, and reading the arguments again would undo a course picked
        // later in changeCourseAndRefreshPage.
        if (savedInstanceState == null && getArguments() != null) {
            profileId = getArguments().getString(PROFILE_ID);
            groupId = getArguments().getString(GROUP_ID);
            course = getArguments().getParcelable(KEY_COURSE);
            isSubscribed = getArguments().getBoolean(KEY_IS_SUBSCRIBED);
            coursePackages = getArguments().getParcelableArrayList(KEY_PACKAGES);
            group = getArguments().getParcelable(GROUP);
            // A null course leaves the list empty, and onRefresh then shows the empty state.
            courses = new ArrayList<>();
            if (course != null) courses.add(course);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeLayout.setOnRefreshListener(this);
        setupAdapter();
        // onRefresh is called directly, so content loads as soon as the view exists, without a
        // swipe.
        onRefresh();
    }

    private void setupAdapter() {
        // The adapter is made anew instead of updated, so it takes the current course and
        // subscription flag. Any content it held is gone until fetchCourseContent sets it again.
        adapter = new CourseAdapter(getActivity(), course, this, courses.size(), isSubscribed);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Content is only read for a subscribed or free course; otherwise the card and the subscribe
     * card are all there is.
     */
    @Override
    public void onRefresh() {
        if (course == null) {
            showNoContent();
            return;
        }
        // Example: a paid, unsubscribed course stops both spinners here with no server call. A
        // free course (isiPaid false) goes on to load even when isSubscribed is false.
        if (!isSubscribed && course.isiPaid()) {
            swipeLayout.setRefreshing(false);
            showLoading(false);
            return;
        }
        showLoading(true);
        // A held token is reused, so a swipe refresh skips authentication.
        if (courseToken == null) {
            authenticateCourse();
        } else {
            fetchCourseContent();
        }
    }

    private void authenticateCourse() {
        // The method returns quietly when detached, because the access token and account id both
        // need the activity.
        if (getActivity() == null) return;
        String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String accountId = SharedPref.getAccountId(getActivity());
        String deviceUniqueId = Belravan.getInstance().getDeviceUniqueId(accountId);
        ServerInterface.doServerCall(getActivity(), Belravan.getCourseServer().authenticateCourse(
                getString(R.string.COURSE_AUTHENTICATION), accessToken, course.getId(), accountId, groupId,
                profileId, deviceUniqueId, "A"), new Listener() {
            @Override
            public void onSuccess(Response response) {
                // The answer can arrive after the fragment is removed. Touching the views or
                // calling getString then would fail.
                if (!isAdded()) return;
                // The code is checked before the body, because this answer reaches onSuccess with
                // no token in it.
                if (response.code() == COURSE_NOT_SUBSCRIBED) {
                    // Not bought after all: show the subscribe card.
                    isSubscribed = false;
                    setupAdapter();
                    swipeLayout.setRefreshing(false);
                    showLoading(false);
                    return;
                }
                CourseAuth auth = (CourseAuth) response.body();
                // With no data the token stays null, so the next refresh tries authentication
                // again.
                if (auth == null || auth.getData() == null) {
                    showNoContent();
                    return;
                }
                courseToken = auth.getData().getAt();
                fetchCourseContent();
            }

            @Override
            public void onTokenRefreshed() {
                // This retries the same call after the access token was renewed. courseToken is
                // still null here, so there is nothing to clear.
                authenticateCourse();
            }
        });
    }

    private void fetchCourseContent() {
        if (getActivity() == null) return;
        String accountId = SharedPref.getAccountId(getActivity());
        ServerInterface.doServerCall(getActivity(), Belravan.getCourseServer().getCourseContent(
                getString(R.string.GET_COURSE_CONTENT), courseToken, course.getId(), accountId, profileId, null),
                new Listener() {
                    @Override
                    public void onSuccess(Response response) {
                        if (!isAdded()) return;
                        // Both spinners stop first, so they stop even if the body is null.
                        swipeLayout.setRefreshing(false);
                        showLoading(false);
                        courseContent = (CourseContent) response.body();
                        // Set anew so the rows are made afresh: the course card hid its progress
                        // views while there was no content.
                        adapter.setCourseContent(courseContent);
                        recyclerView.setAdapter(adapter);
                    }

                    @Override
                    public void onTokenRefreshed() {
                        // The course token may be the one that ran out, so authenticate again.
                        courseToken = null;
                        authenticateCourse();
                    }
                });
    }

    private void showLoading(boolean loading) {
        // The loading indicator belongs to the host. In any other activity this does nothing.
        if (getActivity() instanceof CourseHomeActivity) {
            ((CourseHomeActivity) getActivity()).showLoading(loading);
        }
    }

    private void showNoContent() {
        // Failures can arrive after the fragment is detached, so this checks first.
        if (!isAdded()) return;
        swipeLayout.setRefreshing(false);
        if (getActivity() instanceof CourseHomeActivity) {
            ((CourseHomeActivity) getActivity()).showNoContent();
        }
    }

    /**
     * Called by CourseSelectDialog when another course is picked.
     */
    public void changeCourseAndRefreshPage(String cid) {
        Course selected = findCourse(cid);
        // Picking the course already shown does nothing, and neither does an id missing from
        // courses.
        if (selected == null || selected == course) return;
        course = selected;
        // The token and content are cleared because authenticateCourse asks for a token for one
        // course id.
        courseToken = null;
        courseContent = null;
        // A free course counts as subscribed, while a paid one keeps the previous flag. Example:
        // subscribed to paid A, pick paid B. isSubscribed stays true, onRefresh authenticates, and
        // a 250 answer then turns it false and shows the subscribe card.
        isSubscribed = !course.isiPaid() || isSubscribed;
        if (getActivity() != null) getActivity().setTitle(course.getName());
        setupAdapter();
        onRefresh();
    }

    /**
     * Called by CourseSelectDialog for enrolling: opens the course's web page.
     */
    public void openCourseWebPage(String cid) {
        Course selected = findCourse(cid);
        // Without the course or its URL nothing opens.
        if (selected == null || selected.getCourseWebUrl() == null) return;
        startActivity(GeneralWebViewActivity.newInstance(getActivity(), selected.getCourseWebUrl(), profileId, groupId,
                selected, coursePackages, group));
    }

    @Nullable
    private Course findCourse(String cid) {
        // The first course whose id equals cid wins. A null id or list gives null.
        if (cid == null || courses == null) return null;
        for (Course c : courses) {
            if (cid.equals(c.getId())) return c;
        }
        return null;
    }

    @Override
    public void onCourseChapterClick(int position, View view, CourseChapterLecture lecture) {
        // A chapter tap only posts its status; no screen opens.
        CourseStatusCallHelper.postCourseChapterStatus(getActivity(), courseToken, profileId, groupId, course.getId(), lecture);
    }

    @Override
    public void onCourseLectureClick(int position, View view, CourseChapterLecture lecture, CourseChapterLecture chapter) {
        openDetail(lecture.getId(), CourseDetailActivity.MODE_VIDEO);
    }

    @Override
    public void onCourseAssignmentClick(int position, View view, CourseAssignmentPdfLinkProject project,
                                        CourseChapterLecture chapter, CourseChapterLecture parentLecture, boolean fromLecture) {
        // This opens the same screen as onProjectClick, which passes false where this passes true.
        startActivityForResult(CourseAssignmentActivity.newInstance(getActivity(), profileId, groupId, course,
                courseToken, group, project, true), REQUEST_COURSE_CONTENT);
    }

    @Override
    public void onCourseLinkClick(int position, View view, CourseAssignmentPdfLinkProject assignment, CourseChapterLecture chapter) {
        // The status is posted before the page opens. Links and PDFs both open through openWebPage
        // with the item's URL.
        CourseStatusCallHelper.postCourseLinkStatus(getActivity(), courseToken, profileId, groupId, course.getId(), assignment);
        CommonMethods.openWebPage(getActivity(), assignment.getUrl());
    }

    @Override
    public void onCoursePdfClick(int position, View view, CourseAssignmentPdfLinkProject assignment, CourseChapterLecture chapter) {
        CourseStatusCallHelper.postCoursePdfStatus(getActivity(), courseToken, profileId, groupId, course.getId(), assignment);
        CommonMethods.openWebPage(getActivity(), assignment.getUrl());
    }

    @Override
    public void onCourseQuizClick(int position, View view, CourseQuiz quiz, CourseChapterLecture chapter, String quizId,
                                  CourseChapterLecture parentLecture, boolean fromLecture) {
        openDetail(quiz.getId(), CourseDetailActivity.MODE_QUIZ);
    }

    private void openDetail(String contentId, int mode) {
        // Every detail screen gets the content and token already loaded, with the request code
        // that makes onActivityResult reload.
        startActivityForResult(CourseDetailActivity.newInstance(getActivity(), profileId, groupId, course, courseContent,
                courseToken, group, contentId, mode), REQUEST_COURSE_CONTENT);
    }

    @Override
    public void onProjectClick(int position, View view, CourseAssignmentPdfLinkProject project) {
        startActivityForResult(CourseAssignmentActivity.newInstance(getActivity(), profileId, groupId, course,
                courseToken, group, project, false), REQUEST_COURSE_CONTENT);
    }

    @Override
    public void onGraduateClick(int position, View view) {
        startActivityForResult(GraduationActivity.newInstance(getActivity(), profileId, groupId, course, courseToken, group),
                REQUEST_COURSE_CONTENT);
    }

    /**
     * The track screen opens with the certificate's delivery status, read here first.
     */
    @Override
    public void onTrackClick(int position, View view) {
        if (getActivity() == null) return;
        String accountId = SharedPref.getAccountId(getActivity());
        // The track screen opens only after the status call succeeds. A failure ends in
        // Listener.onFailure and no screen opens.
        ServerInterface.doServerCall(getActivity(), Belravan.getCourseServer().getCertificateStatus(
                getString(R.string.GET_COURSE_CERTIFICATE_STATUS), courseToken, course.getId(), accountId, profileId),
                new Listener() {
                    @Override
                    public void onSuccess(Response response) {
                        if (!isAdded()) return;
                        // The body is passed as it comes, even if null.
                        startActivity(TrackActivity.newInstance(getActivity(), course, group, courseToken,
                                (CertificateStatus) response.body()));
                    }

                    @Override
                    public void onTokenRefreshed() {
                        // The course token may be the one that ran out, so authenticate again.
                        courseToken = null;
                        authenticateCourse();
                    }
                });
    }

    @Override
    public void onCourseDropDownClick() {
        // With fewer than two courses there is nothing to pick, so the tap is ignored.
        if (courses == null || courses.size() <= 1) return;
        HashMap<String, Boolean> coursesStatus = new HashMap<>();
        // Only the current course can be marked subscribed. Other courses are absent from the map,
        // not false.
        if (isSubscribed) coursesStatus.put(course.getId(), true);
        CourseSelectDialog dialog = CourseSelectDialog.newInstance(courses, coursesStatus);
        // This fragment is set as the dialog's target, which gives the dialog a way to reach it.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), CourseSelectDialog.TAG);
    }

    @Override
    public void onAdapterCrash() {
        Belravan.showToast(getActivity(), getString(R.string.generic_failed_message));
    }

    @Override
    public void onCourseSubscribeClick() {
        // The child fragment manager ties the sheet to this fragment, not to the activity.
        CoursePaymentSheet.openSheet(getChildFragmentManager(), groupId, profileId, course, coursePackages, group);
    }

    /**
     * Adaptive courses run on the course's web page.
     */
    @Override
    public void onAdaptiveCourseStart() {
        // This goes through openCourseWebPage, so nothing happens unless the current course is in
        // courses and has a web URL.
        openCourseWebPage(course.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Progress made in a detail screen changes the chapter states and the percentage.
        if (requestCode == REQUEST_COURSE_CONTENT && courseToken != null) {
            // This is skipped with no token, so it never sends a null token. Any result code
            // counts, including a cancelled screen.
            fetchCourseContent();
        }
    }

    /**
     * Failures end the loading with the empty state, or a toast when content is already shown.
     */
    private abstract class Listener implements ServerCallListener {
        @Override
        public void onGenericFailure(GenericException ge) {
            // A generic failure shows the server's own message; the other two show fixed strings.
            onFailure(ge.getMessage());
        }

        @Override
        public void onFailedCustom(GeneralException ge) {
            onFailure(getString(R.string.generic_failed_message));
        }

        @Override
        public void onNoNetworkFound() {
            onFailure(getString(R.string.no_internet_found_longer));
        }

        @Override
        public void onSpecialSuccess(String data) {
        }

        private void onFailure(String message) {
            if (!isAdded()) return;
            // Example: after a good load, a failed swipe refresh keeps the old rows and shows a
            // toast. A failure before any content shows the empty state.
            if (courseContent == null) {
                showNoContent();
            } else {
                swipeLayout.setRefreshing(false);
                showLoading(false);
                Belravan.showToast(getActivity(), message);
            }
        }
    }
}
