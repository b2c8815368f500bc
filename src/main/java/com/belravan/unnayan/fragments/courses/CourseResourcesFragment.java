/*
 * Shows one course item, a lecture, assignment or quiz, as two tabs: a description and a list of
 * resources. newInstance packs the ids, course, content tree, item id and mode into the arguments,
 * and onCreate copies them into fields. onViewCreated then binds the views and builds the pager
 * from those fields. The mode picks which map of the content tree the item id is looked up in; for
 * lectures the code also finds the owning chapter and collects the linked resources. A delayed
 * task then sets the host activity's app bar elevation to zero.
 */
package com.belravan.unnayan.fragments.courses;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.CourseDetailActivity;
import com.belravan.unnayan.adapter.SectionsPagerAdapter;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CourseAssignmentPdfLinkProject;
import com.belravan.unnayan.model.course.CourseChapterLecture;
import com.belravan.unnayan.model.course.CourseContent;
import com.belravan.unnayan.model.course.CourseQuiz;
import com.belravan.unnayan.model.others.Others;
import com.google.android.material.tabs.TabLayout;

import icepick.State;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class CourseResourcesFragment extends BaseFragment {

    public static final String PROFILE_ID = "profile_id";
    public static final String KEY_COURSE = "KEY_COURSE";
    public static final String KEY_COURSE_TOKEN = "KEY_COURSE_TOKEN";
    public static final String KEY_COURSE_CONTENT = "KEY_COURSE_CONTENT";
    public static final String KEY_CONTENT_ID = "KEY_CONTENT_ID";
    public static final String GROUP_ID = "group_id";
    public static final String GROUP = "group";
    /**
     * The leading zeros make these octal literals, which for single digits still equal 1, 2 and 3.
     * Any other mode value builds the tabs with no description and no resources.
     */
    public static final int MODE_VIDEO = 01;
    public static final int MODE_ASSIGNMENT = 02;
    public static final int MODE_QUIZ = 03;
    public static final String KEY_MODE = "KEY_MODE";
    @BindView(R.id.container)
    ViewPager mViewPager;
    @BindView(R.id.tab_course_resources)
    TabLayout tabLayout;

    @State
    Course course;
    @State
    CourseContent courseContent;
    @State
    String profileId;
    @State
    String groupId;
    @State
    String courseToken;
    @State
    Group group;
    @State
    String contentId;
    @State
    int mode;

    /**
     * Filled by setupViewPager from the chosen item and passed to the About tab. It stays null
     * when an assignment or quiz is not found or the mode is unknown.
     */
    String description;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    public static Fragment newInstance(String profileId, String groupId, Course course, CourseContent courseContent, String courseToken, Group group, String contentId, int mode) {
        Fragment fragment = new CourseResourcesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PROFILE_ID, profileId);
        bundle.putString(GROUP_ID, groupId);
        bundle.putParcelable(KEY_COURSE, course);
        bundle.putParcelable(GROUP, group);
        bundle.putString(KEY_COURSE_TOKEN, courseToken);
        bundle.putString(KEY_CONTENT_ID, contentId);
        bundle.putParcelable(KEY_COURSE_CONTENT, courseContent);
        bundle.putInt(KEY_MODE, mode);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the arguments are read here, which sets the fields before onViewCreated builds the
        // pager from them.
        getValuesFromArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_course_resources, container, false);
    }

    @Override
    public void onViewCreated(View parentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(parentView, savedInstanceState);
        // Binding must come before setupViewPager, which uses the bound pager and tab views. The
        // next line assumes the host is an AppCompatActivity that has a support action bar.
        ButterKnife.bind(this, parentView);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_down_arrow);

        setupViewPager();
        animateAppBarElevation();

    }


    private void animateAppBarElevation() {

        // The task runs 300 ms later on the handler's thread. If the fragment has been detached by
        // then, getActivity returns null, the instanceof check fails and nothing changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity instanceof CourseDetailActivity) {
                    ((CourseDetailActivity) activity).setAppBarElevation(0);
                }
            }
        }, 300);

    }

    /**
     * Gathers the description and resource list for the current item, then creates the About tab
     * followed by the Resources tab and links the tabs to the pager.
     */
    private void setupViewPager() {

        ArrayList<Others> othersList = new ArrayList<>();

        if (mode == MODE_VIDEO) {
            // Video mode needs a lecture stored under contentId, because its id is read straight
            // away.
            CourseChapterLecture lecture = courseContent.getData().getLectures().get(contentId);
            String lecId = lecture.getId();
            String chapterId = null;
            // find the chapter containing this lecture
            for (CourseChapterLecture chapter : courseContent.getData().getChapters()) {
                // There is no break, so if several chapters list this lecture the last one wins.
                // With chapters A then B both containing it, chapterId ends as B's id; with none,
                // it stays null.
                if (chapter.getLec().contains(lecId)) {
                    chapterId = chapter.getId();
                }
            }
            // The chapter id is written onto the lecture object inside courseContent, and that
            // same courseContent is passed to the Resources tab below.
            lecture.setChapterId(chapterId);

            description = lecture.getDsc();
            String link = lecture.getLnk();
            List<String> pdfList = lecture.getPdf();

            // Each pdf id is looked up in the others collection in list order, so the Resources
            // tab receives entries in the lecture's order.
            for (String resourceId : pdfList) {
                othersList.add(courseContent.getData().getOthers().get(resourceId));
            }
        } else if (mode == MODE_ASSIGNMENT) {
            // Assignments and quizzes supply only a description, so othersList stays empty for
            // them.
            CourseAssignmentPdfLinkProject assignmentPdfLinkProject = courseContent.getData().getAssignments().get(contentId);
            if (assignmentPdfLinkProject != null) {
                description = assignmentPdfLinkProject.getDsc();
            }
        } else if (mode == MODE_QUIZ) {
            CourseQuiz courseQuiz = courseContent.getData().getQuizzes().get(contentId);
            if (courseQuiz != null) {
                description = courseQuiz.getDsc();
            }
        }
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // Tabs follow the add order: About at index 0 and Resources at index 1.
        mSectionsPagerAdapter.addFragment(CourseAboutFragment.newInstance(description), "About");
        mSectionsPagerAdapter.addFragment(CourseResourcesLinkPdfFragment.newInstance(profileId, groupId, course, courseContent, courseToken, group, contentId, mode, othersList), "Resources");

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // The overscroll effect is added only on API level 14 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            OverScrollDecoratorHelper.setUpOverScroll(mViewPager);
        }
        // Called after the adapter is set, so the tabs are created from the adapter's pages.
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void getValuesFromArguments() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            profileId = bundle.getString(PROFILE_ID);
            groupId = bundle.getString(GROUP_ID);
            courseToken = bundle.getString(KEY_COURSE_TOKEN);
            contentId = bundle.getString(KEY_CONTENT_ID);
            course = bundle.getParcelable(KEY_COURSE);
            courseContent = bundle.getParcelable(KEY_COURSE_CONTENT);
            group = bundle.getParcelable(GROUP);
            // getInt returns 0 when the key is absent, and 0 matches none of the mode constants.
            mode = bundle.getInt(KEY_MODE);

        }
    }

    public boolean onBackPressed() {
        return false;
    }


    /**
     * A tab page that shows only the description string it was created with.
     */
    public static class CourseAboutFragment extends BaseFragment {

        private static final String ARG_DESC = "ARG_DESC";

        public static CourseAboutFragment newInstance(String desc) {
            CourseAboutFragment fragment = new CourseAboutFragment();
            Bundle bundle = new Bundle();
            bundle.putString(ARG_DESC, desc);
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_course_resources, container, false);
            TextView courseAboutText = rootView.findViewById(R.id.course_about_text);
            // Relies on creation through newInstance, which always sets the arguments.
            String description = getArguments().getString(ARG_DESC);
            // A null description, as from an unknown mode or a missing assignment or quiz, shows
            // the fallback text instead.
            courseAboutText.setText(description == null ? "No description" : description);
            return rootView;
        }

    }


}
