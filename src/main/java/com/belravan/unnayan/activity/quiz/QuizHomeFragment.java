/*
 * Hosts the quiz screens: a bottom navigation bar swaps one child fragment at a time into
 * content_quiz, for topics, score, leaderboard and admin. Child fragments are found by a tag made
 * from the tab constant plus pluginId and groupId, so an existing instance is reused. The topics
 * fragment reports admin status, role identifier and user details through onAdminStatusChange, and
 * later tabs are built with those values. Test callbacks hide and show the bar, and the selected
 * tab and bar visibility are kept in @State fields across recreation.
 */
package com.belravan.unnayan.activity.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belravan.unnayan.R;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.video.VideoRegister;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import icepick.State;

/**
 * The home fragment of the quiz plugin
 */
public class QuizHomeFragment extends BaseFragment
        implements QuizTopicsFragment.onAdminStatusChangeListener, QuizWebViewFragment.onTestEventListener {
    public static final String NAV_TOPIC = "nav_topic";
    public static final String NAV_SCORE = "nav_score";
    public static final String NAV_LEADERBOARD = "nav_leader_board";
    public static final String NAV_ADMIN = "nav_admin";
    public static final String NAV_WEB = "nav_web";
    public static final String NAV_TESTS = "nav_tests";
    public static final String NAV_HOME = "nav_home";
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String PLUGIN_ID = "plugin_id";
    public static final String GROUP_PARCEL = "group_parcel";
    @State
    String profileId;
    @State
    String groupId;
    @State
    String pluginId;
    @State
    String mIdentifier;
    @State
    GroupPlugin groupPlugin;
    @State
    VideoRegister userBundle;
    /**
     * Menu id of the last chosen tab, or -1 when none has been chosen yet, in which case
     * onViewCreated opens topics directly.
     */
    @State
    int seletectedItem;
    @State
    boolean isBottomBarVisible;
    private BottomNavigationView bottomNavigationView;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Records the id before dispatching so a rebuilt view can reselect the same tab; an id
            // outside the four cases is still recorded, but returning false tells the bar not to
            // show that item as selected.
            seletectedItem = item.getItemId();
            switch (item.getItemId()) {
                case R.id.navigation_quiz_topics:
                    changeNavigationToTopics();
                    return true;
                case R.id.navigation_quiz_score:
                    changeNavigationToScore();
                    return true;
                case R.id.navigation_quiz_leaderboard:
                    changeNavigationToLeaderBoard();
                    return true;
                case R.id.navigation_quiz_admin:
                    changeNavigationToAdmin();
                    return true;
            }
            return false;
        }

    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param profileId Active profile id
     * @param groupId   Active group Id
     * @param pluginId  Active plugin Id
     * @param plugin    GroupPlugin
     * @return A new instance of fragment
     */
    public static QuizHomeFragment newInstance(String profileId, String groupId, String pluginId,
                                               GroupPlugin plugin) {
        QuizHomeFragment fragment = new QuizHomeFragment();
        Bundle args = new Bundle();
        args.putString(PROFILE_ID, profileId);
        args.putString(PLUGIN_ID, pluginId);
        args.putString(GROUP_ID, groupId);
        args.putParcelable(GROUP_PARCEL, plugin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read on every creation, including recreation from saved state.
        if (getArguments() != null) {
            profileId = getArguments().getString(PROFILE_ID);
            groupId = getArguments().getString(GROUP_ID);
            pluginId = getArguments().getString(PLUGIN_ID);
            groupPlugin = getArguments().getParcelable(GROUP_PARCEL);
        }
        // Defaults are set only for a fresh fragment, so that on recreation these two fields are
        // not reset.
        if (savedInstanceState == null) {
            seletectedItem = -1;
            isBottomBarVisible = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quiz_home, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomNavigationView = view.findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Applies the remembered visibility, so a bar hidden by onTestStarted stays hidden after
        // the view is rebuilt.
        if (isBottomBarVisible) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }
        // A remembered tab is reselected through setSelectedItemId, which runs the listener and
        // swaps in that tab's fragment; with -1 the topics fragment is shown without touching the
        // bar.
        if (seletectedItem != -1) {
            bottomNavigationView.setSelectedItemId(seletectedItem);
        } else {
            changeNavigationToTopics();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity is null while the fragment is detached; otherwise the activity's options
        // menu is rebuilt each time this fragment resumes.
        if (getActivity() == null) {
            return;
        }
        getActivity().invalidateOptionsMenu();
    }

    private void changeNavigationToTopics() {
        // Only add the topics fragment if it is not already present
        QuizTopicsFragment quizTopicFragment = (QuizTopicsFragment) getChildFragmentManager()
                .findFragmentByTag(NAV_TOPIC + pluginId + groupId);
        // With pluginId "p1" and groupId "g1" the tag is "nav_topicp1g1"; a null id is joined in
        // as the text null.
        if (quizTopicFragment == null) {
            quizTopicFragment = QuizTopicsFragment.newInstance(groupPlugin, this);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_quiz, quizTopicFragment, NAV_TOPIC + pluginId + groupId)
                    .commit();
        }
    }

    /**
     * Reuses the fragment with this tab's tag if the child manager still has it, or else creates
     * one in score mode, then replaces whatever fills content_quiz. mIdentifier and userBundle
     * stay null until onAdminStatusChange has run.
     */
    private void changeNavigationToScore() {

        QuizWebViewFragment quizFragment = (QuizWebViewFragment) getChildFragmentManager()
                .findFragmentByTag(NAV_SCORE + pluginId + groupId);
        if (quizFragment == null) {
            quizFragment = QuizWebViewFragment
                    .newInstance(profileId, groupId, pluginId, QuizWebViewFragment.MODE_SCORE, null, null,
                            userBundle, mIdentifier, groupPlugin);
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content_quiz, quizFragment, NAV_SCORE + pluginId + groupId)
                .commit();
    }

    /**
     * Same flow as the score tab, with leaderboard mode and its own tag, so both tabs share
     * QuizWebViewFragment without their lookups colliding.
     */
    private void changeNavigationToLeaderBoard() {
        QuizWebViewFragment quizFragment = (QuizWebViewFragment) getChildFragmentManager()
                .findFragmentByTag(NAV_LEADERBOARD + pluginId + groupId);
        if (quizFragment == null) {
            quizFragment = QuizWebViewFragment
                    .newInstance(profileId, groupId, pluginId, QuizWebViewFragment.MODE_LEADERBOARD, null, null,
                            userBundle, mIdentifier, groupPlugin);
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content_quiz, quizFragment, NAV_LEADERBOARD + pluginId + groupId)
                .commit();
    }

    /**
     * Same find-or-create-then-replace flow, building the admin fragment from the profile, group,
     * plugin and the user details last reported by the topics fragment.
     */
    private void changeNavigationToAdmin() {
        QuizAdminTopicFragment adminTopicFragment = (QuizAdminTopicFragment) getChildFragmentManager()
                .findFragmentByTag(NAV_ADMIN + pluginId + groupId);
        if (adminTopicFragment == null) {
            adminTopicFragment = QuizAdminTopicFragment.newInstance(profileId, groupId, pluginId, userBundle);
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content_quiz, adminTopicFragment, NAV_ADMIN + pluginId + groupId)
                .commit();
    }

    /**
     * Listener on change admin status in the QuizTopicFragemnt
     *
     * @param isAdmin      Is currently a Admin
     * @param mIdentifier  Group User role
     * @param videoRegiter Active user details
     */
    @Override
    public void onAdminStatusChange(boolean isAdmin, String mIdentifier, VideoRegister videoRegiter) {
        // Stores the role and user details so that tabs created later receive them; a fragment
        // found by its tag is reused without these new values.
        this.mIdentifier = mIdentifier;
        this.userBundle = videoRegiter;
        // Dereferences bottomNavigationView, so this must only be called once onViewCreated has
        // run; the admin tab is visible only while isAdmin is true.
        bottomNavigationView.getMenu().findItem(R.id.navigation_quiz_admin).setVisible(isAdmin);
    }

    /**
     * Return true if the event is consumed by the the fragment
     *
     * @return true if consumed
     */
    public boolean onBackPressed() {
        // Checks in order: pop a child back-stack entry, else return to topics, else return false
        // so the caller handles back.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            //pop the fragment on top of the child back stack
            getChildFragmentManager().popBackStack();
            return true;
        }

        if (bottomNavigationView.getSelectedItemId() != R.id.navigation_quiz_topics) {
            bottomNavigationView.setSelectedItemId(R.id.navigation_quiz_topics);
            return true;
        }
        return false;
    }


    @Override
    public void onTestStarted() {
        // Hides the bar while a test runs and records it, so a recreated view keeps it hidden
        // until onTestStopped.
        bottomNavigationView.setVisibility(View.GONE);
        isBottomBarVisible = false;

    }

    @Override
    public void onTestStopped() {
        bottomNavigationView.setVisibility(View.VISIBLE);
        isBottomBarVisible = true;
    }
}
