/*
 * Hosts four tab fragments in one container under fixed tags and switches by hiding and showing
 * them, so each tab keeps its state once created. The activity owns one search bar whose events go
 * to mOnSearchControlListener; showTab aims it at an already added tab that takes search and
 * clears it for one that does not, fragments can also set it, and the search menu action exists
 * only while it is set. Intents, at creation and through onNewIntent, can open the explore tab,
 * switch profile by restarting the screen, open a join sheet for a group code or pass deep link
 * data on to the join screen.
 */
package com.belravan.unnayan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.activity.onboarding.DeepJoinGroupActivity;
import com.belravan.unnayan.fragments.generic.JoinGroupBottomSheet;
import com.belravan.unnayan.fragments.groups.GroupsFragment;
import com.belravan.unnayan.fragments.mycourses.MyCoursesFragment;
import com.belravan.unnayan.fragments.searchgroups.SearchGroupFragment;
import com.belravan.unnayan.fragments.settings.SettingsFragment;
import com.belravan.unnayan.interfaces.ActivityStateManager;
import com.belravan.unnayan.interfaces.JoinGroupCallback;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.deeplink.DeepLinkData;
import com.belravan.unnayan.model.notification.GroupGenericData;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

/**
 * Main screen: groups (default), explore, my courses and settings tabs, with a shared search bar
 * that is routed to whichever tab is visible.
 */
public class GroupActivityMain extends BaseActivity implements ActivityStateManager {

    /**
     * Holds either EXPLORE or a profile id; handleIntent tells them apart.
     */
    public static final String ACTIVE_PROFILE = "active_profile";
    public static final String HANDLE_BACK = "HANDLE_BACK";
    public static final String KEY_GROUP_CODE = "KEY_GROUP_CODE";
    public static final String KEY_DEEP_LINK_DATA = "KEY_DEEP_LINK_DATA";
    /** The value of active_profile that opens the explore tab. */
    public static final String EXPLORE = "explore";

    /**
     * Tab indices follow the order the tabs are added in onCreate and index TAB_TAGS, whose
     * strings are the tags used to find already added fragments.
     */
    private static final int TAB_GROUPS = 0;
    private static final int TAB_EXPLORE = 1;
    private static final int TAB_COURSES = 2;
    private static final int TAB_SETTINGS = 3;
    private static final String[] TAB_TAGS = {"groups", "explore", "courses", "settings"};

    @BindView(R.id.linearLayoutSearch)
    LinearLayout mSearchLayout;
    @BindView(R.id.search_back)
    ImageView mSearchBack;
    @BindView(R.id.search_cancel)
    ImageView mSearchCancel;
    @BindView(R.id.search_Edit_Text)
    EditText mSearchEditText;

    private TabLayout mTabLayout;
    private OnBackPressedListener mOnBackPressedListener;
    private OnSearchControlListener mOnSearchControlListener;
    /**
     * True between onResume and onPause; setActive can override it until the next of those
     * callbacks.
     */
    private boolean mActive = true;
    /**
     * Starts at -1 so the first showTab call never takes the early return.
     */
    private int mCurrentTab = -1;

    /** Told when Back is pressed while the groups tab is showing. */
    public interface OnBackPressedListener {
        void doBack();
    }

    /** Receives the search bar's events while its tab is the visible one. */
    public interface OnSearchControlListener {
        void onSearchBack();

        void onSearchCancel();

