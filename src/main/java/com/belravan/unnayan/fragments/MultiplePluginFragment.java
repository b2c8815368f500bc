/*
 * Shows a group of plugins in two places: an auto-scrolling ViewPager of showcase images with
 * indicator dots, and a RecyclerView list. onCreateView reads the GroupPlugin list from the
 * arguments under GROUP_PLUGINS. On every onResume, fetchAndProcessPluginList rebuilds the image
 * URLs, the pager adapter, the dots and the list from that copy. It then schedules updateRunnable,
 * which moves one page ahead and wraps to the first. That smooth scroll settles and reschedules
 * the runnable, so each scroll queues the next one. Dragging cancels the pending advance, and
 * onPause removes it.
 */
package com.belravan.unnayan.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.PluginListViewAdapter;
import com.belravan.unnayan.adapter.PluginViewpagerAdapter;
import com.belravan.unnayan.helper.FixedSpeedScroller;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.transformers.StackTransformer;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MultiplePluginFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String GROUPED_TAB = "groupedTab";
    public static final String TAG = "MultiplePluginFragment";
    public static final String GROUP_PLUGINS = "groupPlugins";
    /**
     * Holds the pending auto-scroll; onPause and dragging remove it, and settling or a fresh
     * resume posts it again.
     */
    private final Handler handler = new Handler();
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.viewPagerCountDots)
    LinearLayout pagerIndicator;
    @BindView(R.id.pbHeaderProgress)
    ProgressBar mProgressBar;
    ArrayList<GroupPlugin> mGroupPlugins;
    @BindView(R.id.plugin_list_recylerview)
    RecyclerView mPluginRecyclerView;
    PluginListViewAdapter mPluginListAdapter;
    /**
     * Example with 3 images: page 0 goes to 1, 1 goes to 2, and 2 wraps back to 0. It does not
     * repost itself; the settling scroll it starts does.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mViewPager == null) {
                return;
            }
            int currentItem = mViewPager.getCurrentItem();
            int totalItems = mListOfShowcaseImageUrls.size();
            int nextItem = currentItem == totalItems - 1 ? 0 : currentItem + 1;
            mViewPager.setCurrentItem(nextItem, true);
        }
    };
    /**
     * Rebuilt on every resume in the same order as mGroupPlugins, so page i shows plugin i's
     * showcase image.
     */
    ArrayList<String> mListOfShowcaseImageUrls = new ArrayList<>();
    private PagerAdapter mAdapter;
    /**
     * Index of the dot currently drawn as selected; onPageScrolled resets it before highlighting
     * the new one.
     */
    private int prevPositionOfDot = 0;
    private ImageView[] dots;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_plugins, container, false);
        ButterKnife.bind(this, view);
        mViewPager.setPageTransformer(true, new StackTransformer());//setting animation on Viewpager
        // The arguments must contain the plugin list under GROUP_PLUGINS; the list adapter starts
        // empty and is filled on resume.
        mGroupPlugins = getArguments().getParcelableArrayList(GROUP_PLUGINS);
        mProgressBar.setVisibility(View.VISIBLE);
        mPluginListAdapter = new PluginListViewAdapter(getActivity(), new ArrayList<GroupPlugin>());
        mPluginRecyclerView.setAdapter(mPluginListAdapter);
        mPluginRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mViewPager.addOnPageChangeListener(this);
        // Replaces the ViewPager's private mScroller with a FixedSpeedScroller that uses a linear
        // interpolator, so page changes animate through it; if the field is missing or cannot be
        // set, the errors are swallowed and the default scroller stays.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(), new LinearInterpolator());
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        return view;
    }

    /**
     * Adds one dot per pager page with 4 px side margins and marks the first one selected; it
     * needs at least one page, because dots[0] is always touched.
     */
    private void setUiPageViewController() {
        int dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.nonselecteditem_dot_plugins));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            pagerIndicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selecteditem_dot));
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchAndProcessPluginList();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(updateRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears both lists first, so repeated resumes rebuild from mGroupPlugins instead of
     * appending. onResume already runs on the UI thread, so the posted block runs at once.
     */
    private void fetchAndProcessPluginList() {
        final ArrayList<GroupPlugin> finalGroupPlugins = mGroupPlugins;
        mListOfShowcaseImageUrls.clear();
        mPluginListAdapter.clear();
        for (int i = 0; i < finalGroupPlugins.size(); i++) {
            mListOfShowcaseImageUrls.add(finalGroupPlugins.get(i).getShowcaseUrl());
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new PluginViewpagerAdapter(getActivity(), mListOfShowcaseImageUrls);
                mViewPager.setAdapter(mAdapter);
                // Old dots are removed before new ones are added, so each resume leaves exactly
                // one dot per page.
                pagerIndicator.removeAllViews();
                setUiPageViewController();
                for (int i = 0; i < finalGroupPlugins.size(); i++) {
                    mPluginListAdapter.addPlugin(finalGroupPlugins.get(i));
                    mPluginListAdapter.notifyDataSetChanged();
                }
                // Each resume starts the pager again at the first image, then queues the first
                // advance.
                mViewPager.setCurrentItem(0);
                mProgressBar.setVisibility(View.GONE);
                startTimerForAutoScroll();
            }
        });

    }

    public void startTimerForAutoScroll() {
        // The next page turn happens 2500 ms after the last one settles.
        handler.postDelayed(updateRunnable, 2500);
    }

    /**
     * Fires on every scroll frame with the leftmost visible page, so while swiping forward the
     * highlight stays on the page being left until the new page fills the view.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        dots[prevPositionOfDot].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.nonselecteditem_dot_plugins));
        prevPositionOfDot = position;
        dots[position].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A user drag cancels the queued advance. The settling that follows a release, or a
        // programmatic smooth scroll, queues the next advance.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) { // dragging
            handler.removeCallbacks(updateRunnable);
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) { //settling
            startTimerForAutoScroll();
        }
    }
}
