/*
 * Hosts CourseHomeFragment for one course, with the loader and the empty state around it. The
 * course image and title take part in the shared-element transition from the course list.
 */
package com.belravan.unnayan.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.fragments.courses.CourseHomeFragment;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CoursePackage;

import java.util.ArrayList;

public class CourseHomeActivity extends BaseActivity {

    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String KEY_COURSE = "KEY_COURSE";
    public static final String KEY_IS_SUBSCRIBED = "KEY_IS_SUBSCRIBED";
    public static final String KEY_PACKAGES = "KEY_PACKAGES";
    public static final String GROUP = "group";
    private static final String TAG_COURSE_HOME = "course_home_tag";

    @BindView(R.id.recycler_view_quiz_topic)
    RecyclerView recyclerView;
    @BindView(R.id.progressBar_quiz_topic)
    ProgressBar loader;
    @BindView(R.id.imageView_no_content)
    ImageView imageNoContent;
    @BindView(R.id.textView_no_content)
    TextView textNoContent;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeLayout;

    /**
     * The fragment may report its state before the views are bound; it is applied once they are.
     */
    private boolean loading = true;
    private boolean noContent;

    public static Intent newInstance(Context context, String profileId, String groupId, Course course,
                                     boolean isSubscribed, ArrayList<CoursePackage> coursePackages, Group group) {
        Intent intent = new Intent(context, CourseHomeActivity.class);
        intent.putExtra(PROFILE_ID, profileId);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(KEY_COURSE, course);
        intent.putExtra(KEY_IS_SUBSCRIBED, isSubscribed);
        intent.putParcelableArrayListExtra(KEY_PACKAGES, coursePackages);
        intent.putExtra(GROUP, group);
        return intent;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_course_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Course course = getIntent().getParcelableExtra(KEY_COURSE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (course != null) getSupportActionBar().setTitle(course.getName());
        }
        if (getSupportFragmentManager().findFragmentByTag(TAG_COURSE_HOME) == null) {
            CourseHomeFragment fragment = CourseHomeFragment.newInstance(getIntent().getStringExtra(PROFILE_ID),
                    getIntent().getStringExtra(GROUP_ID), course,
                    getIntent().getBooleanExtra(KEY_IS_SUBSCRIBED, false),
                    getIntent().<CoursePackage>getParcelableArrayListExtra(KEY_PACKAGES),
                    (Group) getIntent().getParcelableExtra(GROUP));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_base, fragment, TAG_COURSE_HOME)
                    .commit();
        }
    }

    /**
     * The list and swipe layout belong to the fragment's view, which exists only once onStart has
     * run, so the views are bound here.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ButterKnife.bind(this);
        updateStateViews();
    }

    public void showLoading(boolean loading) {
        this.loading = loading;
        if (loading) noContent = false;
        updateStateViews();
    }

    public void showNoContent() {
        loading = false;
        noContent = true;
        updateStateViews();
    }

    private void updateStateViews() {
        if (loader == null) return;
        loader.setVisibility(loading ? View.VISIBLE : View.GONE);
        imageNoContent.setVisibility(noContent ? View.VISIBLE : View.GONE);
        textNoContent.setVisibility(noContent ? View.VISIBLE : View.GONE);
        textNoContent.setText(R.string.course_no_content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