        void onEditorAction(String query);

        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    /**
     * Replaces any earlier listener; null turns the groups tab's Back hook off.
     */
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    /**
     * A fragment can claim search events here; the next showTab may overwrite or clear the value.
     */
    public void setOnSearchControlListener(OnSearchControlListener listener) {
        mOnSearchControlListener = listener;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_group_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setupSearchBar();

        mTabLayout = (TabLayout) findViewById(R.id.group_main_tabs);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.tab_groups));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.tab_explore));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.tab_my_courses));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.tab_settings));
        // The first tab added to an empty TabLayout is selected automatically, before this
        // listener exists, so that selection fires nothing and the groups fragment is created by
        // the explicit showTab below.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every user tab change goes through showTab, which ignores the tab already
                // current.
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The groups tab is always created first: it also handles shares and notification opens
        // carried by the intent.
        showTab(TAB_GROUPS);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls, such as the HANDLE_BACK check in onBackPressed, see the
        // newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String activeProfile = intent.getStringExtra(ACTIVE_PROFILE);
        // Explore wins over a profile switch; other extras are still handled below.
        if (EXPLORE.equals(activeProfile)) {
            selectTab(TAB_EXPLORE);
        } else if (activeProfile != null && !activeProfile.equals(SharedPref.getCurrentProfile(this))
                && SharedPref.getParsedProfileById(this, SharedPref.getAccountId(this), activeProfile) != null) {
            // A notification for another profile of this account switches to that profile.
            SharedPref.setCurrentProfile(this, activeProfile);
            // The restart copies every extra but ACTIVE_PROFILE, so the new instance does not try
            // to switch again, and it handles the share, group code and deep link extras itself;
            // the return skips them here.
            Intent restart = new Intent(this, GroupActivityMain.class);
            restart.putExtras(intent);
            restart.removeExtra(ACTIVE_PROFILE);
            finish();
            startActivity(restart);
            return;
        }

        // selectTab on the groups tab usually ends in showTab's early return, since groups is
        // created first.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            selectTab(TAB_GROUPS);
        }

        final GroupGenericData groupToJoin = intent.getParcelableExtra(KEY_GROUP_CODE);
        if (groupToJoin != null) {
            // Removed before opening, so the sheet opens once per intent like the deep link.
            intent.removeExtra(KEY_GROUP_CODE);
            openJoinSheet(groupToJoin);
        }

        DeepLinkData deepLinkData = intent.getParcelableExtra(KEY_DEEP_LINK_DATA);
        if (deepLinkData != null) {
            // Consumed once, so a recreation does not open the join screen again.
            intent.removeExtra(KEY_DEEP_LINK_DATA);
            Intent joinIntent = new Intent(this, DeepJoinGroupActivity.class);
            joinIntent.putExtra(KEY_DEEP_LINK_DATA, deepLinkData);
            startActivity(joinIntent);
        }
    }

    private void openJoinSheet(GroupGenericData group) {
        // The profile is captured when the sheet opens, so a joined group opens under that
        // profile.
        final String profileId = SharedPref.getCurrentProfile(this);
        JoinGroupBottomSheet.openSheet(getSupportFragmentManager(), profileId, group, new JoinGroupCallback() {
            @Override
            public void onGroupJoined(Group group, String message, JSONObject jsonObject) {
                startActivity(GroupChatActivityNew.getIntent(GroupActivityMain.this, profileId, group, true, false));
            }

            @Override
            public void onGroupJoinFailed(String json, String code, String message) {
                Belravan.showErrorSnackBar(GroupActivityMain.this, message);
            }

            @Override
            public void onAlreadySubscribed(Intent intent, Group group, JSONObject jsonObject) {
                // Outcomes other than a fresh join start the intent the sheet prepared, unchanged.
                startActivity(intent);
            }

            @Override
            public void onPaidGroupBuyNeeded(Intent intent) {
                startActivity(intent);
            }

            @Override
            public void onShowCaseViewNeedsToOpen(Intent intent) {
                startActivity(intent);
            }
        });
    }

    /**
     * tab.select() reaches showTab through the listener only when the selection changes; the
     * direct call covers an already selected tab, and when both run the second returns early
     * because mCurrentTab already matches.
     */
    private void selectTab(int position) {
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
        showTab(position);
    }

    private void showTab(int position) {
        if (position == mCurrentTab) {
            return;
        }
        // A visible search bar is closed through its back handler, so the outgoing tab's listener
        // receives onSearchBack before the switch.
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            mSearchBack.performClick();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Exactly one tag is added or shown; every other added fragment is hidden, so none is
        // destroyed by switching.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAB_TAGS[i]);
            if (i == position) {
                if (fragment == null) {
                    // A newly added fragment does not set the search target here; the check after
                    // the commit handles that case.
                    transaction.add(R.id.group_main_container, createTab(i), TAB_TAGS[i]);
                } else {
                    transaction.show(fragment);
                    // Search goes to the tab now showing, if it takes search at all.
                    mOnSearchControlListener = fragment instanceof OnSearchControlListener
                            ? (OnSearchControlListener) fragment : null;
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // commitNow runs the transaction at once, so the lookup on the next line sees a fragment
        // added just now.
        transaction.commitNow();
        Fragment shown = fragmentManager.findFragmentByTag(TAB_TAGS[position]);
        // Clears the search target when the shown tab does not take search; when it does, the
        // target set above or by the fragment is kept.
        if (!(shown instanceof OnSearchControlListener)) {
            mOnSearchControlListener = null;
        }
        mCurrentTab = position;
        // Rebuilds the menu so the search action follows the new search target.
        invalidateOptionsMenu();
    }

    private Fragment createTab(int position) {
        switch (position) {
            case TAB_EXPLORE:
                return new SearchGroupFragment();
            case TAB_COURSES:
                return new MyCoursesFragment();
            case TAB_SETTINGS:
                return new SettingsFragment();
            default:
                // The default covers TAB_GROUPS and any other index.
                return new GroupsFragment();
        }
    }

    private void setupSearchBar() {
        mSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchBar();
                // Each handler checks for a listener, so the bar still opens, clears and closes
                // with none set.
                if (mOnSearchControlListener != null) {
                    mOnSearchControlListener.onSearchBack();
                }
            }
        });
        mSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setText("");
                if (mOnSearchControlListener != null) {
                    mOnSearchControlListener.onSearchCancel();
                }
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Forwarded only while the bar is visible, so the clear done by hideSearchBar does
                // not reach the tab as a text change.
                if (mOnSearchControlListener != null && mSearchLayout.getVisibility() == View.VISIBLE) {
                    mOnSearchControlListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mOnSearchControlListener != null) {
                    mOnSearchControlListener.onEditorAction(v.getText().toString());
                }
                // Returning true marks every editor action as handled, whether or not a listener
                // took it.
                return true;
            }
        });
    }

    private void showSearchBar() {
        mSearchLayout.setVisibility(View.VISIBLE);
        mSearchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the soft keyboard has a view to attach to.
        imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideSearchBar() {
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            // Hiding before clearing makes the watcher's visibility check drop the clear, and the
            // guard makes repeated calls do nothing.
            mSearchLayout.setVisibility(View.GONE);
            mSearchEditText.setText("");
            hideKeyboard();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only tabs that take search get the search action.
        if (mOnSearchControlListener != null) {
            // The item is built in code each time the menu is created; invalidateOptionsMenu in
            // showTab triggers that.
            menu.add(Menu.NONE, R.id.action_search_main, Menu.NONE, R.string.search)
                    .setIcon(android.R.drawable.ic_menu_search)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search_main) {
            showSearchBar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the search bar first; the outgoing tab's listener gets onSearchBack.
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            mSearchBack.performClick();
        } else if (getIntent().getBooleanExtra(HANDLE_BACK, false)) {
            // Opened on top of another screen (join group's search): Back returns there.
            finish();
        } else if (mCurrentTab != TAB_GROUPS) {
            // From any other tab, Back returns to groups before anything else can close the
            // screen.
            selectTab(TAB_GROUPS);
        } else if (mOnBackPressedListener != null) {
            // On the groups tab a registered listener takes Back in place of the system's default.
            mOnBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // Forwarded only when the groups fragment has been created under its tag.
        Fragment groups = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[TAB_GROUPS]);
        if (groups instanceof GroupsFragment) {
            ((GroupsFragment) groups).onContextMenuClosed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActive = true;
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass call so the flag is already false while the pause runs.
        mActive = false;
        super.onPause();
    }

    @Override
    public boolean setActive(Boolean active) {
        // Returns the value just set, so the result always equals the argument.
        mActive = active;
        return mActive;
    }

    @Override
    public boolean getActive() {
        return mActive;
    }
}
