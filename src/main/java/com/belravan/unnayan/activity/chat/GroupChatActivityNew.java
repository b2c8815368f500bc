/*
 * Builds the group screen from its intent. It finds the group, either from a parcel or by id in
 * SharedPref, and the profile, and stops if either is missing. It then fills two matching lists,
 * mTabs and mTabTitles, which TabsAdapter pages through. The chat tab is always at index 0. Plugin
 * tabs follow, built from the group plugin list cached in SharedPref or, when there is no cache,
 * from a background fetch that fills it and refreshes the pager. EventBus delivers renames from
 * onCreate until onDestroy, and the group's stored popup is fetched and shown only on a fresh
 * start.
 */
package com.belravan.unnayan.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.GroupSettingsActivity;
import com.belravan.unnayan.activity.MemberListActivity;
import com.belravan.unnayan.activity.ShareGroupActivity;
import com.belravan.unnayan.activity.feed.FeedListFragment;
import com.belravan.unnayan.activity.quiz.QuizHomeFragment;
import com.belravan.unnayan.activity.video.VideoHomeFragment;
import com.belravan.unnayan.analytics.GoogleAnalytics;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.contract.MediaDownloadContract;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.eventbus.GroupNameChangeEvent;
import com.belravan.unnayan.fragments.courses.CourseSingleEntryFragment;
import com.belravan.unnayan.fragments.MultiplePluginFragment;
import com.belravan.unnayan.fragments.PopupFragment;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.GroupPluginPackage;
import com.belravan.unnayan.model.PopUpResponse;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CoursePackage;
import com.belravan.unnayan.model.deeplink.DeepLinkData;
import com.belravan.unnayan.model.share.ShareReceivedData;
import com.belravan.unnayan.utility.CustomViewPager;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.GroupChatUtility.GroupMessageLoadAndSeenHandler;
import com.belravan.unnayan.utility.network.SimpleServerCallListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The group screen: the chat (GroupChatNewFragment) in the first tab, then one tab for each feed,
 * video or quiz plugin of the group, and one "More" tab listing any other plugins. The group comes
 * either as a parcel (GROUP_DETAIL_BUNDLE) or, from shortcuts and notifications, as an id looked up
 * in SharedPref.
 */
public class GroupChatActivityNew extends BaseActivity {

