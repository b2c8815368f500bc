/*
 * Shows who has seen a group message as a paged list, loading pages of ten members over HTTP and
 * appending them to a SeenListAdapter. onCreate reads the profile, message and group ids from the
 * intent, sets up the adapter and a scroll listener, and then requests the first page. The scroll
 * listener asks for the next page when the last row becomes fully visible. fetchMembersOfSeen
 * builds each request, and its OkHttp callback parses the members on a worker thread before
 * handing them to onItemsLoadComplete on the UI thread. Two shared counters, mCurrentLoadPointer
 * and mCurrentMemberCount, change only after a successful parse, and they decide both the next
 * skip value and whether more pages remain.
 */
package com.belravan.unnayan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.belravan.unnayan.adapter.SeenListAdapter;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.model.ErrorConstants;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.Member;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.SHA512Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeenListActivity extends BaseActivity {
    public static final String TAG = "SeenListActivity";
    /**
     * Intent extra keys that callers use to pass the profile, message and group ids. onCreate
     * reads all three, then passes them to the adapter and into each request unchanged.
     */
    public static final String SEEN_LIST_PID = "seen_pid";
    public static final String SEEN_LIST_MID = "seen_mid";
    public static final String SEEN_LIST_GID = "seen_gid";
    final static int CUSTOM_DIALOG_ID = 0;
    /**
     * Page size sent as ipp on every request: the first page, scroll-triggered pages and the page
     * retried after a token refresh.
     */
    private final Integer ITEMS_PER_PAGE = 10;
    @BindView(R.id.countText)
    TextView countText;
    @BindView(R.id.seenListRecyclerView)
    RecyclerView mSeenListRecyclerView;
    @BindView(R.id.centerProgress)
    FrameLayout middleProgressFrameLayout;
    @BindView(R.id.progress)
    FrameLayout bottomProgressFrameLayout;
    @BindView(R.id.empty_view)
    TextView emptyTextView;
    /**
     * Holds the size of the most recently parsed page, not the running total.
     */
    int seenListCount = 0;
    String mActiveProfileId;
    String mActiveMessageId;
    String mActiveGroupId;
    SeenListAdapter mSeenListAdapter;
    /**
     * Number of members loaded so far. It is used as the skip of the next page and grows by each
     * page's length. It is zero only before the first page lands, which is how fetchMembersOfSeen
     * decides to show the centre spinner.
     */
    private Integer mCurrentLoadPointer = 0;
    /**
     * Total seen count from the server's last successful page. It stays zero until then, so the
     * scroll listener requests no extra pages before the first response.
     */
    private Integer mCurrentMemberCount = 0;
    /**
     * Skip of the page request currently in flight, or -1 when none is pending.
     */
    private volatile int mRequestedSkip = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.pop_in, R.anim.pop_out);

        //setup the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        //get extras
        Intent intent = getIntent();
        mActiveProfileId = intent.getStringExtra(SEEN_LIST_PID);
        mActiveMessageId = intent.getStringExtra(SEEN_LIST_MID);
        mActiveGroupId = intent.getStringExtra(SEEN_LIST_GID);

        //check for empty data
        mSeenListAdapter = new SeenListAdapter(SeenListActivity.this, mActiveProfileId, mActiveGroupId, mActiveMessageId, new ArrayList<Member>());
        // Switches between the empty-state text and the list whenever the data set is reported as
        // changed, which happens through notifyDataSetChanged after each page. When there are no
        // items, the list is hidden entirely.
        mSeenListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mSeenListAdapter.getItemCount() == 0) {
                    emptyTextView.setVisibility(View.VISIBLE);
                    mSeenListRecyclerView.setVisibility(View.GONE);
                } else {
                    emptyTextView.setVisibility(View.GONE);
                    mSeenListRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        //setup mSeenListRecyclerView
        if (mSeenListAdapter != null) {
            mSeenListRecyclerView.setAdapter(mSeenListAdapter);
        }
        // Puts the no-content image above the empty-state text.
        Drawable emptyDrawable = ContextCompat.getDrawable(this, R.drawable.ic_owl_no_content);
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(null, emptyDrawable, null, null);
        mSeenListRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
        mSeenListRecyclerView.setHasFixedSize(true);
        mSeenListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSeenListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // This cast holds because the line above installed a LinearLayoutManager.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mSeenListRecyclerView.getLayoutManager();
        // A single-element array lets the anonymous listener write the position, since a plain
        // local would have to be final.
        final int[] scroll_position = {0};
        mSeenListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scroll_position[0] = layoutManager.findLastCompletelyVisibleItemPosition();
                layoutManager.findFirstCompletelyVisibleItemPosition();
                // When the last fully visible row is the final adapter item, the next page is
                // fetched if fewer members are loaded than the server's total. Example: with a
                // total of 23 and pages of 10, the skips are 0, 10 and 20. After the third page
                // the pointer is 23, which equals the total, so the bottom spinner is hidden
                // instead. An empty list also reaches this branch, because position -1 is not less
                // than 0 - 1.
                if (scroll_position[0] >= mSeenListAdapter.getItemCount() - 1) {
                    if (mCurrentLoadPointer < mCurrentMemberCount) {
                        bottomProgressFrameLayout.setVisibility(View.VISIBLE);
                        // Passes the shared pointer as skip, so the request continues where the
                        // loaded rows end.
                        if (mCurrentLoadPointer != mRequestedSkip) {
                            fetchMembersOfSeen(mActiveMessageId, mActiveProfileId, mCurrentLoadPointer, ITEMS_PER_PAGE, false);
                        }
                    } else {
                        bottomProgressFrameLayout.setVisibility(View.GONE);
                    }
                } else if (scroll_position[0] < mSeenListAdapter.getItemCount() - 1) {
                    bottomProgressFrameLayout.setVisibility(View.GONE);
                }
            }
        });

        //fetch member list
        Integer skip = 0;
        fetchMembersOfSeen(mActiveMessageId, mActiveProfileId, skip, ITEMS_PER_PAGE, false);
    }

    /**
     * Runs on the UI thread with one parsed page. If isRefresh is true the current rows are
     * replaced; every caller in this class passes false, so pages are appended. It also hides the
     * bottom spinner.
     */
    void onItemsLoadComplete(Member[] memberArray, Boolean isRefresh) {
        bottomProgressFrameLayout.setVisibility(View.GONE);
        if (isRefresh) {
            mSeenListAdapter.clearAdapter();
        }
        mSeenListAdapter.addNewMembers(memberArray);
        mSeenListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayout() {
        return R.layout.seen_list_layout;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
        //do nothing
    }

    /**
     * Requests one page of seen members and applies the result asynchronously. With no network it
     * shows a snackbar and returns early, leaving the counters and spinners as they were.
     * messageId, profileId, skip and itemsPerPage go into the query string, and isRefresh is
     * passed through to onItemsLoadComplete.
     */
    private void fetchMembersOfSeen(final String messageId, final String profileId, final Integer skip, final Integer itemsPerPage, final Boolean isRefresh) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        final boolean isNetworkAvailable = Belravan.isNetworkAvailable(cm);
        if (!isNetworkAvailable) {
            Belravan.showErrorSnackBar(this, "No Connection!");
            return;
        }
        mRequestedSkip = skip;
        // The centre spinner is shown only for the first page; later pages rely on the bottom
        // spinner that the scroll listener shows.
        if (mCurrentLoadPointer == 0) {
            middleProgressFrameLayout.setVisibility(View.VISIBLE);
        }
        // Builds a new client for each call, with connect, read and write timeouts in seconds
        // taken from integer resources. The write timeout reuses the read value.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(
                        R.integer.http_timeout_connect),
                        TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(
                        R.integer.http_timeout_read),
                        TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(
                        R.integer.http_timeout_read),
                        TimeUnit.SECONDS).build();

        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String version = getString(R.string.API_VERSION);
        String urlStructure = getString(R.string.SEEN_LIST);
        // The ah parameter carries a SHA-512 hash of the stored account id, and tokn carries the
        // current access token.
        String hash = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));
        String accessToken = TokenSecurityUtility.getAccessToken
                (getApplicationContext());
        String urlString = (String.format("%s://%s:%s%s?m_id=%s&p_id=%s&ipp=%s&skip=%s&tokn=%s&ah=%s", protocol, host, port, urlStructure, messageId, profileId, itemsPerPage.toString(), skip.toString(), accessToken, hash));

        Request request = new Request.Builder().url(urlString).build();
        // enqueue runs the callbacks on an OkHttp worker thread, which is why view changes below
        // go through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure the callback logs the error, hides the spinners and
                // shows a snackbar; the counters are left as they were.
                Log.e(TAG, "exception", e);
                mRequestedSkip = -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        middleProgressFrameLayout.setVisibility(View.GONE);
                        bottomProgressFrameLayout.setVisibility(View.GONE);
                        Belravan.showErrorSnackBar(SeenListActivity.this, "Failed to load! Try again!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read once here and the text is shared by the success and error
                // paths, because an OkHttp body can be consumed only once.
                final String responseText = response.body().string();
                if (response.isSuccessful()) {
                    try {
                        JSONObject res = new JSONObject(responseText);

                        //get member count
                        final Integer total_seens = res.getJSONObject("data").getInt("total_seens");

                        JSONArray membersJSON = res.getJSONObject("data").getJSONArray("list");
                        final ArrayList<Member> members = new ArrayList<>();
                        seenListCount = membersJSON.length();
                        for (int i = 0; i < membersJSON.length(); i++) {
                            JSONObject memberData = membersJSON.getJSONObject(i);
                            //getting info
                            String memberProfileId = memberData.getString("pid");
                            String memberName = memberData.getString("nam");
                            // The viewer's own entry is labelled You instead of their name.
                            if (memberProfileId.equals(mActiveProfileId)) {
                                memberName = "You";
                            }
                            String memberChildName = memberData.getString("cnam");
                            Integer memberRoleId = memberData.getInt("role");
                            Integer memberType = memberData.getInt("mtyp");
                            String memberProfilePicUrl = memberData.getString("ppic");
                            //setting state
                            Integer memberState = 0;
                            // Each Member starts with the default avatar drawable and the remote
                            // picture URL; the role and college name are set afterwards.
                            Member member = new Member(memberName, "", R.drawable.avatar_profile, memberType, memberProfileId, memberProfilePicUrl);
                            member.setProfileType(memberRoleId);
                            member.setSecondaryName(memberChildName);
                            members.add(member);
                        }

                        // The counters advance on the worker thread before the UI runnable is
                        // posted, so the scroll listener sees the new skip once the rows appear.
                        // Example: a pointer of 10 plus a 10-item page gives 20.
                        mCurrentLoadPointer += membersJSON.length();
                        mCurrentMemberCount = total_seens;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appends the page, hides the centre spinner and shows the
                                // server's total in the count text, not the number loaded so far.
                                onItemsLoadComplete(members.toArray(new Member[members.size()]), isRefresh);
                                middleProgressFrameLayout.setVisibility(View.GONE);
                                mSeenListAdapter.notifyDataSetChanged();
                                countText.setText(mCurrentMemberCount.toString());
                            }
                        });

                        //update message
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    GroupMessageContract.updateMessageViewCount(MessageDbHelper.getInstance().getMyReadableDataBase(), mActiveMessageId, total_seens);
                                } catch (Exception e) {
                                    Log.e(TAG, "error", e);
                                }
                            }
                        });
                        thread.start();

                    } catch (JSONException e) {
                        Log.e(TAG, "exception", e);
                        mRequestedSkip = -1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                middleProgressFrameLayout.setVisibility(View.GONE);
                            }
                        });
                        Belravan.showErrorSnackBar(SeenListActivity.this, "Failed to load! Try again!");
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            fetchMembersOfSeen(mActiveMessageId, mActiveProfileId, mCurrentLoadPointer, ITEMS_PER_PAGE, false);
                        }
                    }, SeenListActivity.this);
                } else {
                    mRequestedSkip = -1;
                    try {
                        JSONObject res = new JSONObject(responseText);
                        // Error bodies are parsed for an app error code, which defaults to 0 when
                        // absent.
                        int code = res.optInt("code", 0);
                        // A banned viewer gets a dialog whose Ok button closes the screen. The
                        // centre spinner is not hidden on this path.
                        if (code == ErrorConstants.USER_IS_BANNED_IN_THE_GROUP) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new MaterialDialog.Builder(SeenListActivity.this)
                                            .title("Banned")
                                            .content("You cannot see the member list because you have been banned from this group!")
                                            .positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    finish();
                                                }
                                            })
                                            .show();
                                }
                            });
                        } else {
                            Log.e(TAG, "Query to the server wasn't successful" + responseText);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    middleProgressFrameLayout.setVisibility(View.GONE);
                                }
                            });
                            Belravan.showErrorSnackBar(SeenListActivity.this, "Failed to load! Try again!");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Query to the server wasn't successful" + responseText);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                middleProgressFrameLayout.setVisibility(View.GONE);
                            }
                        });
                        Belravan.showErrorSnackBar(SeenListActivity.this, "Failed to load! Try again!");
                    }
                }
            }
        });
    }
}
