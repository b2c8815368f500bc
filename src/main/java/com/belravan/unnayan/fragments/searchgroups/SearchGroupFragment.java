/*
 * Runs a group explore screen and a paged group search inside one fragment, switching between a
 * normal layout and a search layout. On view creation it registers with the host GroupActivityMain
 * for search events and loads explore sections from the server into SearchAdapter. It also sets up
 * a second list, backed by SeeMoreAdapter, for search results. A submitted query clears the
 * results and fetches pages of 20 groups, each starting at the number already shown, and scrolling
 * to the end asks for the next page. Explore item URLs are passed to a Custom Tabs session bound
 * from onStart to onStop, and clicks open a custom tab, a see-more screen or a join dialog.
 */
package com.belravan.unnayan.fragments.searchgroups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.DividerItemDecoration;
import com.belravan.unnayan.activity.GeneralWebViewActivity;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.searchgroup.SeeMoreActivity;
import com.belravan.unnayan.adapter.searchgroup.SearchAdapter;
import com.belravan.unnayan.adapter.searchgroup.SeeMoreAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.fragments.Dialogs.GroupJoinDialog;
import com.belravan.unnayan.helper.ParcelableHelper;
import com.belravan.unnayan.helper.customtabs.CustomTabActivityHelper;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.explore.Explore;
import com.belravan.unnayan.model.explore.ExploreDataItem;
import com.belravan.unnayan.model.explore.ExploreSectionsItem;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.EndlessRecyclerViewScrollListener;
import com.belravan.unnayan.utility.OnCallbackMethodListener;
import com.belravan.unnayan.utility.network.SimpleServerCallListener;

import icepick.State;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Listens to three sources: explore item clicks from SearchAdapter, result clicks from
 * SeeMoreAdapter and search controls from the host activity.
 */
