/*
 * Shows a vertical, paged list of groups, either from a section's "more" URL or from a search
 * query, chosen by the ACTIVITY_MODE intent extra. onCreate wires the RecyclerView, the adapter
 * and an endless-scroll listener, then starts the first load. Each load uses the adapter's current
 * item count as the start offset and asks the server for ITEMS_PER_PAGE more rows. The server
 * callback parses the JSON into ParcelableHelper items and hands them to the adapter through
 * runOnUiThread. Tapping a row builds an ExploreDataItem and opens GroupJoinDialog for the chosen
 * joiner profile.
 */
package com.belravan.unnayan.activity.searchgroup;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.DividerItemDecoration;
import com.belravan.unnayan.adapter.searchgroup.SeeMoreAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.fragments.Dialogs.GroupJoinDialog;
import com.belravan.unnayan.helper.ParcelableHelper;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.explore.ExploreDataItem;
import com.belravan.unnayan.utility.EndlessRecyclerViewScrollListener;
import com.belravan.unnayan.utility.OnCallbackMethodListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click interface so that row taps reach onItemClick, which forwards them
 * to recommedGroupClicked.
 */
public class SeeMoreActivity extends BaseActivity implements SeeMoreAdapter.onRecommendedGroupsClickListener {
    public static final String TAG = "SeeMoreActivity";
    /**
     * Page size sent as the limit on every request; with 20 rows already loaded, the next request
     * starts at offset 20 and asks for 20 more.
     */
    private static final Integer ITEMS_PER_PAGE=20;

    /**
     * Intent extra keys and mode values; they are public and not final, so callers share these
     * exact strings.
     */
    public static String PROFILE_ID="profile_id";
    public static String SECTION_MORE_URL="more_url";
    public static String ACTIVITY_TITLE="group_title";
    public static String SEARCH_QUERY="query";
    /**
     * The ACTIVITY_MODE extra must be present, because loadFirstTimeOrLoadMore calls contentEquals
     * on it; MODE_SEARCH_RESULTS selects search, and any other value selects the section URL.
     */
    public static String ACTIVITY_MODE="activity_mode";
    public static String MODE_MORE_SECTION="more_section";
    public static String MODE_SEARCH_RESULTS="more_search";

    /**
     * Profile that joins the group; recomputed on each click, from the intent or from shared
     * preferences.
     */
    String mJoinerProfileId;
    /**
     * Its item count doubles as the paging offset, so items must only be added in server order,
     * one page at a time.
     */
    public SeeMoreAdapter customGridViewAdapter;

    /**
     * True between onStart and onStop.
     */
    boolean active;
    String account_id = null;
    boolean joinGroupRequestCheck = true;
    /**
     * "No results" view, made visible only when the very first page comes back empty.
     */
    FrameLayout noSearchResults;
    /**
     * Backing list handed to the adapter; rows are added through customGridViewAdapter.add.
     */
    private ArrayList<ParcelableHelper> mRecommendedGroupsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar is shown here so the up button and title set below are visible.
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes straight from the ACTIVITY_TITLE extra; if it is absent, the title is
        // null.
        getSupportActionBar().setTitle(getIntent().getStringExtra(ACTIVITY_TITLE));
        noSearchResults=findViewById(R.id.idSearchResults);

        final RecyclerView recyclerView =
                (RecyclerView) findViewById(R.id.recommendedGroupsGridView);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        LinearLayoutManager RecyclerViewLayoutManager = new LinearLayoutManager(SeeMoreActivity.this,
                LinearLayoutManager.VERTICAL,
                false);

        recyclerView.setLayoutManager(RecyclerViewLayoutManager);

        // The divider takes its orientation from the attached manager, so dividers separate
        // vertical rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), RecyclerViewLayoutManager.getOrientation()));

