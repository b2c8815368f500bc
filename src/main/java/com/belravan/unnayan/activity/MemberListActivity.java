/*
 * Shows the member list of one group, passed in the launching intent together with the active
 * profile id, and lets an admin manage members and the group picture. Members are fetched from the
 * server nine at a time as the list is scrolled to its end. Each page is joined with the profiles
 * array of the same response and appended to MemberAdapter, and the same response refreshes the
 * group settings cached in SharedPref. Admin actions send one PUT each and reload the list from
 * the first page on success. A new picture goes through pick, crop, JPEG compression, an
 * upload-token request, a PUT of the file and an acknowledgement, with mNewGroupImageTempLocal
 * carrying the file path between the steps.
 */
package com.belravan.unnayan.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.adapter.MemberAdapter;
import com.belravan.unnayan.adapter.PictureUtils;
import com.belravan.unnayan.analytics.GoogleAnalytics;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.eventbus.GroupNameChangeEvent;
import com.belravan.unnayan.eventbus.GroupPermissionChangeEvent;
import com.belravan.unnayan.eventbus.GroupPicChangeEvent;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.ErrorConstants;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.Member;
import com.belravan.unnayan.model.PaidGroupSubscriptionManager;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.SHA512Helper;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPermissionCallback so that PermissionHelper can report the storage permission
 * outcome through the onPermission methods at the end of the class. Those methods set the flag
 * that selectImage checks before it opens the picker dialog.
 */
public class MemberListActivity extends BaseActivity implements OnPermissionCallback {

    @BindView(R.id.contactRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.bgheader)
    ImageView mToolbarImage;
    /**
     * Centered spinner, shown only while nothing has been loaded yet. bottomProgressFrameLayout
     * below it is the spinner under the list that shows while a later page is requested.
     */
    @BindView(R.id.centerProgress)
    FrameLayout middleProgressFrameLayout;
    @BindView(R.id.progress)
    FrameLayout bottomProgressFrameLayout;
    /**
     * Page size, sent as the ipp query parameter. The token-expiry retry and refreshItems use this
     * constant directly rather than the items_per_page argument of fetchMembersOfGroup.
     */
    private final Integer ITEMS_PER_PAGE = 9;
    private boolean isHideToolbarView = false;

    @BindView(R.id.appBarLayout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.memberListToolbar)
    Toolbar mMemberListToolbar;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * Role of the active profile in this group, read once from SharedPref in onCreate. It is
     * compared with Belravan.GROUP_MEMBER_TYPE.ADMIN to enable the header click and the edit menu.
     * Later SharedPref writes from fetch responses do not update this field, so both features keep
     * the role seen at creation.
     */
    int mCurrentMemberType;
    MemberAdapter mMemberAdapter;
    private Menu menu;
    /**
     * One AlertDialog shared by getAlertDialog and onPermissionReallyDeclined. It is created
     * lazily with its title only, and each caller overwrites its message and positive button
     * before showing it.
     */
    private AlertDialog mBuilder;
    public static final String TAG = MemberListActivity.class.getSimpleName();
    /**
     * Intent extra keys. ACTIVE_PROFILE_ID and GROUP_DETAIL are read in onCreate, and all three
     * keys are passed on to UpdateGroupNameActivity from the toolbar menu.
     */
    public static final String MEMBER_TYPE = "member_type";
    public static final String GROUP_DETAIL = "group_detail";
    public static final String ACTIVE_PROFILE_ID = "active_profile_id";
    /**
     * Request code for the gallery pick. onActivityResult answers it by starting the crop, and the
     * crop in turn reports back under Crop.REQUEST_CROP.
     */
    public static int REQUEST_IMAGE_FILE = 1;
    public static int REQUEST_CAMERA;
    /**
     * Absolute path of the picture in progress. It is set to the temp file when picking, replaced
     * by the crop output path, then by the path of the compressed temp file. The token, upload and
     * acknowledgement steps all read it. It is saved across recreation under the key filename.
     */
    String mNewGroupImageTempLocal;
    private Drawable drawable;
    Bitmap bitmap;
    Bitmap bm;
    /**
     * popupWindow and view are built by ImageShow. The flag field decides whether ImageShow
     * creates a new PopupWindow or reuses the one it already has.
     */
    private PopupWindow popupWindow;
    private View view;
    private Group mActiveGroup;
    private String mActiveProfileId;
    private boolean animationFlag = true;
    /**
     * Offset of the next page. It is the number of member entries received so far, counted from
     * the raw members array, so entries skipped for lack of a matching profile still count.
     */
    private Integer mCurrentLoadPointer = 0;
    /**
     * Total member count from data.total of the last response. Paging stops once
     * mCurrentLoadPointer reaches it. Example: with a total of 20, pages of 9, 9 and 2 bring the
     * pointer to 20, and no further request is made.
     */
    private Integer mCurrentMemberCount = 0;
    /**
     * True from the moment a member request is sent until its result is handled. It stops the
     * scroll listener from sending a second request for the same page while the first is still in
     * flight.
     */
    private boolean mIsLoadingMembers = false;
    private boolean flag = true;
    /**
     * Default EventBus instance. The activity is registered only between onStart and onStop, so
     * the three onEvent handlers fire only while it is started.
     */
    private EventBus mEventBus = EventBus.getDefault();
    /**
     * Whether storage access is available. It is set true in onCreate below Android M, or once
     * PermissionHelper reports the permission as granted or pre-granted. selectImage returns early
     * while it is false.
     */
    private boolean mStoragePermissionForMarshmellow = false;
    private String description;
    /**
     * Server-side file name from the upload-token response. The same value is also passed on
     * directly as file_name to the upload and acknowledgement steps.
     */
    private String resFileName;
    private PermissionHelper permissionHelper;
    /**
     * Requested through PermissionHelper every time selectImage runs.
     */
    private String[] mRequiredPermission = {"android.permission.WRITE_EXTERNAL_STORAGE"};


