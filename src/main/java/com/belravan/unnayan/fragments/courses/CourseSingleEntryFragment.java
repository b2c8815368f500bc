/*
 * Presents the group's courses as a horizontal, swipeable list and opens a course when it is
 * tapped or when the user flings upward. onCreate copies the arguments into the @State fields.
 * onViewCreated binds the views and, when courses is non-empty, builds the list and wires one
 * GestureDetectorCompat to both the container and the list; otherwise it shows an empty state.
 * CustomGestureListener turns a fast upward fling into doOnFlingSuccess, which opens the web page
 * of the first fully visible course. Taps arrive from AllCourseAdapter through
 * onCourseChapterClick, which uses coursesStatus to choose between a web page and
 * CourseHomeActivity.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GeneralWebViewActivity;
import com.belravan.unnayan.activity.course.CourseHomeActivity;
import com.belravan.unnayan.adapter.course.AllCourseAdapter;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.helper.RecyclerViewMargin;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CoursePackage;

import icepick.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class CourseSingleEntryFragment extends BaseFragment implements AllCourseAdapter.AllCourseClickListener {

    /**
     * KEY_COURSE carries the whole course list here, via putParcelableArrayList.
     */
    public static final String KEY_COURSE = "KEY_COURSE";
    public static final String KEY_IS_SUBSCRIBED = "KEY_IS_SUBSCRIBED";
    public static final String GROUP_ID = "group_id";
    public static final String GROUP = "group";
    public static final String KEY_PACKAGES = "KEY_PACKAGES";
    public static final String PROFILE_ID = "profile_id";

    @BindView(R.id.textView_no_content)
    TextView textNoContent;
    @BindView(R.id.imageView_no_content)
    ImageView imageNoContent;
    @BindView(R.id.generic_list)
    RecyclerView recyclerView;
    @BindView(R.id.container_generic_list)
    ConstraintLayout baseContainer;
    @BindView(R.id.progressBar_generic)
    ProgressBar loader;

    /**
     * Swipe hint shown with the list; onConfigurationChanged hides it in landscape.
     */
    @BindView(R.id.textView_swipe_for_course)
    TextView textSwipeUp;
    @BindView(R.id.imageView_swipe_for_course)
    ImageView imageSwipeUp;


    @State
    String profileId;

    /**
     * Null or empty makes onViewCreated show the no-content state and skip the list and gesture
     * setup.
     */
    @State
    ArrayList<Course> courses;

    @State
    String groupId;

    /**
     * Keyed by course id; this fragment only checks whether an id is present and treats presence
     * as subscribed.
     */
    @State
    HashMap<String, Boolean> coursesStatus;

    /**
     * Packages per course id; a course with no entry gets null from get, and that null is passed
     * on to the next screen.
     */
    @State
    HashMap<String, List<CoursePackage>> coursePackages;

    @State
    Group group;

    private AllCourseAdapter adapter;

    /**
     * Assigned only in initRecyclerView; doOnFlingSuccess reads it, and the fling listener exists
     * only when that setup has run.
     */
    private LinearLayoutManager linearLayoutManager;
    private GestureDetectorCompat mDetector;
    /**
     * Forwards gestures from CustomGestureListener to doOnFlingSuccess and doOnScrollY.
     */
    private OnGestureDetectedCustom listener;

    /**
     * Creates a new instance for All Course Screen
     */
    public static CourseSingleEntryFragment newInstance(String profileId, String groupId, ArrayList<Course> courses,
                                                        HashMap<String, Boolean> isSubscribedMap,
                                                        HashMap<String, List<CoursePackage>> packagesHashMap,
                                                        Group group) {
        CourseSingleEntryFragment courseSingleEntryFragment = new CourseSingleEntryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PROFILE_ID, profileId);
        bundle.putString(GROUP_ID, groupId);
        bundle.putParcelableArrayList(KEY_COURSE, courses);
        bundle.putParcelable(GROUP, group);
        // Both maps are stored as Serializable values and must be cast back when read.
        bundle.putSerializable(KEY_PACKAGES, packagesHashMap);
        bundle.putSerializable(KEY_IS_SUBSCRIBED, isSubscribedMap);
        courseSingleEntryFragment.setArguments(bundle);
        return courseSingleEntryFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the arguments in onCreate sets courses before onViewCreated decides between the
        // list and the empty state.
        if (getArguments() != null) {
            profileId = getArguments().getString(PROFILE_ID);
            groupId = getArguments().getString(GROUP_ID);
            courses = getArguments().getParcelableArrayList(KEY_COURSE);
            group = getArguments().getParcelable(GROUP);
            coursePackages = (HashMap<String, List<CoursePackage>>) getArguments().getSerializable(KEY_PACKAGES);
            coursesStatus = (HashMap<String, Boolean>) getArguments().getSerializable(KEY_IS_SUBSCRIBED);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_all_list, container, false);


        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applying the same layout params makes the list request a new layout after the change.
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            textSwipeUp.setVisibility(View.GONE);
            imageSwipeUp.setVisibility(View.GONE);
        } else {
            textSwipeUp.setVisibility(View.VISIBLE);
            imageSwipeUp.setVisibility(View.VISIBLE);
        }

        recyclerView.setLayoutParams(layoutParams);
        // Android calls this only when the activity handles the configuration change itself; the
        // list then gets a fresh adapter over the same data instead of being rebuilt along with
        // the activity.
        adapter = new AllCourseAdapter(getActivity(), courses, coursesStatus, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        baseContainer.setBackgroundColor(Color.WHITE);
        if (courses != null && !courses.isEmpty()) {
            // A negative rotation turns the hint arrow 90 degrees counterclockwise.
            ViewCompat.setRotation(imageSwipeUp, -90);
            // MULTIPLY blends the warm_grey color into the arrow's pixels.
            imageSwipeUp.setColorFilter(ContextCompat.getColor(getActivity(), R.color.warm_grey), PorterDuff.Mode.MULTIPLY);
            initRecyclerView();
            loader.setVisibility(View.GONE);
            listener = new OnGestureDetectedCustom() {
                @Override
                public void onFlingSuccess() {
                    doOnFlingSuccess();
                }

                @Override
                public void onScrollY(float dy) {
                    doOnScrollY(dy);
                }
            };
            // Created after listener, which CustomGestureListener keeps and calls back.
            mDetector = new GestureDetectorCompat(getActivity(), new CustomGestureListener(listener));
            baseContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mDetector.onTouchEvent(event);
                    // Only touches that no child consumed reach here. Returning true keeps the
                    // rest of such a gesture coming to the detector.
                    return true;
                }
            });
            // Touches on the list are consumed by it, so the list passes them to the detector
            // too without intercepting them.
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    mDetector.onTouchEvent(e);
                    return false;
                }
            });
        } else {
            // With no courses, none of the list or gesture setup runs, so linearLayoutManager and
            // mDetector stay null.
            showNoContentState();
        }
    }

    private void showNoContentState() {
        // Any exception while updating these views is swallowed, leaving the screen as it was.
        try {
            loader.setVisibility(View.GONE);
            textNoContent.setText(getString(R.string.no_course_found));
            imageNoContent.setVisibility(View.VISIBLE);
            textNoContent.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    private void initRecyclerView() {
        // Horizontal and not reversed, so the first completely visible item is the leftmost one.
        linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new RecyclerViewMargin(getResources().getDimensionPixelSize(R.dimen.keyline_8x), 0));
        adapter = new AllCourseAdapter(getActivity(), courses, coursesStatus, this);
        recyclerView.setHasFixedSize(true);
        // Adds horizontal over-scroll effects from the over-scroll decorator library on API level
        // ICE_CREAM_SANDWICH and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCourseChapterClick(int position, View imageView, View titleView, Course course) {

        List<CoursePackage> packagesForCourse = coursePackages.get(course.getId());
        // A paid course whose id is not in coursesStatus opens its web page instead. For example,
        // a paid course c1 that is absent from the map goes to the web page. If c1 is present, or
        // if the course is free, CourseHomeActivity opens with the subscribed flag set to whether
        // the id is present.
        if (course.isiPaid() && !coursesStatus.containsKey(course.getId())) {
            startActivity(GeneralWebViewActivity.newInstance(getActivity(),
                    course.getCourseWebUrl(), profileId, groupId, course,
                    (ArrayList<CoursePackage>) packagesForCourse, group));
            return;
        }
        Intent intent = CourseHomeActivity.newInstance(getActivity(),
                profileId, groupId, course, coursesStatus.containsKey(course.getId()),
                (ArrayList<CoursePackage>) packagesForCourse, group);
        // The transition names pair these views with views of the same name in the opened screen
        // for the shared-element animation.
        Pair<View, String> imageTransition = Pair.create(imageView, "course_image");
        Pair<View, String> titleTransition = Pair.create(titleView, "course_title");
        startActivity(intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        imageTransition, titleTransition)
                        .toBundle());

    }


    public void doOnFlingSuccess() {
        // Returns RecyclerView.NO_POSITION (-1) when no item is fully visible; courses.get(-1)
        // then throws, and the catch ignores it.
        int currPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        try {
            String courseWebUrl = courses.get(currPosition).getCourseWebUrl();
            // A course with no web URL opens nothing and also skips the transition below.
            if (courseWebUrl == null) return;

            startActivity(GeneralWebViewActivity.newInstance(getActivity(), courseWebUrl, profileId, groupId));
        } catch (Exception ignored) {
        }
        // Runs after the try even when an exception stopped the activity from starting.
        getActivity().overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
    }

    public void doOnScrollY(float dy) {
    }

    /**
     * Callbacks from CustomGestureListener; the fragment implements them through its anonymous
     * listener.
     */
    public interface OnGestureDetectedCustom {
        void onFlingSuccess();

        void onScrollY(float dy);
    }

    /**
     * Static, so it holds no reference to the fragment beyond the listener it is given.
     */
    private static class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Fling speed threshold in pixels per second, the unit in which GestureDetector reports
         * velocity.
         */
        private float thresholdVelocity = 2000;

        private OnGestureDetectedCustom listener;

        public CustomGestureListener(OnGestureDetectedCustom listener) {
            this.listener = listener;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Screen y grows downward, so an upward fling has a negative velocityY. For example, a
            // velocityY of -2500 gives 2500 > 2000 and fires onFlingSuccess; -1500, or any
            // downward fling, does not.
            if (-velocityY > thresholdVelocity) {
                if (listener != null) listener.onFlingSuccess();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous y minus the current y, so it is positive when the finger
            // moves up; only upward scrolls are reported.
            if (listener != null && distanceY > 0)
                listener.onScrollY(distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