public class SearchGroupFragment extends Fragment implements SearchAdapter.ExploreClickListener,
        SeeMoreAdapter.onRecommendedGroupsClickListener, GroupActivityMain.OnSearchControlListener {
    public static final String PROFILE_ID = "profile_id";
    /**
     * Assigned in onViewCreated from the runtime class name, so it is null until the first view
     * has been created.
     */
    protected static String TAG;
    /**
     * Page size sent with every search request. With full pages the offset grows 0, 20, 40.
     */
    private static final Integer ITEMS_PER_PAGE = 20;
    Context context;
    /**
     * Replaced on each explore success with the data of the last non-horizontal section.
     */
    List<ExploreDataItem> exploreDataItem = new ArrayList<>();
    SeeMoreAdapter customGridViewAdapter;
    SearchAdapter adapter;
    /**
     * Backing list given to SeeMoreAdapter in initSearch. Results are added to it and cleared
     * through the adapter.
     */
    private ArrayList<ParcelableHelper> mRecommendedGroupsList = new ArrayList<>();
    /**
     * Saved and restored by the generated Icepick injector, though onViewCreated reloads it from
     * SharedPref.
     */
    @State
    String mActiveProfileId;
    View view;
    @BindView(R.id.progressExplore)
    ProgressBar loader;
    @BindView(R.id.recommendedGroupsGridView)
    RecyclerView recyclerViewSearch;
    @BindView(R.id.idSearchResults)
    FrameLayout noSearchResults;
    @BindView(R.id.idNoInternetLayout)
    FrameLayout noInternetLayout;
    @BindView(R.id.idSomethingWrong)
    FrameLayout somethingWrong;
    @BindView(R.id.idTryAgainBtnNI)
    Button tryAgainBtnNI;
    RecyclerView recyclerView;
    /**
     * True while the search layout is shown. tryAgainSWW reads it to choose which request to
     * retry.
     */
    private boolean isSearchOpen = false;
    /**
     * Kept so that starting a new explore load can cancel the previous call.
     */
    private Call<Explore> fetchExploreCall;
    /**
     * Subscription of the URL prefetch stream built in updateDataInList, disposed in onStop.
     */
    private Disposable urlObserver;
    private CustomTabActivityHelper tabActivityHelper;
    /**
     * Current query. fetchSearchResults compares it with the query captured when a request was
     * sent, to drop late replies.
     */
    String searchQuery = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_group, container, false);
        // ButterKnife fills the @BindView fields and wires the @OnClick handlers from the inflated
        // view. Those fields are usable only after this call.
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((GroupActivityMain) getActivity()).setOnSearchControlListener(this);
        // Replaces any value Icepick restored with the profile stored in preferences.
        mActiveProfileId = SharedPref.getCurrentProfile(context);
        // The host must be a GroupActivityMain or the cast throws. Registering routes search text,
        // back and cancel events here.
        TAG = getClass().getCanonicalName();
        recyclerView = view.findViewById(R.id.recyclerViewSearch);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SearchAdapter(context, this);
        // The adapter is attached before the explore load starts, because the load's reply is
        // added to it.
        recyclerView.setAdapter(adapter);
        fetchSearchGroupData();
        initSearch();
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                hideKeyboard();
                // Returning false leaves the fling to RecyclerView's default handling. The
                // listener only hides the keyboard.
                return false;
            }
        });
    }

    @OnClick(R.id.idTryAgainBtnNI)
    public void tryAgainNI() {
        // Without a connection the no-internet view stays up. With one, it is hidden and the
        // explore load restarts.
        if (isInternetAvailable()) {
            loader.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            fetchSearchGroupData();
        }
    }

    @OnClick(R.id.idTryAgainSWW)
    public void tryAgainSWW() {
        somethingWrong.setVisibility(View.GONE);
        // Retries the request that matches the current mode: the next search page while searching,
        // the explore data otherwise.
        if (isSearchOpen) {
            fetchSearchResults();
        } else {
            loader.setVisibility(View.VISIBLE);
            fetchSearchGroupData();
        }
    }

    private boolean isInternetAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Delegates to Belravan.isNetworkAvailable with the system ConnectivityManager.
        boolean isConnected = Belravan.isNetworkAvailable(cm);
        if (isConnected) {
            return true;
        } else {
            return false;
        }
    }

    private void initSearch() {
        customGridViewAdapter = new SeeMoreAdapter(context, mRecommendedGroupsList, this);
        recyclerViewSearch.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerViewSearch.setLayoutManager(llm);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                recyclerViewSearch.getContext(),
                llm.getOrientation());
        recyclerViewSearch.addItemDecoration(mDividerItemDecoration);
        // onLoadMore ignores the page and count it receives, because fetchSearchResults takes its
        // offset from the adapter.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onScrollChange(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                fetchSearchResults();
            }
        };
        recyclerViewSearch.addOnScrollListener(scrollListener);
        recyclerViewSearch.setAdapter(customGridViewAdapter);
    }

    public void hideKeyboard() {

        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focusedView = getActivity().getCurrentFocus();
        // Nothing happens when no view in the activity has focus, since there is no window token
        // to hide the keyboard from.
        if (inputMethodManager != null && focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focusedView.getWindowToken(), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new helper is created and bound on every start. onStop disposes the prefetch stream
        // before unbinding it.
        tabActivityHelper = new CustomTabActivityHelper();
        tabActivityHelper.bindCustomTabsService(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing stops any prefetch calls still queued before the custom tabs service is
        // unbound.
        if (urlObserver != null && !urlObserver.isDisposed()) {
            urlObserver.dispose();
        }
        tabActivityHelper.unbindCustomTabsService(getActivity());
    }

    private void openMoreSearchLayout() {
        // The layout switches once per search session, so later submits only refresh the results.
        if (!isSearchOpen) {
            isSearchOpen = true;
            view.findViewById(R.id.idSearchLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.idNormalLayout).setVisibility(View.GONE);
        }

        // Hides leftover error and empty views so only the new request's outcome is visible.
        somethingWrong.setVisibility(View.GONE);
        noSearchResults.setVisibility(View.GONE);
        fetchSearchResults();
    }

    private void fetchSearchResults() {
        // The offset is the number of results already shown: 0 for a new query, 20 after one full
        // page, and so on. start and search_query are captured for the stale-reply check below.
        int start = customGridViewAdapter.getItemCount();
        String search_query = searchQuery;
        ServerInterface.fetchGroupSearchResults(context,
                search_query,
                SharedPref.getAccountId(context),
                start,
                ITEMS_PER_PAGE,
                new OnCallbackMethodListener() {
                    @Override
                    public void run(Boolean error, String response) {
                        if (error) {
                            // View changes are posted with runOnUiThread, and they are skipped
                            // once the fragment is no longer attached to its activity.
                            if (isAdded() && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        somethingWrong.setVisibility(View.VISIBLE);
                                        stopLoading();
                                    }
                                });

                            }
                        } else {
                            if (isAdded() && getActivity() != null) {
                                // Parsing happens on the callback's thread, and only the finished
                                // list is handed to the UI thread.
                                ArrayList<ParcelableHelper> recommendedGroupsList = new ArrayList<>();
                                try {
                                    // Expects data.results.groups to be an array. A missing key,
                                    // or any group lacking one of the five fields, throws
                                    // JSONException and sends the whole page to the error view.
                                    JSONObject jsonObjectFully = new JSONObject(response);
                                    JSONObject jsonObjectData = jsonObjectFully.getJSONObject("data");
                                    JSONObject jsonObjectResults = jsonObjectData.getJSONObject("results");
                                    JSONArray jsonArray = jsonObjectResults.getJSONArray("groups");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject singleObject = jsonArray.getJSONObject(i);
                                        String groupName = singleObject.getString("name");
                                        String groupCode = singleObject.getString("code");
                                        String groupPic = singleObject.getString("gpic");
                                        String groupId = singleObject.getString("gid");
                                        String groupSize = singleObject.getString("total_members");
                                        // The constructor takes name, picture, code, id and size,
                                        // an order that differs from the order the fields are read
                                        // above.
                                        recommendedGroupsList.add(new ParcelableHelper(
                                                groupName, groupPic, groupCode, groupId, groupSize
                                        ));
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An empty page after the first one means the end of
                                            // results; the empty view appears only when the first
                                            // page (start 0) is empty. A reply for an older query
                                            // or offset is dropped.
                                            if (!search_query.equals(searchQuery)
                                                    || start != customGridViewAdapter.getItemCount()) {
                                                return;
                                            }
                                            if(recommendedGroupsList.size()>0){
                                                for (ParcelableHelper group : recommendedGroupsList) {
                                                    // Each added group raises the adapter count that the
                                                    // next page's offset is taken from.
                                                    customGridViewAdapter.add(group);
                                                }
                                            }else{
                                                if(start == 0){
                                                    noSearchResults.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            somethingWrong.setVisibility(View.VISIBLE);
                                            stopLoading();
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
    }

    private void fetchSearchGroupData() {
        // Any earlier explore call is cancelled and dropped before a new one is built.
        if (fetchExploreCall != null) {
            fetchExploreCall.cancel();
            fetchExploreCall = null;
        }
        startLoading();
        // The token and account id are read on every call, so the retry in onTokenRefreshed sends
        // the refreshed token.
        final String accessToken = TokenSecurityUtility.getAccessToken(context);
        final String accountId = SharedPref.getAccountId(context);
        final String searchUrl = getString(R.string.SEARCH_AUTH_HOME);
        fetchExploreCall = Belravan.getServer().fetchExploreData(
                searchUrl,
                accessToken,
                accountId);

        ServerInterface.doServerCall(context,
                fetchExploreCall,
                new SimpleServerCallListener<Explore>(context) {
                    @Override
                    public void onTokenRefreshed() {
                        // Every callback checks isAdded and getActivity so that no view is touched
                        // after the fragment is detached. A refreshed token restarts the whole
                        // load.
                        if (isAdded() && getActivity() != null) {
                            fetchSearchGroupData();
                        }

                    }

                    @Override
                    public void onError(String message, String errorType) {
                        if (isAdded() && getActivity() != null) {
                            // Shows the server's message in a snackbar, and the error view stays
                            // hidden.
                            showError(message);
                        }
                    }

                    @Override
                    public void onFailedCustom(GeneralException exception) {
                        if (isAdded() && getActivity() != null) {
                            somethingWrong.setVisibility(View.VISIBLE);
                            stopLoading();
                        }
                    }

                    @Override
                    public void onNoNetworkFound() {
                        if (isAdded() && getActivity() != null) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                            stopLoading();
                        }
                    }

                    @Override
                    public void onSuccess(Explore response) {
                        if (isAdded() && getActivity() != null) {
                            stopLoading();
                            List<ExploreSectionsItem> exploreSectionsItems = response.getData().getJsonMemberFinal().getSections();
                            // When several sections are vertical, the last one in the list wins.
                            for(ExploreSectionsItem exploreSectionsItem : exploreSectionsItems){
                                if(!exploreSectionsItem.isHorizontal()){
                                    exploreDataItem = exploreSectionsItem.getData();
                                }
                            }
                            updateDataInList(exploreSectionsItems);
                        }
                    }
                });
    }


    private void updateDataInList(List<ExploreSectionsItem> exploreSectionsItems) {
        // An exception while filling the adapter is logged and reported in a snackbar. The URL
        // prefetch below still runs.
        try {
            for (ExploreSectionsItem exploreSectionsItem : exploreSectionsItems) {
                adapter.addSectionHeader(exploreSectionsItem);
                if (exploreSectionsItem.isHorizontal()) {
                    adapter.addGridSection(exploreSectionsItem);
                } else {
                    adapter.addDataItems(exploreSectionsItem.getData());
                }
            }
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, "updateDataInList: " + e.getLocalizedMessage());
            showError(getString(R.string.generic_failed_message));
        }

        // Warm up the custom tab with every item URL so opening one is faster
        urlObserver = Observable.fromIterable(exploreSectionsItems)
                .subscribeOn(Schedulers.computation())
                .filter(new Predicate<ExploreSectionsItem>() {
                    @Override
                    public boolean test(ExploreSectionsItem exploreSectionsItem) throws Exception {
                        // Sections without a data list are skipped so that fromIterable below
                        // never receives null.
                        return (exploreSectionsItem.getData() != null);
                    }
                })
                .flatMap(new Function<ExploreSectionsItem, ObservableSource<ExploreDataItem>>() {
                    @Override
                    public ObservableSource<ExploreDataItem> apply(ExploreSectionsItem exploreSectionsItem) throws Exception {
                        // Flattens the items of every section into a single stream.
                        return Observable.fromIterable(exploreSectionsItem.getData());
                    }
                })
                .filter(new Predicate<ExploreDataItem>() {
                    @Override
                    public boolean test(ExploreDataItem exploreDataItem) throws Exception {
                        // Items without a URL are dropped before parsing.
                        return (exploreDataItem.getUrl() != null);
                    }
                }).map(new Function<ExploreDataItem, Uri>() {
                    @Override
                    public Uri apply(ExploreDataItem exploreDataItem) throws Exception {
                        return Uri.parse(exploreDataItem.getUrl());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(Uri url) throws Exception {
                        // Runs on the main thread because of observeOn, using the helper bound in
                        // onStart.
                        tabActivityHelper.mayLaunchUrl(url, null, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure ends the stream and is only logged. Nothing is shown to the
                        // user.
                        CustomLog.getInstance().d(TAG, "accept: " + throwable.getLocalizedMessage());
                    }
                });
    }

    private void startLoading() {
        loader.setVisibility(View.VISIBLE);
    }

    private void showError(@NonNull String message) {
        loader.setVisibility(View.GONE);
        // Used for server messages and adapter failures. Unlike the error views, it offers no
        // retry.
        Belravan.showErrorSnackBar(getActivity(), message);
    }

    private void stopLoading() {
        loader.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null)
            Belravan.getInstance().trackScreenView(this.getClass().getName(),getActivity());
    }

    @Override
    public void onJoinClick(int position, View view, ExploreDataItem exploreDataItem) {
        // The dialog gets the profile read from preferences at click time.
        GroupJoinDialog
                .getInstance(SharedPref.getCurrentProfile(context), exploreDataItem).show(getActivity().getSupportFragmentManager(), "asd");

    }

    @Override
    public void onGridItemClick(int position, View view, ExploreDataItem exploreDataItem) {
        if (!Belravan.isNetworkAvailable((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
            // Without a connection a snackbar is shown and nothing is opened.
            Belravan.showErrorSnackBar(getActivity(), context.getString(R.string.no_internet_found));
            return;
        }
        CustomTabsIntent tabsIntent = new CustomTabsIntent
                .Builder()
                .addDefaultShareMenuItem()
                .enableUrlBarHiding()
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(context, R.color.feedBlue))
                .build();
        // The tracking parameter is joined with "&" when the URL already has a query string.
        final String url = exploreDataItem.getUrl()
                + (exploreDataItem.getUrl().contains("?") ? "&" : "?") + "utm_source=featured_android";
        // The fallback callback opens the same tagged URL in GeneralWebViewActivity with the
        // active profile id.
        CustomTabActivityHelper.openCustomTab(getActivity(), tabsIntent, Uri.parse(url),
                new CustomTabActivityHelper.CustomTabFallback() {
                    @Override
                    public void openUri(Activity activity, Uri mUri) {
                        startActivity(GeneralWebViewActivity.newInstance(context, url, mActiveProfileId, null));
                    }
                });
    }

    @Override
    public void onSectionMoreClick(int position, View view, ExploreSectionsItem exploreSectionsItem) {
        Intent sectionMoreIntent = new Intent(context, SeeMoreActivity.class);
        sectionMoreIntent.putExtra(SeeMoreActivity.PROFILE_ID, mActiveProfileId);
        sectionMoreIntent.putExtra(SeeMoreActivity.ACTIVITY_TITLE, exploreSectionsItem.getName());
        sectionMoreIntent.putExtra(SeeMoreActivity.ACTIVITY_MODE, SeeMoreActivity.MODE_MORE_SECTION);
        // The section's next value is passed as the see-more URL, with a fixed string used when it
        // is null.
        sectionMoreIntent.putExtra(SeeMoreActivity.SECTION_MORE_URL,
                exploreSectionsItem.getNext() != null ? exploreSectionsItem.getNext() : "grp_featured_a_m");
        startActivity(sectionMoreIntent);
    }

    private void openKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onItemClick(int itemPosition, View view) {
        recommendGroupClicked(itemPosition, view);
    }

    private void recommendGroupClicked(int position, View view) {
        // Copies the chosen search result into an ExploreDataItem so the join dialog used for
        // explore items can show it.
        ParcelableHelper group = customGridViewAdapter.getItem(position);
        String groupCode = group.getGroupCode();
        ExploreDataItem exploreDataItem = new ExploreDataItem();
        exploreDataItem.setCode(groupCode);
        exploreDataItem.setName(group.getGroupName());
        exploreDataItem.setGpic(group.getImageURl());
        exploreDataItem.setId(group.getGroupId());
        exploreDataItem.setSize(group.getGroupSize());
        // setTransitionName exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setTransitionName("explore_row_join" + exploreDataItem.getId());
        }
        GroupJoinDialog.getInstance(SharedPref.getCurrentProfile(context), exploreDataItem).show(getActivity().getSupportFragmentManager(), "asd");
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onSearchBack() {

    }

    @Override
    public void onSearchCancel() {
        // Clearing the adapter resets the next search's offset to 0.
        customGridViewAdapter.clear();
        isSearchOpen = false;
        view.findViewById(R.id.idSearchLayout).setVisibility(View.GONE);
        view.findViewById(R.id.idNormalLayout).setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    @Override
    public void onEditorAction(String s) {
        // Empty submits are ignored.
        if (s.length() != 0) {
            hideKeyboard();
            // Clearing before setting the new query makes the first request start at offset 0. A
            // reply still pending for the old query is then dropped by the check in
            // fetchSearchResults.
            customGridViewAdapter.clear();
            searchQuery = s;
            openMoreSearchLayout();
        }
    }
}