    /**
     * Reads the profile id and group from the intent, sets up the toolbars and the list, and
     * starts the first page fetch. The intent must carry GROUP_DETAIL, because mActiveGroup is
     * dereferenced right away to look up the member type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int width = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(width, 210, 0, 0);

        //restore the path of the temporary group picture after recreation
        if (savedInstanceState != null) {
            mNewGroupImageTempLocal = savedInstanceState.getString("filename");
        }

        // Binds every @BindView field. It must come before any use of the view fields below, which
        // starts with the toolbar title on the next line.
        ButterKnife.bind(this);

        mMemberListToolbar.setTitle(getString(R.string.member_list_activity_toolbar_title));

        mMemberListToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        mMemberListToolbar.showOverflowMenu();

        Intent intent = getIntent();
        // PermissionHelper takes this activity both as its context and as the OnPermissionCallback
        // that receives the result.
        permissionHelper = PermissionHelper.getInstance(this);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            //Permission will be there by default if the marshmellow is not there
            mStoragePermissionForMarshmellow = true;
        }
        mActiveProfileId = intent.getStringExtra(ACTIVE_PROFILE_ID);
        mActiveGroup = intent.getParcelableExtra(GROUP_DETAIL);
        // Cached role, looked up by profile id and group id. It decides the admin-only header
        // click below and is handed to MemberAdapter.
        mCurrentMemberType = SharedPref.getGroupMemberType(this, mActiveProfileId, mActiveGroup.getId());

        mCollapsingToolbarLayout.setTitle(mActiveGroup.getName());
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.colorWhite));
        mCollapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.colorWhite));
        mCollapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.toolbarBackgroundColor));
        mCollapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.toolbarBackgroundColor));
        // Shows the locally saved picture right away, before any network call; a fetch response
        // may later replace the stored URL.
        renderGroupPic();


        // Stored description for the group. It is passed to the adapter and to
        // UpdateGroupNameActivity, and it is replaced when a member list response carries a
        // different one.
        description = SharedPref.getGroupDescription(this, mActiveGroup.getId());
        //admins can change the group picture by tapping the header
        if (mCurrentMemberType == Belravan.GROUP_MEMBER_TYPE.ADMIN) {


            mAppBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the picture chooser through ImageShow. This listener exists only when
                    // the viewer was an admin at creation.
                    ImageShow();

                }
            });
        }

        //Set toolbar
        setSupportActionBar(mMemberListToolbar);
        // setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
        // FLAG_TRANSLUCENT_STATUS is cleared, which is why both flags are changed first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mMemberListToolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp));
        // Clears any earlier navigation listener, then installs one that routes the back arrow
        // through onBackPressed, which opens the group chat screen.
        mMemberListToolbar.setNavigationOnClickListener(null);
        mMemberListToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The adapter starts with an empty list; pages are appended later by onItemsLoadComplete.
        // It also receives the viewer's profile id, role, group id, description and group.
        mMemberAdapter = new MemberAdapter(this, mActiveProfileId, mCurrentMemberType, mActiveGroup.getId(), new ArrayList<Member>(), description, mActiveGroup);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mMemberAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The cast holds because a LinearLayoutManager was set on the adapter's RecyclerView just
        // above.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        // One-element array so the anonymous listener can write to it. It holds the position of
        // the last fully visible row.
        final int scroll_position[] = new int[]{0};
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Bottom test, by example: with 9 rows, getItemCount() - 1 is 8, so the branch
                // runs once row 8 is fully visible. Paging then continues while
                // mCurrentLoadPointer < mCurrentMemberCount. For example, pointer 9 with total 20
                // sends a fetch with start 9.
                scroll_position[0] = layoutManager.findLastCompletelyVisibleItemPosition();
                int firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (scroll_position[0] >= mMemberAdapter.getItemCount() - 1) {
                    // reached the bottom, load the next page if there is one
                    if (mCurrentLoadPointer < mCurrentMemberCount) {
                        bottomProgressFrameLayout.setVisibility(View.VISIBLE);
                        // The bottom spinner is shown on every scroll event at the end of the
                        // list, but only one request goes out while mIsLoadingMembers is true.
                        if (!mIsLoadingMembers) {
                            fetchMembersOfGroup(mActiveGroup.getId(), mActiveProfileId, mCurrentLoadPointer, ITEMS_PER_PAGE, false);
                        }
                    } else {
                        bottomProgressFrameLayout.setVisibility(View.GONE);
                    }
                } else if (scroll_position[0] < mMemberAdapter.getItemCount() - 1) {
                    // Hides the bottom spinner as soon as the last row is no longer fully visible,
                    // even while a request may still be running.
                    bottomProgressFrameLayout.setVisibility(View.GONE);
                }
            }
        });

        // Background plugin call for this group. Both callbacks are empty, so its result has no
        // effect on this screen.
        ServerInterface.silentGroupPluginCall(this, mActiveProfileId, mActiveGroup.getId(), new GenericMethodCallback() {
                    @Override
                    public void run(Object... params) {

                    }
                }, new

                        GenericMethodCallback() {
                            @Override
                            public void run(Object... params) {

                            }
                        }

        );

        // First page: the start is mCurrentLoadPointer, which is still 0 here, and it is not a
        // refresh, so the results are appended to the empty adapter.
        fetchMembersOfGroup(mActiveGroup.getId(),        //group id
                mActiveProfileId, // profile id
                mCurrentLoadPointer,    // Starting load pointer
                ITEMS_PER_PAGE,         // items per page

                false            // is refresh
        );

        // Attaches the menu item click listener; the menu items themselves come from
        // onCreateOptionsMenu.
        setToolbar();
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_member_list;
    }

    @Override
    public void onNoPermissionNeeded() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Loads the locally stored picture URL for the group with Glide into the header image. The
     * same placeholder drawable shows while loading and when the load fails.
     */
    private void renderGroupPic() {
        String groupPicURL = SharedPref.getGroupPictureUrl(this, mActiveGroup.getId());
        GlideApp.with(this)
                .load(groupPicURL)
                .placeholder(R.drawable.ic_empty_group_rect)
                .centerInside()
                .error(R.drawable.ic_empty_group_rect)
                .into(mToolbarImage);
    }