    /**
     * Log tag for this screen.
     */
    public static final String TAG = "GroupChatActivityNew";
    /**
     * Key of the group parcel inside the bundle stored under GROUP_DETAIL_BUNDLE, not a direct
     * intent extra.
     */
    public static final String GROUP_DETAIL = "GROUP_DETAIL";
    public static final String GROUP_DETAIL_BUNDLE = "GROUP_DETAIL_BUNDLE";
    /**
     * Used when no parcel is given: onCreate looks the group up by this id in SharedPref.
     */
    public static final String GROUP_DETAIL_ONLY_ID = "GROUP_DETAIL_ONLY_ID";
    public static final String ACTIVE_PROFILE_ID = "active_profile_id";
    public static final String EMIT_JOIN_GROUP = "emit_join_group";
    /**
     * Passed on to the chat fragment as its show-created-popup flag.
     */
    public static final String SHOW_CREATED_POPUP = "show_created_popup";
    public static final String SHARE_DATA_EXTRA = "share_data_extra";
    /**
     * Read in onCreate: it clears the plugin cache and opens on tab 1.
     */
    public static final String OPEN_PLUGINS = "open_plugins";
    public static final String IS_FROM_NOTIFICATION_TRAY = "TRAY";
    public static final String KEY_DEEP_LINK_DATA = "KEY_DEEP_LINK_DATA";

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and are null before it runs.
     */
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.viewpager)
    CustomViewPager viewPager;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.text_view_title_group)
    TextView titleTextView;
    /**
     * The title and this subtitle share one click listener, which opens the member list.
     */
    @BindView(R.id.text_view_title_no_of_members)
    TextView subtitleTextView;

    private String mProfileId;
    private Group mGroup;
    /**
     * The tabs and titles are kept at matching indexes: each tab is added together with its title,
     * and getPageTitle reads titles by position.
     */
    private final List<Fragment> mTabs = new ArrayList<>();
    private final List<String> mTabTitles = new ArrayList<>();

    // ------------------------------------------------------------------ intent builders

    public static Intent getIntent(Context context, String profileId, Group group) {
        // Defaults: no join emit and no created popup, with CLEAR_TOP set.
        return getIntent(context, profileId, group, false, false);
    }

    public static Intent getIntent(Context context, String profileId, Group group, boolean emitJoinGroup, boolean showCreatedPopup) {
        Intent intent = getIntentWithoutFlags(context, profileId, group, emitJoinGroup, showCreatedPopup);
        // One group screen at a time: an existing one is brought forward and replaced.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * openPlugins is set after a plugin purchase: the cached plugin list is dropped so the bought
     * plugin shows, and the screen opens on the first plugin tab.
     */
    public static Intent getIntent(Context context, String profileId, Group group, boolean emitJoinGroup, boolean showCreatedPopup, boolean openPlugins) {
        Intent intent = getIntent(context, profileId, group, emitJoinGroup, showCreatedPopup);
        // Stored after the flags are set, so this intent also replaces an existing group screen.
        intent.putExtra(OPEN_PLUGINS, openPlugins);
        return intent;
    }

    public static Intent getIntent(Context context, String profileId, Group group, boolean emitJoinGroup, boolean showCreatedPopup, DeepLinkData deepLinkData) {
        Intent intent = getIntent(context, profileId, group, emitJoinGroup, showCreatedPopup);
        intent.putExtra(KEY_DEEP_LINK_DATA, deepLinkData);
        return intent;
    }

    public static Intent getIntent(Context context, String profileId, Group group, ShareReceivedData shareReceivedData) {
        Intent intent = getIntent(context, profileId, group, false, false);
        // onCreate hands this to the chat fragment, which may be null when not sharing.
        intent.putExtra(SHARE_DATA_EXTRA, shareReceivedData);
        return intent;
    }

    public static Intent getIntentWithoutFlags(Context context, String profileId, Group group, boolean emitJoinGroup, boolean showCreatedPopup) {
        Intent intent = new Intent(context, GroupChatActivityNew.class);
        // The group is wrapped in a Bundle; onCreate sets that bundle's class loader before it
        // reads the parcel back.
        Bundle bundle = new Bundle();
        bundle.putParcelable(GROUP_DETAIL, group);
        intent.putExtra(GROUP_DETAIL_BUNDLE, bundle);
        intent.putExtra(ACTIVE_PROFILE_ID, profileId);
        intent.putExtra(EMIT_JOIN_GROUP, emitJoinGroup);
        intent.putExtra(SHOW_CREATED_POPUP, showCreatedPopup);
        return intent;
    }

    /** Home-screen shortcuts carry only ids; the group is read from SharedPref on opening. */
    public static Intent getIntentForShortcut(Context context, String profileId, String groupId) {
        Intent intent = new Intent(context, GroupChatActivityNew.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra(ACTIVE_PROFILE_ID, profileId);
        intent.putExtra(GROUP_DETAIL_ONLY_ID, groupId);
        // Like the other getIntent builders, this brings an existing group screen forward and
        // replaces it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent getIntentForChatNotification(Context context, String profileId, String groupId) {
        Intent intent = new Intent(context, GroupChatActivityNew.class);
        intent.putExtra(ACTIVE_PROFILE_ID, profileId);
        intent.putExtra(GROUP_DETAIL_ONLY_ID, groupId);
        // Unlike the shortcut intent, no CLEAR_TOP flag is added here.
        intent.putExtra(IS_FROM_NOTIFICATION_TRAY, true);
        // A distinct action keeps PendingIntents of different groups apart.
        intent.setAction(groupId);
        return intent;
    }

    // ------------------------------------------------------------------ group plugin list (G_PL)

    /** The cached plugin data ("data" of the plugin list reply), or null if it is not JSON. */
    @Nullable
    public static JSONObject parseGPLData(@Nullable String gplData) {
        // Null input and text that is not JSON both give null, and callers treat either as having
        // no plugin data.
        if (gplData == null) {
            return null;
        }
        try {
            // For example, "{}" gives an empty object, while "[]" or plain text throws and gives
            // null.
            return new JSONObject(gplData);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads data.plugins: [{_id, name, desc, thumb, scase, home, cat_name, catg, paid, sub,
     * pkgs: [{_id, name, desc, price, d_unit, d_base, lifetime}], promos: [..], ccdc_dis, c_url}].
     * Null when the data or the list is missing.
     */
    @Nullable
    public static ArrayList<GroupPlugin> parsePluginListJSON(String profileId, String groupId, String gplData) {
        // A malformed cache gives null here instead of throwing.
        JSONObject data = parseGPLData(gplData);
        if (data == null) {
            return null;
        }
        JSONArray plugins = data.optJSONArray("plugins");
        // A missing "plugins" array gives null, but an empty one gives an empty list.
        // addPluginTabs adds no tab in either case.
        if (plugins == null) {
            return null;
        }
        ArrayList<GroupPlugin> result = new ArrayList<>();
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject p = plugins.optJSONObject(i);
            // Entries that are not objects are skipped, so the result can be shorter than the
            // array.
            if (p == null) {
                continue;
            }
            JSONArray pkgs = p.optJSONArray("pkgs");
            // The array is sized from "pkgs", or 0 when absent, so two package objects give an
            // array of length 2 in JSON order.
            GroupPluginPackage[] packages = new GroupPluginPackage[pkgs == null ? 0 : pkgs.length()];
            for (int j = 0; j < packages.length; j++) {
                JSONObject k = pkgs.optJSONObject(j);
                // Missing fields become "", and a missing "lifetime" becomes false.
                packages[j] = new GroupPluginPackage(k.optString("_id"), k.optString("name"), k.optString("desc"),
                        k.optString("price"), k.optString("d_unit"), k.optString("d_base"), k.optBoolean("lifetime"));
            }
            JSONArray promos = p.optJSONArray("promos");
            // Each promo entry is read with optString, so non-string entries are turned into text.
            String[] promoUrls = new String[promos == null ? 0 : promos.length()];
            for (int j = 0; j < promoUrls.length; j++) {
                promoUrls[j] = promos.optString(j);
            }
            // thumb, scase, home and c_url default to null when absent, cat_name defaults to "",
            // and the flags default to false.
            GroupPlugin plugin = new GroupPlugin(p.optString("_id"), p.optString("name"), p.optString("desc"),
                    p.optString("thumb", null), p.optString("scase", null), p.optString("home", null),
                    p.optString("cat_name", ""), profileId, groupId, p.optBoolean("paid"), p.optBoolean("sub"),
                    packages, promoUrls, p.optBoolean("ccdc_dis"), p.optString("c_url", null));
            // A missing "catg" gives 0.
            plugin.setCatg(p.optInt("catg"));
            result.add(plugin);
        }
        return result;
    }

    // ------------------------------------------------------------------ activity

    @Override
    public void doSomethingBeforeInflatingLayout(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_group_chat_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the title, subtitle, pager or tab fields are used.
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The built-in title is hidden because the custom title views show the name.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();
        mProfileId = intent.getStringExtra(ACTIVE_PROFILE_ID);
        Bundle groupBundle = intent.getBundleExtra(GROUP_DETAIL_BUNDLE);
        if (groupBundle != null) {
            // Without Group's class loader set, the bundle from the intent cannot rebuild the
            // Group parcel.
            groupBundle.setClassLoader(Group.class.getClassLoader());
            mGroup = groupBundle.getParcelable(GROUP_DETAIL);
        }
        // The parcel takes priority, and the id is tried only when no group came in the bundle.
        if (mGroup == null && intent.getStringExtra(GROUP_DETAIL_ONLY_ID) != null) {
            mGroup = SharedPref.getSpecificGroup(this, mProfileId, intent.getStringExtra(GROUP_DETAIL_ONLY_ID));
        }
        Profile profile = SharedPref.getParsedProfileById(this, SharedPref.getAccountId(this), mProfileId);
        // The group may have been left or the profile removed since the shortcut or notification
        // was made.
        if (mGroup == null || profile == null) {
            finish();
            return;
        }

        titleTextView.setText(mGroup.getName());
        // Registered until onDestroy, so a rename made from the settings or member list opened on
        // top of this screen still reaches its title.
        EventBus.getDefault().register(this);
        // The subtitle is set only when members are known. For example, 3 members select the
        // plural form for 3.
        if (mGroup.getMembers() != null) {
            subtitleTextView.setText(getResources().getQuantityString(R.plurals.group_members_count,
                    mGroup.getMembers().size(), mGroup.getMembers().size()));
        }
        View.OnClickListener openMembers = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent members = new Intent(GroupChatActivityNew.this, MemberListActivity.class);
                members.putExtra(MemberListActivity.ACTIVE_PROFILE_ID, mProfileId);
                // The current mGroup is passed, so a rename received while on this screen reaches
                // the member list.
                members.putExtra(MemberListActivity.GROUP_DETAIL, mGroup);
                startActivity(members);
            }
        };
        titleTextView.setOnClickListener(openMembers);
        subtitleTextView.setOnClickListener(openMembers);

        ShareReceivedData shareData = intent.getParcelableExtra(SHARE_DATA_EXTRA);
        // The chat tab is added first, at index 0, which onBackPressed and the openPlugins jump
        // depend on.
        mTabs.add(GroupChatNewFragment.newInstance(profile, mGroup, intent.getBooleanExtra(SHOW_CREATED_POPUP, false), shareData));
        mTabTitles.add(getString(R.string.tab_chat));

        boolean openPlugins = intent.getBooleanExtra(OPEN_PLUGINS, false);
        if (openPlugins) {
            // Dropping the cache makes the lookup below find null and fetch a fresh list.
            SharedPref.removeGroupPluginCache(this, mProfileId, mGroup.getId());
        }
        // Plugin tabs are built only when the stored flag for this group enables them.
        if (SharedPref.getIsGroupPluginEnabled(this, mGroup.getId())) {
            String gpl = SharedPref.getGroupPluginCache(this, mProfileId, mGroup.getId());
            if (gpl == null) {
                // The list is fetched once in the background; its tabs show when it arrives.
                ServerInterface.silentGroupPluginCall(this, mProfileId, mGroup.getId(), new GenericMethodCallback() {
                    @Override
                    public void run(Object... objects) {
                        // A failed fetch is only logged, and the screen keeps just its chat tab.
                        Log.d(TAG, "Failed to load G_PL for the group screen");
                    }
                }, new GenericMethodCallback() {
                    @Override
                    public void run(Object... objects) {
                        // The callback may arrive off the main thread, so tab and pager changes
                        // are posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have closed before the list arrived.
                                if (isDestroyed()) {
                                    return;
                                }
                                // The list is read back from the cache the fetch fills, not from
                                // the callback arguments.
                                String fetched = SharedPref.getGroupPluginCache(GroupChatActivityNew.this, mProfileId, mGroup.getId());
                                addPluginTabs(parsePluginListJSON(mProfileId, mGroup.getId(), fetched), parseGPLData(fetched));
                                // This makes the pager pick up the larger tab count.
                                viewPager.getAdapter().notifyDataSetChanged();
                                // The limit is set to the tab count. For example, with 4 tabs the
                                // limit is 4, so no tab is destroyed when swiping between them.
                                viewPager.setOffscreenPageLimit(mTabs.size());
                                // The tab strip shows only when there is more than the chat tab.
                                tabLayout.setVisibility(mTabs.size() > 1 ? View.VISIBLE : View.GONE);
                                if (openPlugins && mTabs.size() > 1) {
                                    viewPager.setCurrentItem(1);
                                }
                            }
                        });
                    }
                });
            } else {
                // With a cache, the tabs are added before the adapter is set, so no refresh is
                // needed.
                addPluginTabs(parsePluginListJSON(mProfileId, mGroup.getId(), gpl), parseGPLData(gpl));
            }
        }

        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(mTabs.size());
        // The tab labels come from TabsAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(mTabs.size() > 1 ? View.VISIBLE : View.GONE);
        if (openPlugins && mTabs.size() > 1) {
            viewPager.setCurrentItem(1);
        }
        // After a recreation, such as a rotation, the popup is not fetched again.
        if (savedInstanceState == null) {
            showGroupPopup();
        }
    }

    /**
     * The group's popup, stored on joining as "popupId:frequency" (frequency 0 after "don't show
     * again"): read again from the server and shown over the screen.
     */
    private void showGroupPopup() {
        final String stored = SharedPref.getPopUpWindow(this, mGroup.getId());
        // A missing entry or a frequency of 0 means no popup. For example, "abc:0" stops here,
        // while "abc:2" goes on with the popup id "abc".
        if (stored == null || stored.endsWith(":0")) {
            return;
        }
        final String popupId = stored.substring(0, stored.indexOf(':'));
        // The popup is fetched each time instead of being cached, using the current access token.
        ServerInterface.doServerCall(this, Belravan.getServer().fetchPopUpWindowData(TokenSecurityUtility.getAccessToken(this),
                popupId, mGroup.getId(), mProfileId), new SimpleServerCallListener<PopUpResponse>(this) {
            @Override
            public void onSuccess(PopUpResponse data) {
                // The reply may arrive after the screen has started closing, or may carry no
                // popup.
                if (isFinishing() || data == null || data.getPopupData() == null) {
                    return;
                }
                final PopupFragment popup = PopupFragment.newInstance(data);
                popup.setListener(new PopupFragment.OnPopUpCardListener() {
                    @Override
                    public void onPopupCloseClick(PopUpResponse popUpResponse) {
                        // commitAllowingStateLoss keeps the removal from throwing if the state has
                        // already been saved.
                        getSupportFragmentManager().beginTransaction().remove(popup).commitAllowingStateLoss();
                    }

                    @Override
                    public void onPopupDontShowAgainClick(PopUpResponse popUpResponse) {
                        // Storing frequency 0 makes the ":0" check above skip this popup on later
                        // starts.
                        SharedPref.setPopUpWindow(GroupChatActivityNew.this, popupId, mGroup.getId(), 0);
                    }
                });
                // The popup is added over the whole content view, on top of the tabs.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, popup).commitAllowingStateLoss();
            }

            @Override
            public void onError(String message, String details) {
                // A missing or failed popup is only logged.
                Log.d(TAG, "No popup for the group: " + details);
            }

            @Override
            public void onTokenRefreshed() {
                // After a token refresh the whole method runs again, reading the stored entry and
                // the new token.
                showGroupPopup();
            }
        });
    }

    private void addPluginTabs(@Nullable ArrayList<GroupPlugin> plugins, JSONObject data) {
        // A null list adds nothing, and the screen keeps its current tabs.
        if (plugins == null) {
            return;
        }
        ArrayList<GroupPlugin> others = new ArrayList<>();
        for (GroupPlugin plugin : plugins) {
            // Matching ignores case, and a null category counts as "".
            String category = plugin.getCategoryName() == null ? "" : plugin.getCategoryName().toLowerCase();
            // Only "feed" must match exactly; the others only need to contain the word, checked in
            // this order. For example, "Video Lessons" becomes a video tab, while "Feeds" falls
            // through to the More list.
            if (category.equals("feed")) {
                // The feed tab is built from the profile and group, not from the plugin.
                mTabs.add(FeedListFragment.newInstance(mProfileId, mGroup.getId(), FeedListFragment.MODE_ALL_FEED));
            } else if (category.contains("video")) {
                mTabs.add(VideoHomeFragment.newInstance(plugin));
            } else if (category.contains("quiz")) {
                mTabs.add(QuizHomeFragment.newInstance(mProfileId, mGroup.getId(), plugin.getId(), plugin));
            } else if (category.contains("course")) {
                mTabs.add(courseTab(plugin.getId(), data));
            } else {
                others.add(plugin);
                // Skipping the title here keeps mTabTitles aligned with mTabs.
                continue;
            }
            mTabTitles.add(plugin.getName());
        }
        // All unmatched plugins share one More tab, added after the others.
        if (!others.isEmpty()) {
            MultiplePluginFragment fragment = new MultiplePluginFragment();
            Bundle args = new Bundle();
            args.putString(MultiplePluginFragment.PROFILE_ID, mProfileId);
            args.putString(MultiplePluginFragment.GROUP_ID, mGroup.getId());
            args.putParcelableArrayList(MultiplePluginFragment.GROUP_PLUGINS, others);
            fragment.setArguments(args);
            mTabs.add(fragment);
            mTabTitles.add(getString(R.string.tab_more_plugins));
        }
    }

    /**
     * A course plugin's tab: its courses from data.courses (plid, and sub when bought) with their
     * packages from data.coursepackages (course id -> packages).
     */
    private Fragment courseTab(String pluginId, JSONObject data) {
        ArrayList<Course> courses = new ArrayList<>();
        HashMap<String, Boolean> subscribed = new HashMap<>();
        HashMap<String, List<CoursePackage>> packages = new HashMap<>();
        // data.courses can hold courses of several plugins, so each one is filtered by "plid"
        // below. A missing array still gives a tab with no courses.
        JSONArray list = data.optJSONArray("courses");
        JSONObject coursePackages = data.optJSONObject("coursepackages");
        Gson gson = new Gson();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            if (c == null || !pluginId.equals(c.optString("plid"))) {
                continue;
            }
            // Gson maps the course object onto Course by its field names.
            Course course = gson.fromJson(c.toString(), Course.class);
            courses.add(course);
            if (c.optBoolean("sub")) {
                // Only bought courses get an entry; a missing key means not bought.
                subscribed.put(course.getId(), true);
            }
            JSONArray pkgs = coursePackages == null ? null : coursePackages.optJSONArray(course.getId());
            // Each listed course gets a package list, which is empty when data.coursepackages has
            // none for its id.
            packages.put(course.getId(), pkgs == null ? new ArrayList<CoursePackage>()
                    : gson.<ArrayList<CoursePackage>>fromJson(pkgs.toString(), new TypeToken<ArrayList<CoursePackage>>() {}.getType()));
        }
        return CourseSingleEntryFragment.newInstance(mProfileId, mGroup.getId(), courses, subscribed, packages, mGroup);
    }

    /**
     * Pages through mTabs by position. FragmentPagerAdapter calls getItem only when no fragment
     * for that position is already in the FragmentManager, so after recreation the restored
     * fragments are shown.
     */
    private class TabsAdapter extends FragmentPagerAdapter {
        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTabs.get(position);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles.get(position);
        }
    }

    @Nullable
    private <T extends Fragment> T findTab(Class<T> type) {
        // The search covers the fragments added to the FragmentManager, not mTabs, and returns the
        // first match. A tab the pager has not created yet is not found.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The quiz plugin tab, or null when the group has none. */
    @Nullable
    public QuizHomeFragment getQuizNavigationFragment() {
        return findTab(QuizHomeFragment.class);
    }

    /** The video plugin tab, or null when the group has none. */
    @Nullable
    public VideoHomeFragment getVideoHomeFragment() {
        return findTab(VideoHomeFragment.class);
    }

    @Override
    protected void onDestroy() {
        // The screen unregisters before super.onDestroy so no event arrives at a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** A rename pushed by the server: the new name is read from the stored groups. */
    public void onEventMainThread(GroupNameChangeEvent event) {
        // The name is read from the stored groups, not from the event.
        Group updated = SharedPref.getSpecificGroup(this, mProfileId, event.getGid());
        // Events for other groups, or for a group no longer stored, are ignored.
        if (event.getGid().equals(mGroup.getId()) && updated != null) {
            // mGroup is updated as well, so the member list, share and settings screens opened
            // later get the new name.
            mGroup.setName(updated.getName());
            titleTextView.setText(updated.getName());
        }
    }

    /** Reopens this screen with the intent it was started with. */
    public void reStartActivity() {
        // The same intent is reused, so every extra, including OPEN_PLUGINS, applies again.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Removes stored messages for the group. Only when at least one row was deleted is the fetch
     * flag reset, so earlier messages are loaded from the network again.
     */
    public void leaveGroupDataClear(String gId) {
        long v = GroupMessageContract.removeGroupMessages(MessageDbHelper.getInstance()
                .getMyWritableDataBase(), gId);
        // Zero deleted rows, for example when no messages were stored, is logged as an error, and
        // the fetch flag is left unchanged.
        if (v < 1) {
            Log.e(TAG, "Unable to delete the mData from database");
        } else {
            SharedPref.setFetchUpdate(this, gId, GroupMessageLoadAndSeenHandler.PREVIOUS_MESSAGE_NETWORK_FETCH_NOT_YET);
        }
    }

    /** Removes the media download records for the group. */
    public void mediaDataClear(String gId) {
        // Zero deleted rows is only logged.
        long v = MediaDownloadContract.removeMediaDatabase(MessageDbHelper.getInstance().getMyWritableDataBase(), gId);
        if (v < 1) {
            Log.e(TAG, "Unable to delete the mData from database");
        }
    }

    /** Share the group (everyone) and its settings (admins only). */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // mGroup is null only when onCreate stopped early, and then no menu is shown.
        if (mGroup == null) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_group_screen, menu);
        // The constant's equals is called, so a missing member type hides the settings item.
        menu.findItem(R.id.group_settings).setVisible(Belravan.GROUP_MEMBER_TYPE.ADMIN
                .equals(SharedPref.getGroupMemberType(this, mProfileId, mGroup.getId())));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.share_group) {
            GoogleAnalytics.trackShareGroup(this);
            Intent share = new Intent(this, ShareGroupActivity.class);
            // Share receives the group code, the profile and the whole group parcel.
            share.putExtra("GROUP_CODE", mGroup.getCode());
            share.putExtra(ACTIVE_PROFILE_ID, mProfileId);
            share.putExtra("group_extra", mGroup);
            startActivity(share);
            return true;
        }
        if (item.getItemId() == R.id.group_settings) {
            Intent settings = new Intent(this, GroupSettingsActivity.class);
            settings.putExtra(GroupSettingsActivity.KEY_PROFILE, mProfileId);
            settings.putExtra(GroupSettingsActivity.KEY_GROUP, mGroup);
            startActivity(settings);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from a plugin tab returns to the chat first.
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            // Back from any tab other than chat moves to tab 0 and leaves the screen open.
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }
}