        // The scroll listener must get the same manager instance the RecyclerView uses, so it
        // reads real item positions.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(RecyclerViewLayoutManager){
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page and totalItemsCount arguments are ignored; the offset is recomputed
                // from the adapter count instead.
                loadFirstTimeOrLoadMore();
            }

            @Override
            public void onScrollChange(RecyclerView view, int scrollState) {

            }
        });

        // Passing this as the listener routes row clicks back into onItemClick.
        customGridViewAdapter = new SeeMoreAdapter(this, mRecommendedGroupsList,this);
        recyclerView.setAdapter(customGridViewAdapter);

        // First load: the adapter is empty here, so the request starts at offset 0.
        loadFirstTimeOrLoadMore();
    }

    private void loadFirstTimeOrLoadMore(){
        // Offset of the next page; with 40 rows shown, start is 40, and the request covers rows 40
        // to 59.
        int start = customGridViewAdapter.getItemCount();

        if(getIntent().getStringExtra(ACTIVITY_MODE).contentEquals(MODE_SEARCH_RESULTS)){
            fetchSearchResults(start);
        }else{
            fetchSeeMoreResults(start);
        }
    }

    private void fetchSeeMoreResults(final int start){
        // Sends the section URL, the account id, the offset and the page size; the callback
        // receives a failure flag and the raw response body.
        ServerInterface.fetchHomeGroupSearchMore(this,getIntent().getStringExtra(SECTION_MORE_URL), SharedPref.getAccountId(this), start,ITEMS_PER_PAGE, new OnCallbackMethodListener() {
            @Override
            public void run(Boolean failed, String result) {
                // On failure, a generic error dialog is shown on the UI thread and no rows are
                // added.
                if (failed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Belravan.showErrorDialog(SeeMoreActivity.this,
                                    getString(R.string.generic_failed_message_header),
                                    getString(R.string.generic_failed_message),
                                    getString(R.string.generic_failed_dialog_button_default_text),
                                    null,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                        }
                                    }
                            );
                        }
                    });
                }else {

                    // The whole page is parsed into a local list first, so the adapter is only
                    // touched on the UI thread.
                    final ArrayList<ParcelableHelper> recommendedGroupsList = new ArrayList<>();
                    JSONObject jsonResult = null;
                    try {
                        jsonResult = new JSONObject(result);
                        // Expects data.final to be an array; a missing key or a wrong type throws
                        // JSONException and leads to the error dialog.
                        JSONObject data_object = jsonResult.getJSONObject("data");
                        JSONArray finalJsonArray = data_object.getJSONArray("final");

                        for (int i = 0; i < finalJsonArray.length(); i++) {
                            JSONObject groupJson = finalJsonArray.getJSONObject(i);
                            String name = groupJson.getString("name");
                            String code = groupJson.getString("code");
                            String gpic = groupJson.getString("gpic");
                            // In this mode the group id is read from "_id" and the member count
                            // from "size"; search results use other keys.
                            String gid = groupJson.getString("_id");
                            String size = groupJson.getString("size");

                            // The constructor takes name, picture, code, id and size, an order
                            // that differs from the read order above.
                            recommendedGroupsList.add(new ParcelableHelper(name, gpic, code,gid,size));
                        }

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A non-empty page is appended row by row. An empty page at offset
                                // 0 shows the no-results view, while an empty later page, such as
                                // one at offset 20, changes nothing.
                                if (recommendedGroupsList.size() > 0) {
                                    for (ParcelableHelper item: recommendedGroupsList)
                                        customGridViewAdapter.add(item);
                                } else {
                                    if(start==0)
                                        noSearchResults.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // One malformed row discards the whole page, because rows are added only
                        // after the loop completes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Belravan.showErrorDialog(SeeMoreActivity.this,
                                        getString(R.string.generic_failed_message_header),
                                        getString(R.string.generic_failed_message),
                                        getString(R.string.generic_failed_dialog_button_default_text),
                                        null,
                                        new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                super.onPositive(dialog);
                                            }
                                        }
                                );
                            }
                        });
                    }
                }
            }
        });
    }

    /*
    * Used for Search results
    * */
    private void fetchSearchResults(final int start){
        // Same flow as fetchSeeMoreResults, but it sends the SEARCH_QUERY extra instead of a
        // section URL.
        ServerInterface.fetchGroupSearchResults(this,getIntent().getStringExtra(SEARCH_QUERY), SharedPref.getAccountId(this), start,ITEMS_PER_PAGE, new OnCallbackMethodListener() {
            @Override
            public void run(Boolean failed, String result) {
                if (failed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Belravan.showErrorDialog(SeeMoreActivity.this,
                                    getString(R.string.generic_failed_message_header),
                                    getString(R.string.generic_failed_message),
                                    getString(R.string.generic_failed_dialog_button_default_text),
                                    null,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                        }
                                    }
                            );
                        }
                    });
                }else {

                    final ArrayList<ParcelableHelper> recommendedGroupsList = new ArrayList<>();
                    JSONObject jsonResult = null;
                    try {
                        jsonResult = new JSONObject(result);
                        JSONObject data_object = jsonResult.getJSONObject("data");
                        // Search rows sit under data.results.groups, with the id in "gid" and the
                        // member count in "total_members".
                        JSONArray finalJsonArray = data_object.getJSONObject("results").getJSONArray("groups");

                        for (int i = 0; i < finalJsonArray.length(); i++) {
                            JSONObject groupJson = finalJsonArray.getJSONObject(i);
                            String name = groupJson.getString("name");
                            String code = groupJson.getString("code");
                            String gpic = groupJson.getString("gpic");
                            String gid = groupJson.getString("gid");
                            String size = groupJson.getString("total_members");

                            recommendedGroupsList.add(new ParcelableHelper(name, gpic, code,gid,size));
                        }

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (recommendedGroupsList.size() > 0) {
                                    for (ParcelableHelper item: recommendedGroupsList)
                                        customGridViewAdapter.add(item);
                                } else {
                                    // As above, the no-results view appears only when the first
                                    // page is empty.
                                    if(start==0)
                                    noSearchResults.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Belravan.showErrorDialog(SeeMoreActivity.this,
                                        getString(R.string.generic_failed_message_header),
                                        getString(R.string.generic_failed_message),
                                        getString(R.string.generic_failed_dialog_button_default_text),
                                        null,
                                        new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                super.onPositive(dialog);
                                            }
                                        }
                                );
                            }
                        });
                    }
                }
            }
        });
    }

    private void recommedGroupClicked(int position, View v) {
        // The position comes from the adapter click, so it indexes the adapter's current list.
        ParcelableHelper clickedItem = customGridViewAdapter.getItem(position);

        String groupCodeClicked = clickedItem.getGroupCode();

        //Use the profile id passed in the intent, otherwise fall back to the current profile
        if (getIntent().getStringExtra(PROFILE_ID) != null) {
            Log.e("Profile is Not Null", "Test Case Fixed");

            mJoinerProfileId = getIntent().getStringExtra(PROFILE_ID);
        } else {
            //get accountId & Profile  From Preference  because no profile present
            account_id = SharedPref.getAccountId(this);
            // Resolves the parsed profile for the stored account and current profile, and uses its
            // id as the joiner.
            mJoinerProfileId = SharedPref.getParsedProfileById(this, account_id, SharedPref.getCurrentProfile(this)).getId();

        }

        // Copies the clicked row's fields into the item type that GroupJoinDialog accepts.
        ExploreDataItem exploreDataItem = new ExploreDataItem();

        exploreDataItem.setCode(groupCodeClicked);
        exploreDataItem.setName(clickedItem.getGroupName());
        exploreDataItem.setGpic(clickedItem.getImageURl());
        exploreDataItem.setId(clickedItem.getGroupId());
        exploreDataItem.setSize(clickedItem.getGroupSize());


        // setTransitionName exists only from Lollipop on; the group id makes the name unique per
        // row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setTransitionName("explore_row_join" + exploreDataItem.getId());
        }

        // The dialog gets mJoinerProfileId, so a PROFILE_ID passed in the intent reaches it.
        GroupJoinDialog.getInstance(mJoinerProfileId, exploreDataItem).show(getSupportFragmentManager(), "asd");
    }

    @Override
    protected void onStart() {
        // Set before the superclass call.
        this.active = true;
        super.onStart();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        this.active = false;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling the superclass, so back always closes this screen.
        this.joinGroupRequestCheck = true;
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports a screen view under the class name on every resume, including returns from the
        // join dialog.
        Belravan.getInstance().trackScreenView(this.getClass().getName(), this);
    }

    /**
     * Required by BaseActivity; this screen needs nothing before the layout is inflated.
     */
    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        // The layout id that BaseActivity inflates; it must contain the toolbar, the no-results
        // view and the RecyclerView ids used in onCreate.
        return R.layout.recommended_groups_acitvity;
    }

    @Override
    public void onItemClick(int position, View v) {
        // Forwards the adapter position and the tapped row view; the view receives the transition
        // name.
        recommedGroupClicked(position, v);
    }
}