    /**
     * Acts only on events for this group. greenrobot EventBus delivers onEvent methods on the
     * posting thread, so the redraw is posted to the UI thread. The picture is reloaded from the
     * URL in SharedPref, not from the event.
     */
    public void onEvent(final GroupPicChangeEvent event) {
        if (event.getGid().equals(mActiveGroup.getId())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAppBarLayout.invalidate();

                    renderGroupPic();
                }
            });
        }
    }

    /**
     * Looks up the renamed group in SharedPref on the posting thread and updates the collapsing
     * title on the UI thread. Nothing happens if the group is not found. mActiveGroup keeps its
     * old name, which the edit menu still passes as the title.
     */
    public void onEvent(final GroupNameChangeEvent event) {
        if (event.getGid().equals(mActiveGroup.getId())) {
            final Group updated_group = SharedPref.getSpecificGroup(this, mActiveProfileId, event.getGid());
            if (updated_group != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCollapsingToolbarLayout.setTitle(updated_group.getName());
                        mAppBarLayout.invalidate();

                    }
                });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events reach this activity only while it is
        // started.
        mEventBus.register(this);
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop, so no handler runs once the stop has begun.
        mEventBus.unregister(this);
        super.onStop();
    }

    /**
     * Requests one page of members with a GET and handles the reply on OkHttp's callback thread,
     * posting UI work with runOnUiThread. start is the offset and items_per_page the page size.
     * is_refresh resets the pointer and clears the adapter so that the page replaces the list. On
     * success the page is merged and group settings synced; subscription codes open the showcase;
     * a banned code closes the screen; token expiry repeats the call with a new token; anything
     * else shows a retry snackbar.
     */
    private void fetchMembersOfGroup(final String gid, final String pid, final Integer start, final Integer items_per_page, final Boolean is_refresh) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // When offline it shows a snackbar and returns before setting mIsLoadingMembers, so a
        // later scroll can try again.
        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar(MemberListActivity.this, "No Connection!");
            return;
        }

        mIsLoadingMembers = true;

        // The centered spinner shows only when nothing has loaded yet. A refresh keeps the old
        // pointer until its response arrives, so a refresh after the first page shows no centered
        // spinner.
        if (mCurrentLoadPointer == 0) {
            middleProgressFrameLayout.setVisibility(View.VISIBLE);

        }


        // A new client is built for every call. Timeouts are in seconds taken from integer
        // resources, and the read and write timeouts both use http_timeout_read.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        final String protocol = getString(R.string.API_SERVER_PROTOCOL);
        final String host = getString(R.string.API_SERVER_HOST);
        final String port = getString(R.string.API_HOST_PORT);
        final String apiVersion = getString(R.string.API_VERSION);
        final String endpoint = getString(R.string.GROUPMEMBER_LIST_V16);

        // Each request carries the access token from TokenSecurityUtility and ah, the SHA512Helper
        // hash of the stored account id.
        String aid = SharedPref.getAccountId(getApplicationContext());
        String ah = SHA512Helper.sha512Generator(aid);
        // Example query: start=9 and ipp=9 ask for at most nine entries beginning at offset 9, the
        // second page.
        String get_group_member_url = String.format("%s://%s:%s%s?p_id=%s&g_id=%s&tokn=%s&start=%s&ipp=%s&ah=%s", protocol, host, port, endpoint, pid, gid, TokenSecurityUtility.getAccessToken(getApplicationContext()), start.toString(), items_per_page.toString(), ah);
        Request request = new Request.Builder()
                .url(get_group_member_url)
                .build();

        // enqueue returns at once; both callbacks below run on an OkHttp worker thread, not the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(TAG, "exception", e);
                // On a network failure it clears the loading flag, so the next bottom scroll
                // retries the same offset, and shows a snackbar.
                mIsLoadingMembers = false;
                MemberListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Belravan.showErrorSnackBar(MemberListActivity.this, "Failed to load! Try again!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once. It is kept as a string because several branches
                // below parse it.
                final String responseString = response.body().string();
                response.body().close();
                CustomLog.getInstance().d(TAG, " Plugin response:" + responseString);
                // isSuccessful covers any 2xx status, and the code must also equal
                // HTTPStatusCodes.SUCCESS for the page to be parsed.
                if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                    try {
                        JSONObject group_object = new JSONObject(responseString);
                        // total, members and profiles must all be present under data; any of them
                        // being absent throws and lands in the outer catch.
                        Integer total = group_object.getJSONObject("data").getInt("total");
                        JSONArray members_jsonarray = group_object.getJSONObject("data").getJSONArray("members");
                        JSONArray profiles_jsonarray = group_object.getJSONObject("data").getJSONArray("profiles");
                        // Profiles are indexed by _id so that each member entry, keyed by pid, can
                        // be joined to its profile in the next loop. A duplicate _id keeps the
                        // later profile.
                        ArrayMap<String, Profile> map = new ArrayMap<>();
                        for (int i = 0; i < profiles_jsonarray.length(); i++) {
                            JSONObject profile_object = profiles_jsonarray.getJSONObject(i);
                            String p_id = profile_object.getString("_id");
                            String a_id = profile_object.getString("aid");
                            String p_name = profile_object.getString("nam");
                            String childName = profile_object.getString("cnam");
                            Integer p_role = profile_object.getInt("role");
                            String p_pic = profile_object.getString("ppic");
                            Profile profile = new Profile(p_id, p_name, p_role, p_pic);
                            profile.setChildName(childName);
                            map.put(p_id, profile);
                            // optString with a null fallback returns null when the key m is
                            // absent, so a phone number is set only when the response provides
                            // one.
                            if (profile_object.optString("m", null) != null) {
                                profile.setPhoneNumber(profile_object.optString("m", null));
                            }
                        }
                        ArrayList<Member> new_members = new ArrayList<Member>();
                        // Member entries whose pid has no profile in this response are skipped.
                        // They still count toward the pointer update below.
                        for (int i = 0; i < members_jsonarray.length(); i++) {
                            JSONObject member_object = members_jsonarray.getJSONObject(i);
                            String p_id = member_object.getString("pid");
                            // The value is discarded. The read only makes an entry without gid
                            // throw and fail the whole page.
                            member_object.getString("gid");
                            Integer g_type = member_object.getInt("type");
                            if (map.containsKey(p_id)) {
                                Profile profile = map.get(p_id);

                                String name = profile.getProfileName();
                                // The viewer's own row is labelled You, and the type from this
                                // entry is stored in SharedPref as the viewer's role in the group.
                                if (p_id.contentEquals(mActiveProfileId)) {
                                    name = "You";
                                    SharedPref.setGroupMemberType(getApplicationContext(), p_id, mActiveGroup.getId(), g_type);
                                }
                                // The second argument is empty and the avatar resource is the same
                                // for every row; the picture URL itself comes from the profile.
                                Member member = new Member(name, "", R.drawable.avatar_profile, g_type, p_id, profile.getPic());
                                member.setProfileType(profile.getRoleType());
                                member.setSecondaryName(profile.getChildName());
                                // The phone number is copied only when it is non-empty.
                                if (!profile.getPhoneNumber().isEmpty()) {
                                    member.setPhoneNumber(profile.getPhoneNumber());
                                }
                                new_members.add(member);
                            }
                        }
                        // Example: a refresh while the pointer is 18 resets it to 0, and nine
                        // entries then make it 9. A normal page at pointer 9 with nine entries
                        // makes it 18.
                        if (is_refresh) {
                            mCurrentLoadPointer = 0;
                        }

                        mCurrentLoadPointer += members_jsonarray.length();
                        mCurrentMemberCount = total;
                        // The total from every response overwrites the stored member count for the
                        // group.
                        SharedPref.setGroupMembersCount(MemberListActivity.this, mActiveGroup.getId(), total);

                        // Nested try: a malformed or incomplete group block is only logged, and
                        // the member page still reaches the adapter below.
                        try {
                            if (group_object.getJSONObject("data").has("group")) {
                                JSONObject group = group_object.getJSONObject("data").getJSONObject("group");
                                Log.d("visiData", "onResponse: " + group.toString(1));
                                String g_id = group.getString("_id");
                                String server_group_picurl = group.getString("gpic");
                                Boolean server_group_type = group.getBoolean("gtyp");
                                // mtyp sits directly under data, beside group, not inside it.
                                Integer server_member_type = group_object.getJSONObject("data").getInt("mtyp");
                                Boolean server_plugin_state = group.getBoolean("plgn");
                                String server_description = group.optString("desc");

                                Boolean local_plugin_state = SharedPref.getIsGroupPluginEnabled(MemberListActivity.this, g_id);
                                Boolean local_group_type = SharedPref.getGroupType(MemberListActivity.this, pid, g_id);
                                String local_group_picurl = SharedPref.getGroupPictureUrl(MemberListActivity.this, g_id);
                                Integer local_member_type = SharedPref.getGroupMemberType(MemberListActivity.this, pid, g_id);
                                String local_description = SharedPref.getGroupDescription(MemberListActivity.this, g_id);
                                // Each setting is written to SharedPref only when the stored value
                                // differs from the server value.
                                if (local_group_type != server_group_type) {
                                    SharedPref.setGroupType(MemberListActivity.this, pid, gid, server_group_type);
                                }
                                if (!local_group_picurl.contentEquals(server_group_picurl)) {
                                    SharedPref.setGroupPictureUrl(MemberListActivity.this, gid, server_group_picurl);
                                }
                                if (local_member_type != server_member_type) {
                                    SharedPref.setGroupMemberType(MemberListActivity.this, pid, g_id, server_member_type);
                                }
                                CustomLog.getInstance().d(TAG, " Local plugin state= [" + local_plugin_state + "], server plugin state=[" + server_plugin_state + "]");
                                if (local_plugin_state != server_plugin_state) {
                                    SharedPref.setIsGroupPluginEnabled(MemberListActivity.this, g_id, server_plugin_state);
                                }
                                // The description is also pushed to the adapter, not only to
                                // SharedPref.
                                if (!local_description.equals(server_description)) {
                                    SharedPref.setGroupDescription(MemberListActivity.this, g_id, server_description);
                                    mMemberAdapter.setDescription(server_description);
                                }
                            }
                        } catch (JSONException e) {
                            CustomLog.getInstance().d(TAG, " Plugin response:" + group_object.toString());
                            CustomLog.getInstance().d(TAG, e.getMessage());
                        }

                        // Adapter changes are made on the UI thread. onItemsLoadComplete clears
                        // the loading flag and the bottom spinner, and this runnable also hides
                        // the centered spinner.
                        MemberListActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                onItemsLoadComplete(new_members.toArray(new Member[new_members.size()]), is_refresh);
                                middleProgressFrameLayout.setVisibility(View.GONE);
                                mMemberAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (JSONException e) {
                        // Any absent field in data, in a profile or in a member entry fails the
                        // whole page. The flag is cleared and a retry snackbar shown, and the
                        // pointer stays unchanged so the same offset is requested again.
                        CustomLog.getInstance().e(TAG, "Plugin exception", e);
                        mIsLoadingMembers = false;
                        MemberListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                middleProgressFrameLayout.setVisibility(View.GONE);
                                Belravan.showErrorSnackBar(MemberListActivity.this, "Failed to load! Try again!");
                            }
                        });
                    }
                } else if (response.code() == HTTPStatusCodes.PAID_GROUP_SUBSCRIPTION_REQUIRED) {
                    // It records NOT_YET_SUBSCRIBED with the stored showcase URL, then shows a
                    // popup whose callback opens PaidGroupShowcaseView for this group and finishes
                    // this screen.
                    final String showcaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(MemberListActivity.this, mActiveProfileId, mActiveGroup.getId());
                    PaidGroupSubscriptionManager.setCurrentSubscription(MemberListActivity.this, mActiveProfileId, mActiveGroup.getId(), showcaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Belravan.showGroupSubscriptionRequiredPopup(MemberListActivity.this, new GenericMethodCallback() {
                                @Override
                                public void run(Object... params) {
                                    Intent showcaseIntent = new Intent(MemberListActivity.this, PaidGroupShowcaseView.class);
                                    showcaseIntent.putExtra("profile_id", mActiveProfileId);
                                    showcaseIntent.putExtra("group_id", mActiveGroup.getId());
                                    showcaseIntent.putExtra("group_name", mActiveGroup.getName());
                                    showcaseIntent.putExtra("showcase_url", showcaseUrl);
                                    startActivity(showcaseIntent);
                                    MemberListActivity.this.finish();
                                }
                            });
                        }
                    });
                } else if (response.code() == HTTPStatusCodes.PAID_GROUP_SUBSCRIPTION_EXPIRED) {
                    // Same flow for an expired subscription, except that it records EXPIRED and
                    // uses the popup for expired subscriptions.
                    final String showcaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(MemberListActivity.this, mActiveProfileId, mActiveGroup.getId());
                    PaidGroupSubscriptionManager.setCurrentSubscription(MemberListActivity.this, mActiveProfileId, mActiveGroup.getId(), showcaseUrl, PaidGroupSubscriptionManager.EXPIRED);
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Belravan.showGroupSubscriptionExpiredPopup(MemberListActivity.this, new GenericMethodCallback() {
                                @Override
                                public void run(Object... params) {
                                    Intent showcaseIntent = new Intent(MemberListActivity.this, PaidGroupShowcaseView.class);
                                    showcaseIntent.putExtra("profile_id", mActiveProfileId);
                                    showcaseIntent.putExtra("group_id", mActiveGroup.getId());
                                    showcaseIntent.putExtra("group_name", mActiveGroup.getName());
                                    showcaseIntent.putExtra("showcase_url", showcaseUrl);
                                    startActivity(showcaseIntent);
                                    MemberListActivity.this.finish();
                                }
                            });
                        }
                    });
                } else {
                    // For other statuses the body's code field is checked first, so a banned code
                    // takes precedence over the HTTP status. If the body is not JSON, the catch
                    // below shows the generic failure, even for a token-expiry status.
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.optInt("code", 0) == ErrorConstants.USER_IS_BANNED_IN_THE_GROUP) {
                            MemberListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The screen closes only through the Ok button callback of
                                    // this dialog.
                                    new MaterialDialog.Builder(MemberListActivity.this)
                                            .title("Banned")
                                            .content("You cannot see the member list because you have been banned from this group!")
                                            .positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    MemberListActivity.this.finish();
                                                }
                                            })
                                            .show();
                                }
                            });
                        } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                            // Fetches a fresh token and then repeats this call with the same start
                            // and is_refresh. The repeated request reads the token from
                            // TokenSecurityUtility again when it builds its URL.
                            GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                                @Override
                                public void run() {
                                    fetchMembersOfGroup(                        //Fetch the members of a particular group based on the parameters
                                            mActiveGroup.getId(),        //group id
                                            mActiveProfileId, // profile id
                                            start,    // Starting load pointer
                                            ITEMS_PER_PAGE,         // items per page
                                            is_refresh            // is refresh
                                    );
                                }
                            }, MemberListActivity.this);
                        } else {
                            // Any other JSON error body clears the loading flag and hides the
                            // centered spinner before showing the snackbar.
                            Log.e(TAG, "Query to the server wasn't successful" + responseString);
                            mIsLoadingMembers = false;
                            MemberListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    middleProgressFrameLayout.setVisibility(View.GONE);
                                    Belravan.showErrorSnackBar(MemberListActivity.this, "Failed to load! Try again!");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // The same cleanup applies when the error body is not valid JSON.
                        Log.e(TAG, "Query to the server wasn't successful" + responseString);
                        mIsLoadingMembers = false;
                        MemberListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                middleProgressFrameLayout.setVisibility(View.GONE);
                                Belravan.showErrorSnackBar(MemberListActivity.this, "Failed to load! Try again!");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reloads from offset 0 as a refresh. The pointer is reset and the adapter cleared only when
     * the response arrives, so the old rows stay visible until then. It runs after each successful
     * admin action and on a matching permission change event.
     */
    void refreshItems() {
        // Load items
        fetchMembersOfGroup(mActiveGroup.getId(),        //group id
                mActiveProfileId, // profile id
                0,    // Starting load pointer
                ITEMS_PER_PAGE,         // items per page
                true            // is refresh
        );
    }

    /**
     * Runs on the UI thread. For a refresh the adapter is cleared before the new members are
     * added, so only the new page remains; otherwise the members are appended to the existing
     * rows.
     */
    void onItemsLoadComplete(Member[] newMembers, Boolean isRefresh) {
        // Update adapter and notify data set changed
        mIsLoadingMembers = false;
        bottomProgressFrameLayout.setVisibility(View.GONE);
        if (isRefresh) {
            mMemberAdapter.clearAdapter();
        }
        mMemberAdapter.addNewMembers(newMembers);
        mMemberAdapter.notifyDataSetChanged();
    }

    //code for deleting the pic if it exists
    private boolean deleteIfExists() {
        // Deletes the temporary picture file that Belravan.getTemporaryGroupPicFile gives for this
        // group. It returns true when the file was absent or was deleted, and false when the
        // deletion failed; no caller in this class reads the result.
        File tmpfile = Belravan.getTemporaryGroupPicFile(MemberListActivity.this, mActiveGroup.getId());
        if (tmpfile.exists()) {
            return tmpfile.delete();
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key written here matches the one read in onCreate, so the path survives if the
        // activity is recreated while the picker or cropper is open.
        super.onSaveInstanceState(outState);
        //keep the path of the temporary group picture
        outState.putString("filename", mNewGroupImageTempLocal);
    }

    //code for selecting image
    private void selectImage() {
        // Asks PermissionHelper for storage access on every call, with the outcome arriving
        // through the OnPermissionCallback methods. The picker dialog is built only if
        // mStoragePermissionForMarshmellow is already true when request returns.
        permissionHelper.setForceAccepting(false).request(mRequiredPermission);
        if (!mStoragePermissionForMarshmellow) {
            return;
        }


        // The click handlers match menu entries by their text, so a label change must be made both
        // in these arrays and in the equals checks.
        final CharSequence[] items_with_grouppic = {"Choose from Library", "Remove picture", "Cancel"};
        final CharSequence[] items_without_grouppic = {"Choose from Library", "Cancel"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MemberListActivity.this);
        builder.setTitle("Add Photo!");


        // Remove picture is offered only when a non-empty picture URL is stored. A successful
        // removal stores an empty string, so the next dialog leaves the option out.
        String pic_url = SharedPref.getGroupPictureUrl(MemberListActivity.this, mActiveGroup.getId());
        if (pic_url != null && !pic_url.isEmpty()) {
            builder.setItems(items_with_grouppic, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items_with_grouppic[item].equals("Choose from Library")) {
                        File tmpfile = Belravan.getTemporaryGroupPicFile(MemberListActivity.this, mActiveGroup.getId());
                        // The path is stored before the picker starts, so it is already set when
                        // onSaveInstanceState or onActivityResult runs.
                        mNewGroupImageTempLocal = tmpfile.getAbsolutePath(); //storing the path
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        // These extras ask the picker to write a square JPEG of
                        // profile_pic_capture_size to the temp file; the returned image is cropped
                        // through beginCrop afterwards in any case.
                        i.setType("image/jpg");
                        i.putExtra("outputX", getResources().getInteger(R.integer.profile_pic_capture_size));//Get it from xml //sets width
                        i.putExtra("outputY", getResources().getInteger(R.integer.profile_pic_capture_size));//Get it from xml //sets height
                        i.putExtra("aspectX", 1);
                        i.putExtra("aspectY", 1);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpfile));
                        i.putExtra("outputFormat",
                                Bitmap.CompressFormat.JPEG.toString());//Sets output format as jpeg
                        // The pick result comes back to onActivityResult under REQUEST_IMAGE_FILE.
                        startActivityForResult(i, REQUEST_IMAGE_FILE);


                    } else if (items_with_grouppic[item].equals("Remove picture")) {
                        dialog.dismiss();
                        // Removal starts immediately, with no confirmation step.
                        removeGroupPicFromServer();
                    } else if (items_with_grouppic[item].equals("Cancel")) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss(); //Simply don't do anything
                    }
                }
            });
        } else {
            // Same pick flow as above, without the remove option.
            builder.setItems(items_without_grouppic, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items_without_grouppic[item].equals("Choose from Library")) {
                        //Create the file which should have photo later
                        File tmpfile = Belravan.getTemporaryGroupPicFile(MemberListActivity.this, mActiveGroup.getId());
                        mNewGroupImageTempLocal = tmpfile.getAbsolutePath(); //storing the path
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        i.setType("image/jpg");
                        i.putExtra("outputX", getResources().getInteger(R.integer.profile_pic_capture_size));//Get it from xml //sets width
                        i.putExtra("outputY", getResources().getInteger(R.integer.profile_pic_capture_size));//Get it from xml //sets height
                        i.putExtra("aspectX", 1);
                        i.putExtra("aspectY", 1);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpfile));
                        i.putExtra("outputFormat",
                                Bitmap.CompressFormat.JPEG.toString());//Sets output format as jpeg
                        startActivityForResult(i, REQUEST_IMAGE_FILE);
                    } else if (items_without_grouppic[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
        }
        builder.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void ImageShow() {

        // Opens the chooser first. The popup work below does not depend on what the user picks
        // there.
        selectImage();

        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup view takes the app bar background, but only from Jelly Bean on, where
        // View.setBackground exists.
        view = layoutInflater.inflate(R.layout.dialogpicshow, null, false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(mAppBarLayout.getBackground());
        }
        // flag starts true, so the first call creates the PopupWindow, 800 pixels tall, and clears
        // the flag. Later calls reuse that window until a dismissal below sets the flag again.
        if (flag == true) {
            popupWindow = new PopupWindow(
                    view,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    800);
            popupWindow.setOutsideTouchable(true);
            flag = false;
        }
        // The nameEdit image in the popup layout reopens the chooser when tapped.
        ImageView imageView = (ImageView) view.findViewById(R.id.nameEdit);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        // If the popup is showing, this call dismisses it and lets the next call build a new
        // window.
        if (popupWindow.isShowing()) {

            popupWindow.dismiss();
            flag = true;
        }
    }

    /**
     * Asks the server to drop the group picture with a PUT whose JSON body has p_id, g_id, tokn
     * and ah. On success the stored URL becomes an empty string and the header falls back to the
     * placeholder. On token expiry the whole method runs again with a new token.
     */
    private void removeGroupPicFromServer() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.no_internet_found_longer));
            // When offline it also deletes the temporary picture file before returning.
            deleteIfExists();
            return;
        }
        final MaterialDialog dialog = showGroupPicRemovingNotification();

        //post data to server
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String apiVersion = getString(R.string.API_VERSION);
        String endpoint = getString(R.string.GROUPPIC_REMOVE);
        String pid = mActiveProfileId;
        String gid = mActiveGroup.getId();

        final String aid = SharedPref.getAccountId(getApplicationContext());
        String ah = SHA512Helper.sha512Generator(aid);
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String url = String.format("%s://%s:%s%s", protocol, host, port, endpoint);

        // The body is a JSON object of four string fields built with String.format.
        RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}", pid, gid, tokn, ah));
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                MemberListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_remove_processing));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is closed without being read, because none of the branches below uses
                // it.
                response.body().close();
                if (response.isSuccessful()) {
                    // This is written on the callback thread, before the UI update runs.
                    // renderGroupPic and selectImage read this empty value afterwards.
                    SharedPref.setGroupPictureUrl(MemberListActivity.this, gid, "");
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The placeholder is set as the app bar background, and the Glide
                            // image is hidden so that background shows through.
                            mAppBarLayout.setBackgroundDrawable(ContextCompat.getDrawable(MemberListActivity.this, R.mipmap.placeholder_group_avatar));
                            mToolbarImage.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    });
                    GoogleAnalytics.trackChangeGroupPicture(MemberListActivity.this);
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    // A token refresh reruns the whole method, which checks connectivity again and
                    // rebuilds the request with the new token.
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            removeGroupPicFromServer();
                        }
                    }, MemberListActivity.this);
                } else {
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_remove_processing));
                        }
                    });
                }
            }
        });

    }

    /**
     * Demotes admin_to_remove_id, sent as p_id, on behalf of current_admin_id, sent as admin_id.
     * The analytics call comes before the network check, so offline attempts and token reruns are
     * recorded too. Unlike the four methods below, any other failure status is not parsed and
     * always shows the failure snackbar.
     */
    public void removeGroupAdmin(final String current_admin_id, final String admin_to_remove_id, final String group_id) {
        GoogleAnalytics.trackRemoveAdmin(this);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.no_internet_found_longer));
            deleteIfExists();
            return;
        }
        // Progress dialog shared by all five member actions. Each outcome below dismisses it,
        // except token expiry, which hands over to a rerun of this method.
        final MaterialDialog dialog = showGroupAdminAddingNotification();

        //post data to server
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String apiVersion = getString(R.string.API_VERSION);
        String endpoint = getString(R.string.GROUP_ADMIN_REMOVE);
        String aid = SharedPref.getAccountId(getApplicationContext());
        String ah = SHA512Helper.sha512Generator(aid);
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String url = String.format("%s://%s:%s%s", protocol, host, port, endpoint);


        // p_id is the member acted on and admin_id is the acting admin; this field order is the
        // same in all five member actions.
        RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"admin_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}",
                admin_to_remove_id,
                group_id,
                current_admin_id,
                tokn,
                ah
        ));
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                MemberListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        deleteIfExists();
                        Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_admin_remove));
                    }
                });
            }


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read into a string but not used in any branch of this method.
                String responseString = response.body().string();
                response.body().close();
                if (response.isSuccessful()) {
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // On success the list reloads from the first page, so the member's new
                            // type shows.
                            refreshItems();
                            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.successful_group_admin_remove));
                        }
                    });

                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    // Reruns with the same three ids once a fresh token is available.
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            removeGroupAdmin(current_admin_id,
                                    admin_to_remove_id,
                                    group_id);
                        }
                    }, MemberListActivity.this);
                } else {
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_admin_remove));
                        }
                    });
                }
            }
        });
    }

    /**
     * Promotes new_admin_id in group_id on behalf of current_admin_id, sending the same request
     * shape as removeGroupAdmin to the GROUP_ADMIN_ADD endpoint.
     */
    public void makeGroupAdmin(final String current_admin_id, final String new_admin_id, final String group_id) {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");


        GoogleAnalytics.trackMakeAdmin(this);
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.no_internet_found_longer));

            deleteIfExists();
            return;
        }
        final MaterialDialog dialog = showGroupAdminAddingNotification();

        //post data to server
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String apiVersion = getString(R.string.API_VERSION);
        String endpoint = getString(R.string.GROUP_ADMIN_ADD);
        String aid = SharedPref.getAccountId(getApplicationContext());
        String ah = SHA512Helper.sha512Generator(aid);
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String url = String.format("%s://%s:%s%s", protocol, host, port, endpoint);


        RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"admin_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}",
                new_admin_id,
                group_id,
                current_admin_id,
                tokn,
                ah
        ));
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                MemberListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        deleteIfExists();
                        Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_admin_add));
                    }
                });


            }


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseString = response.body().string();
                response.body().close();
                // The body is parsed only in the error branch, which reads its
                // "code" field to spot an outdated app version.
                try {

                    if (response.isSuccessful()) {

                        MemberListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // On success the list reloads from the first page, so the promoted
                                // member's new type shows.
                                refreshItems();

                                Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.successful_group_admin_add));
                            }
                        });

                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        // Reruns with the same three ids once a fresh token is available; the
                        // rerun also records analytics again.
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                makeGroupAdmin(current_admin_id,
                                        new_admin_id,
                                        group_id);
                            }
                        }, MemberListActivity.this);
                    } else {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // getInt throws when code is absent or not a number, which lands in the
                        // catch and shows the generic failure snackbar.
                        int error_id = jsonObject.getInt("code");
                        // A code of MOBILE_APP_VERSION_TOO_LOW gets a dialog instead of a
                        // snackbar.
                        if (error_id == ErrorConstants.MOBILE_APP_VERSION_TOO_LOW) {
                            MemberListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(MemberListActivity.this, getString(R.string.admin_app_version_error_heading), getString(R.string.admin_app_version_error), getString(R.string.success_text), null, null);
                                }
                            });
                        } else {
                            MemberListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_admin_add));
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "error", e);
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_admin_add));
                        }
                    });
                }

            }
        });
    }

    /**
     * Removes to_delete_id from group_id through the GROUP_DELETE_USER endpoint. Its outcomes
     * mirror makeGroupAdmin, including the version-too-low dialog and the token-expiry rerun.
     */
    public void deleteUserOnServer(final String current_admin_id, final String to_delete_id, final String group_id) {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        GoogleAnalytics.trackDeleteUser(this);
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.no_internet_found_longer));


            deleteIfExists();
            return;
        }
        // Uses the same progress dialog as the admin actions.
        final MaterialDialog dialog = showGroupAdminAddingNotification();

        //post data to server
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String apiVersion = getString(R.string.API_VERSION);
        String endpoint = getString(R.string.GROUP_DELETE_USER);
        String aid = SharedPref.getAccountId(getApplicationContext());
        String ah = SHA512Helper.sha512Generator(aid);
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String url = String.format("%s://%s:%s%s", protocol, host, port, endpoint);


        RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"admin_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}",
                to_delete_id,
                group_id,
                current_admin_id,
                tokn,
                ah
        ));
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                MemberListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        deleteIfExists();
                        Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_member_delete));
                    }
                });


            }


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseString = response.body().string();
                response.body().close();
                try {

                    if (response.isSuccessful()) {

                        MemberListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // The reload drops the removed member, because the refresh
                                // response clears the adapter before adding the page.
                                refreshItems();

                                Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.successful_user_delete));

                            }
                        });

                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        // Reruns the delete with the same ids after a token refresh.
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                deleteUserOnServer(current_admin_id,
                                        to_delete_id,
                                        group_id);
                            }
                        }, MemberListActivity.this);
                    } else {
                        // The failure body must be JSON with an integer code; otherwise the catch
                        // below shows the delete failure snackbar.
                        JSONObject jsonObject = new JSONObject(responseString);
                        int error_id = jsonObject.getInt("code");
                        if (error_id == ErrorConstants.MOBILE_APP_VERSION_TOO_LOW) {
                            MemberListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();

                                    Belravan.showErrorDialog(MemberListActivity.this, getString(R.string.admin_app_version_error_heading), getString(R.string.admin_app_version_error), getString(R.string.success_text), null, null);
                                }
                            });
                        } else {
                            MemberListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();

                                    Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_member_delete));
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "error", e);
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_member_delete));
                        }
                    });
                }

            }
        });
    }

    /**
     * Bans to_ban_id in group_id through the GROUP_BAN_USER endpoint, with the same request shape,
     * progress dialog and outcome handling as deleteUserOnServer.
     */
    public void banUserOnServer(final String current_admin_id, final String to_ban_id, final String group_id) {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");


        GoogleAnalytics.trackBanUser(this);
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.no_internet_found_longer));


            deleteIfExists();
            return;
        }
        final MaterialDialog dialog = showGroupAdminAddingNotification();

        //post data to server
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String apiVersion = getString(R.string.API_VERSION);
        String endpoint = getString(R.string.GROUP_BAN_USER);
        String aid = SharedPref.getAccountId(getApplicationContext());
        String ah = SHA512Helper.sha512Generator(aid);
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String url = String.format("%s://%s:%s%s", protocol, host, port, endpoint);


        RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"admin_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}",
                to_ban_id,
                group_id,
                current_admin_id,
                tokn,
                ah
        ));
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                MemberListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        deleteIfExists();

                        Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_member_ban));


                    }
                });


            }


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseString = response.body().string();
                response.body().close();
                try {

                    if (response.isSuccessful()) {

                        MemberListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // Reloads the list from the first page after a successful ban.
                                refreshItems();

                                Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.successful_user_ban));
                            }
                        });

                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        // Reruns the ban with the same ids after a token refresh.
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                banUserOnServer(current_admin_id,
                                        to_ban_id,
                                        group_id);
                            }
                        }, MemberListActivity.this);
                    } else {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // A code field that is absent or not a number falls through to the catch
                        // and the ban failure snackbar.
                        int error_id = jsonObject.getInt("code");
                        if (error_id == ErrorConstants.MOBILE_APP_VERSION_TOO_LOW) {
                            MemberListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();

                                    Belravan.showErrorDialog(MemberListActivity.this, getString(R.string.admin_app_version_error_heading), getString(R.string.admin_app_version_error), getString(R.string.success_text), null, null);
                                }
                            });
                        } else {
                            MemberListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();

                                    Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_member_ban));


                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "error", e);
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_member_ban));
                        }
                    });
                }

            }
        });
    }

    /**
     * Lifts a ban on to_unban_id in group_id through the GROUP_UNBAN_USER endpoint, handled like
     * banUserOnServer.
     */
    public void unbanUserOnServer(final String current_admin_id, final String to_unban_id, final String group_id) {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");


        GoogleAnalytics.trackUnbanUser(this);
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.no_internet_found_longer));

            deleteIfExists();
            return;
        }
        final MaterialDialog dialog = showGroupAdminAddingNotification();

        //post data to server
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String apiVersion = getString(R.string.API_VERSION);
        String endpoint = getString(R.string.GROUP_UNBAN_USER);
        String aid = SharedPref.getAccountId(getApplicationContext());
        String ah = SHA512Helper.sha512Generator(aid);
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String url = String.format("%s://%s:%s%s", protocol, host, port, endpoint);


        RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"admin_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}",
                to_unban_id,
                group_id,
                current_admin_id,
                tokn,
                ah
        ));
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                MemberListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        deleteIfExists();
                        Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_member_unban));

                    }
                });


            }


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseString = response.body().string();
                response.body().close();
                try {

                    if (response.isSuccessful()) {

                        MemberListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // Reloads the list from the first page after a successful unban.
                                refreshItems();

                                Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.successful_user_unban));
                            }
                        });

                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                // Reruns the unban with the same ids after a token refresh.
                                unbanUserOnServer(current_admin_id,
                                        to_unban_id,
                                        group_id);
                            }
                        }, MemberListActivity.this);
                    } else {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // A code field that is absent or not a number falls through to the catch
                        // and the unban failure snackbar.
                        int error_id = jsonObject.getInt("code");
                        if (error_id == ErrorConstants.MOBILE_APP_VERSION_TOO_LOW) {
                            MemberListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(MemberListActivity.this, getString(R.string.admin_app_version_error_heading), getString(R.string.admin_app_version_error), getString(R.string.success_text), null, null);
                                }
                            });
                        } else {
                            MemberListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_member_unban));

                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "error", e);
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_member_unban));
                        }
                    });
                }

            }
        });
    }


    /**
     * First network step of the picture upload, called from the compression thread or from a
     * token-expiry rerun. A GET to GROUPPIC_UPLOAD returns data.signed_url, data.mask_url and
     * data.filename. The file at mNewGroupImageTempLocal then goes to signed_url, while mask_url
     * and the file name go on to the acknowledgement. dialog is the upload progress dialog, passed
     * along so that the step that ends the chain can dismiss it.
     */
    private void getPicUploadTokenAndProceedFurther(final MaterialDialog dialog) {
        //get pic upload token
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            // The caller may be a worker thread, so the dismissal and the snackbar are posted to
            // the UI thread.
            MemberListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.no_internet_found_longer));
                }
            });
            return;
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String apiVersion = getString(R.string.API_VERSION);
        String endpoint = getString(R.string.GROUPPIC_UPLOAD);
        final String aid = SharedPref.getAccountId(getApplicationContext());
        String ah = SHA512Helper.sha512Generator(aid);
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());
        final String profile_id = mActiveProfileId;
        final String group_id = mActiveGroup.getId();
        final int sdk = android.os.Build.VERSION.SDK_INT;
        // Unlike the PUT calls, this step sends the ids, token and ah as query parameters.
        final String url = String.format("%s://%s:%s%s?p_id=%s&g_id=%s&tokn=%s&ah=%s", protocol, host, port, endpoint, profile_id, group_id, tokn, ah);
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                MemberListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        deleteIfExists();
                        Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_processing));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    String responseString = response.body().string();
                    response.body().close();
                    // Any 2xx status is accepted here; the three data fields must all be present
                    // or the JSONException catch handles it.
                    if (response.isSuccessful()) {
                        JSONObject responseObject = new JSONObject(responseString);
                        String signed_url = responseObject.getJSONObject("data").getString("signed_url");
                        String mask_url = responseObject.getJSONObject("data").getString("mask_url");
                        //Determine extension from the path of the file stored
                        String[] parts = mNewGroupImageTempLocal.split("\\."); // need to escape the "."
                        String extension = parts[parts.length - 1];
                        resFileName = responseObject.getJSONObject("data").getString("filename");
                        // Runs on this callback thread; the next step enqueues its own request.
                        uploadPicToServerAndProceed(signed_url, profile_id, group_id, mask_url, resFileName, mNewGroupImageTempLocal, Belravan.getMediaType(extension), dialog);
                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        // A token refresh reruns the token request with the same progress dialog.
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                getPicUploadTokenAndProceedFurther(dialog);
                            }
                        }, MemberListActivity.this);
                    } else {
                        // Any other status deletes the temp file before the dismissal is posted.
                        deleteIfExists();
                        MemberListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_processing));
                            }
                        });
                    }
                } catch (IOException e) {
                    // An IOException while reading the body fails the upload the same way as an
                    // error status: the temp file is removed, the dialog dismissed and a snackbar
                    // shown.
                    Log.e(TAG, "exception", e);
                    deleteIfExists();
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_processing));
                        }
                    });
                } catch (JSONException e) {
                    // A malformed token response is handled the same way.
                    Log.e(TAG, "exception", e);
                    deleteIfExists();
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_processing));
                        }
                    });
                }
            }
        });
    }

    /**
     * PUTs the raw file bytes to upload_url, the signed URL from the token step, with the given
     * media type; no app token or ah is added. Success moves on to the acknowledgement. A
     * token-expiry status repeats the same PUT after a refresh. Any other status deletes the temp
     * file and shows the failure.
     */
    private void uploadPicToServerAndProceed(final String upload_url, final String profile_id, final String group_id, final String mask_url, final String file_name, final String local_file_url, final MediaType type, final MaterialDialog dialog) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        // The file is read when the request is sent, so it must still exist at local_file_url
        // until then.
        RequestBody requestBody = RequestBody.create(type, new File(local_file_url));
        Request request = new Request.Builder().url(upload_url).put(requestBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Failed to upload the media on media server", e);
                deleteIfExists();
                MemberListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_processing));


                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read only so that it can be logged on failure.
                String responseString = response.body().string();
                response.body().close();
                if (response.isSuccessful()) {
                    //Since we sent the file correctly, now let's notify the server that the operation has been already done
                    sendUploadAcknowledgementToServer(profile_id, group_id, mask_url, file_name, dialog);
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            uploadPicToServerAndProceed(upload_url, profile_id, group_id, mask_url, file_name, local_file_url, type, dialog);
                        }
                    }, MemberListActivity.this);
                } else {
                    Log.e(TAG, "Failed to upload the media on media server" + responseString);
                    deleteIfExists();
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_processing));


                        }
                    });
                }
            }
        });
    }

    /**
     * Tells the GROUPPIC_UPLOAD_ACKNOWLEDGEMENT endpoint that the upload has finished, sending
     * gpic_url (the mask_url from the token step) as gpic. On success the temp file is renamed to
     * file_name in the same folder, gpic_url is saved for the group, and the header shows the
     * decoded file.
     */
    private void sendUploadAcknowledgementToServer(final String profile_id, final
    String group_id, final String gpic_url, final String file_name, final MaterialDialog
                                                           dialog) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();
        MediaType type = MediaType.parse("application/json; charset=utf-8");

        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String apiVersion = getString(R.string.API_VERSION);
        String endpoint = getString(R.string.GROUPPIC_UPLOAD_ACKNOWLEDGEMENT);
        String aid = SharedPref.getAccountId(getApplicationContext());
        String ah = SHA512Helper.sha512Generator(aid);
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());
        // The URL holds only protocol, host, port and endpoint; the ids and the token travel in
        // the JSON body.
        String url = String.format("%s://%s:%s%s", protocol, host, port, endpoint, profile_id, group_id, gpic_url, tokn);

        RequestBody body = RequestBody.create(type, String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"gpic\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}", profile_id, group_id, gpic_url, tokn, ah));
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                deleteIfExists();
                MemberListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_processing));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //Rename the temporary file to the name returned by the server

                if (response.isSuccessful()) {
                    File temp_file = new File(mNewGroupImageTempLocal);
                    // Example: /a/b/tmp.jpg with file_name x.jpg splits into "", a, b and tmp.jpg.
                    // The last part becomes x.jpg, and joining with / gives /a/b/x.jpg; the
                    // leading empty part restores the root slash.
                    String[] url_parts = mNewGroupImageTempLocal.split("/"); //file path which is in jpg
                    url_parts[url_parts.length - 1] = file_name;
                    final String new_path = TextUtils.join("/", url_parts);
                    // The picture URL is saved only when the rename succeeds. Otherwise the temp
                    // file is removed and the failure snackbar shown.
                    if (temp_file.renameTo(new File(new_path))) {
                        //Success
                        SharedPref.setGroupPictureUrl(MemberListActivity.this, group_id, gpic_url);

                        MemberListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // Drops the reference to any previous header bitmap before
                                // decoding the renamed file.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap = null;
                                    Log.d("Nulling ML Bitmap", "In SUAF Function");
                                }
                                BitmapFactory.Options bmFasterOptions = new BitmapFactory.Options();
                                bmFasterOptions.inJustDecodeBounds = false;
                                // Decodes the renamed file at full size into the bitmap field,
                                // since inJustDecodeBounds is false and no sample size is set.
                                bitmap = BitmapFactory.decodeFile(new_path, bmFasterOptions);
                                drawable = new BitmapDrawable(bitmap);
                                // The Glide image is hidden so the app bar background, now the new
                                // picture, is visible.
                                mToolbarImage.setVisibility(View.GONE);

                                mAppBarLayout.setBackgroundDrawable(drawable);
                            }
                        });
                    } else {
                        //Failed
                        deleteIfExists();
                        MemberListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_processing));


                            }
                        });
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    // A token refresh repeats the acknowledgement with the same arguments; the
                    // file is not uploaded again.
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            sendUploadAcknowledgementToServer(profile_id, group_id, gpic_url, file_name, dialog);
                        }
                    }, MemberListActivity.this);
                } else {
                    Log.e(TAG, "Failed to upload the media on media server");
                    deleteIfExists();
                    MemberListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_processing));


                        }
                    });
                }
            }
        });

    }

    /**
     * Handles two steps of the picture flow. The gallery pick starts the crop. The crop result is
     * checked and then handed to a new thread for compression and upload. A null data intent ends
     * handling for both.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, final Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (data == null) {
            return;
        }
        Uri responseUri;
        responseUri = data.getData();
        if (reqCode == REQUEST_IMAGE_FILE) {
            // The crop writes to a fixed file in the cache dir; see beginCrop.
            beginCrop(data.getData());
        } else if (reqCode == Crop.REQUEST_CROP) {
            //Get the URI which came back which will be pointed to the required file
            Uri uri = handleCrop(resultCode, data);


            // When handleCrop gives null, the Uri from the crop result's own data is used instead.
            if (uri == null) {
                uri = responseUri;
            }

            // A cancelled or failed crop goes no further.
            if (resultCode == RESULT_OK) {
                // The upload progress dialog is shown before the connectivity check and dismissed
                // again when offline.
                final MaterialDialog dialog = showGroupPicUploadingNotification();
                final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (!(Belravan.isNetworkAvailable(connectivityManager))) {
                    dialog.dismiss();
                    Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.no_internet_found_longer));
                    return;
                }
                // getPath gives a usable file path for file URIs such as the one Uri.fromFile
                // builds in beginCrop.
                mNewGroupImageTempLocal = uri.getPath();

                if (mNewGroupImageTempLocal != null) {
                    File groupPicFile = new File(mNewGroupImageTempLocal);
                    // An empty output gets an error dialog. File.length also returns 0 when the
                    // file does not exist, so an absent file is refused here too.
                    if (groupPicFile.length() == 0) {

                        dialog.dismiss();
                        Belravan.showErrorDialog(MemberListActivity.this, getString(R.string.empty_file_header), getString(R.string.empty_file_message), getString(R.string.empty_file_positive), null, null);

                        return;

                    } else if (mNewGroupImageTempLocal.endsWith("gif")) {
                        dialog.dismiss();
                        Belravan.showErrorDialog(MemberListActivity.this, getString(R.string.empty_file_header), getString(R.string.gif_format_error), getString(R.string.empty_file_positive), null, null);
                        return;
                    }
                }

                // Decoding and compression run on a plain thread, so they stay off the UI thread.
                // The failure paths post their UI work back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //compress image,upload to the server and get the url here
                        //open the image first,
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first pass only fills the dimension fields of options and returns
                        // no pixels.
                        options.inJustDecodeBounds = true;

                        BitmapFactory.decodeFile(mNewGroupImageTempLocal, options);

                        //setsamplesize
                        options.inSampleSize = PictureUtils.calculateInSampleSize(options, getResources().getInteger(R.integer.profile_pic_capture_size), getResources().getInteger(R.integer.profile_pic_capture_size));

                        // The second pass decodes with the chosen inSampleSize. For example, a
                        // sample size of 4 turns a 4000x3000 image into roughly 1000x750.
                        options.inJustDecodeBounds = false;
                        Bitmap groupImage = BitmapFactory.decodeFile(mNewGroupImageTempLocal, options);

                        //write the result of bitmap to another file to which nothing is yet written
                        OutputStream fOut = null;
                        try {
                            // The compressed JPEG goes to this group's temp file. It is deleted
                            // and recreated first so no old bytes remain.
                            File tmpfile = Belravan.getTemporaryGroupPicFile(MemberListActivity.this, mActiveGroup.getId());
                            tmpfile.delete(); //delete what is already stored and recreate it
                            tmpfile.createNewFile();
                            fOut = new FileOutputStream(tmpfile);

                            //Compress using jpeg
                            groupImage.compress(Bitmap.CompressFormat.JPEG, getResources().getInteger(R.integer.jpeg_quality), fOut);
                            fOut.close();
                            // A row size of 0 brings up an error dialog, but the flow still goes
                            // on to the upload below.
                            if (groupImage.getRowBytes() == 0) {
                                Belravan.showErrorDialog(MemberListActivity.this,
                                        getString(R.string.empty_file_header), getString(R.string.compressed_size_error),
                                        getString(R.string.empty_file_positive),
                                        null,
                                        null);
                            }
                            // The path now points at the compressed JPEG, which the token and
                            // upload steps read.
                            mNewGroupImageTempLocal = Belravan.getTemporaryGroupPicFile(MemberListActivity.this, mActiveGroup.getId()).getAbsolutePath();

                            // Continues on this worker thread; the token step posts its own UI
                            // updates.
                            getPicUploadTokenAndProceedFurther(dialog);
                        } catch (IOException e) {
                            // An IOException from creating or writing the temp file removes it and
                            // reports the failure.
                            deleteIfExists();
                            MemberListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorSnackBar(MemberListActivity.this, getString(R.string.failed_group_image_processing));


                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    private void closeKeyboard() {
        // Fetches the input method service without using it.
        InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Progress dialogs from Belravan.showProgressDialog. Callers keep the returned dialog and
     * dismiss it when their request ends.
     */
    public MaterialDialog showGroupPicUploadingNotification() {
        closeKeyboard();
        return Belravan.showProgressDialog(MemberListActivity.this, getString(R.string.setting_group_pic), getString(R.string.standard_loading_dialog_text));
    }

    /**
     * Used by all five member actions, not only by the one that adds an admin.
     */
    public MaterialDialog showGroupAdminAddingNotification() {
        closeKeyboard();
        return Belravan.showProgressDialog(MemberListActivity.this, getString(R.string.setting_admin), getString(R.string.standard_loading_dialog_text));
    }


    /**
     * Uses the same title and text as the upload dialog.
     */
    public MaterialDialog showGroupPicRemovingNotification() {
        closeKeyboard();
        return Belravan.showProgressDialog(MemberListActivity.this, getString(R.string.setting_group_pic), getString(R.string.standard_loading_dialog_text));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Non-admins get no menu items, but the method still returns true. For admins, the icon of
        // the first item is replaced with ic_edit after menu_member_list is inflated.
        this.menu = menu;
        if (mCurrentMemberType == Belravan.GROUP_MEMBER_TYPE.ADMIN) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_member_list, menu);
            Drawable newIcon = ContextCompat.getDrawable(this, R.drawable.ic_edit);
            menu.getItem(0).setIcon(newIcon);

        }

        return true;
    }

    public void setToolbar() {

        // The listener handles only group_name_edit. It passes the profile, the group, the role,
        // the current name as title and the description to UpdateGroupNameActivity. Any other item
        // returns false.
        mMemberListToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.group_name_edit:
                        GoogleAnalytics.trackGroupNameEdit(MemberListActivity.this);
                        Intent intent = new Intent(MemberListActivity.this, UpdateGroupNameActivity.class);
                        intent.putExtra(ACTIVE_PROFILE_ID, mActiveProfileId);
                        intent.putExtra(GROUP_DETAIL, mActiveGroup);
                        intent.putExtra(MEMBER_TYPE, mCurrentMemberType);
                        intent.putExtra("title", mActiveGroup.getName());
                        intent.putExtra("description", description);
                        startActivity(intent);
                        return true;

                    default:
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Reloads the list from the first page when the change concerns both this group and the active
     * profile.
     */
    public void onEvent(final GroupPermissionChangeEvent event) {
        if (event.getGid().equals(mActiveGroup.getId()) && event.getPid().equals(mActiveProfileId)) {
            refreshItems();
        }
        return;
    }


    @Override
    public void onBackPressed() {
        // Opens the group chat through GroupChatActivityNew.getIntent instead of calling
        // super.onBackPressed, so the default finish does not happen here.
        startActivity(GroupChatActivityNew.getIntent(MemberListActivity.this, mActiveProfileId, mActiveGroup));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Actions other than down and up are logged; every event is then passed to the default
        // handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                Log.d("Hello", "World");
        }
        return super.onTouchEvent(event);
    }

    /**
     * Copies inputPath to outputPath in 1024-byte chunks until read returns -1, and leaves the
     * input file in place. Errors are logged with their message and then swallowed.
     */
    private void moveFile(String inputPath, String outputPath) {


        InputStream in = null;
        OutputStream out = null;

        try {

            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }

    public void showExpiredPopup() {
        // Opens RefreshTokenExpiredPopupActivity on top of this screen.
        startActivity(new Intent(MemberListActivity.this, RefreshTokenExpiredPopupActivity.class));
    }

    public void beginCrop(Uri source) {
        // The crop goes to a fixed file named cropped in the cache dir, so each crop overwrites
        // the previous output. asSquare forces a 1:1 crop, and the result arrives in
        // onActivityResult under Crop.REQUEST_CROP.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    private Uri handleCrop(int resultCode, Intent result) {
        // Returns the crop output Uri only for RESULT_OK, otherwise null.
        if (resultCode == RESULT_OK) {
            return Crop.getOutput(result);
        }
        return null;
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        // Unblocks selectImage. This callback does not open the picker itself, so the picker
        // appears on a later call to selectImage.
        mStoragePermissionForMarshmellow = true;
        Log.i("onPermissionGranted", "Permission(s) " + Arrays.toString(permissionName) + " Granted");
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        // Only logged; the flag stays as it was.
        Log.i("onPermissionDeclined", "Permission(s) " + Arrays.toString(permissionName) + " Denied");
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        // Sets the same flag as onPermissionGranted when access was already granted before the
        // request.
        mStoragePermissionForMarshmellow = true;
        Log.i("onPermissionPreGranted", "Permission" + permissionsName + " Granted");
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        // Shows the shared dialog, whose Request button asks again through
        // requestAfterExplanation.
        getAlertDialog(permissionName).show();
    }


    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        Log.i("onPermReallyDeclined", "Permission" + permissionName + " Really Declined");
        // When the permission is permanently declined, the shared dialog's OK button opens this
        // app's details page in the system settings.
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this).setTitle("Permission Required").create();
        }
        mBuilder.setMessage("To upload image, select Permissions and enable Storage Permission");
        mBuilder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        mBuilder.show();
    }

    public AlertDialog getAlertDialog(final String permission) {
        // Reuses mBuilder, creating it with only its title the first time, and overwrites its
        // button and message on every call.
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(MemberListActivity.this).setTitle("Permission Required").create();
        }
        mBuilder.setButton(AlertDialog.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        mBuilder.setMessage("Please enable 'Storage Permission' to upload your image");
        return mBuilder;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding the system result lets PermissionHelper call the OnPermissionCallback methods
        // above.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
