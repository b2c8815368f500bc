/*
 * Lists the plugins set up for one group and sends the user on to create or edit them. Every
 * onResume refetches the list from the server behind a progress dialog. The response decides
 * between the empty-state layout and the list, records in SharedPref whether the group has
 * plugins, and may trigger a silent group-plugin refresh. Plugin types from the response are kept
 * in pluginsTypes, which survives recreation through the saved-state bundle. They are handed whole
 * to the template screen, or matched against a clicked plugin's category for the edit screen.
 */
package com.belravan.unnayan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.PluginListAvailableAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.plugin.Plugin;
import com.belravan.unnayan.model.plugin.PluginBase;
import com.belravan.unnayan.model.plugin.PluginListData;
import com.belravan.unnayan.model.plugin.PluginType;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class PluginSettingListActivity extends BaseActivity implements PluginListAvailableAdapter.PluginClickListener{


    @BindView(R.id.pluginSettingToolbar)
    Toolbar mMemberListToolbar;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.fab_create)
    FloatingActionButton fabAdd;
    @BindView(R.id.relative_container)
    RelativeLayout mRelativeContainer;
    @BindView(R.id.firstTimeLayout)
    RelativeLayout mFirstTimeLayout;
    @BindView(R.id.firstTimepluginCreateButton)
    Button mFirstTimeAddPluginButton;


    Context context;
    /**
     * Categories from the last response. They are passed to the template screen and searched on a
     * plugin click, and they are saved and restored across recreation.
     */
    private PluginType[] pluginsTypes;

    private Group activeGroup;
    private String profileId;
    RecyclerView.LayoutManager recylerViewLayoutManager;

    /**
     * Starts at -1, which no plugin count can equal, so a comparison against this value always
     * counts as a change.
     */
    private int pluginCountOld = -1;

    PluginListAvailableAdapter mAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        createToolbar();

        context = this;

        // On first launch, profile and group come from the intent. After recreation they come from
        // the saved bundle, together with the plugin types. The plugin list itself is not saved
        // because onResume fetches it again.
        if (savedInstanceState==null) {
            profileId = getIntent().getStringExtra(GroupSettingsActivity.KEY_PROFILE);
            activeGroup = getIntent().getParcelableExtra(GroupSettingsActivity.KEY_GROUP);

        } else {
            profileId = savedInstanceState.getString(GroupSettingsActivity.KEY_PROFILE);
            activeGroup = savedInstanceState.getParcelable(GroupSettingsActivity.KEY_GROUP);
            Parcelable[] savedTypes = savedInstanceState.getParcelableArray("plugin_types");
            // getParcelableArray returns a Parcelable[], which cannot be cast straight to
            // PluginType[]. Arrays.copyOf builds a new array with the PluginType[] runtime type
            // instead, and a missing entry stays null.
            pluginsTypes = savedTypes == null ? null : Arrays.copyOf(savedTypes, savedTypes.length, PluginType[].class);
        }

        // The empty state is shown until a fetch returns plugins.
        showEmptyStateView();

        // use a linear layout manager
        recylerViewLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(recylerViewLayoutManager);
        // The adapter starts with a null data set; fetchPluginData fills it through setDataSet.
        mAdapter = new PluginListAvailableAdapter(context, null);
        mAdapter.setPluginClickListener(this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        fabAdd.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchPluginData();
    }

    /**
     * Runs on every onResume, so returning from the create or edit screens refreshes the list. The
     * progress dialog is dismissed on every outcome of the server call.
     */
    private void fetchPluginData(){

        final MaterialDialog dialog = Belravan.buildProgressDialogWithFinishActivity(this, "Plugin", "Loading...");
        dialog.show();

        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String URL = getString(R.string.FETCH_PLUGIN_LIST_OF_GROUP);
        Call<PluginBase> call = Belravan.getServer().fetchPluginListOfGroup(URL, accessToken, activeGroup.getId(), profileId);

        ServerInterface.doServerCall(context, call, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {

                onSuccessFetchingData(((PluginBase)response.body()));
                dialog.dismiss();
            }

            @Override
            public void onTokenRefreshed() {
                dialog.dismiss();
                // After a token refresh the whole fetch is repeated with a new dialog and a fresh
                // access token.
                fetchPluginData();
            }

            @Override
            public void onGenericFailure(GenericException e) {
                dialog.dismiss();
                // Each failure path closes the loader and offers OK (finish this screen) or Retry
                // (fetch again).
                showErrorDialogWithFinishActivity(e.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                dialog.dismiss();
                showErrorDialogWithFinishActivity(getString(R.string.failed_detail_change_error));
            }

            @Override
            public void onNoNetworkFound() {
                dialog.dismiss();
                showErrorDialogWithFinishActivity(getString(R.string.no_internet_found_longer));
            }

            @Override
            public void onSpecialSuccess(String body) {
                // Here the raw body is parsed with Gson, and only its plugin types are kept; the
                // screen moves to the empty state with those types available for creating a
                // plugin.
                dialog.dismiss();
                Gson gson = new Gson();
                PluginBase pluginData = gson.fromJson(body, PluginBase.class);
                PluginListData data = pluginData.getData();
                PluginType[] types = data.getPluginTypes();
                if(types!=null)
                    onSuccessOnlyPluginType(types);
            }
        });
    }

    /**
     * Uses a two-button dialog. The positive button closes the activity, and the negative button
     * dismisses the dialog and starts a new fetch.
     */
    private void showErrorDialogWithFinishActivity(String message){
        Belravan.showErrorDialog(
            PluginSettingListActivity.this, "Error",
                message,
                getString(R.string.ok),
                getString(R.string.error_dialog_button_retry),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        PluginSettingListActivity.this.finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        fetchPluginData();
                    }
                }
        );
    }

    /**
     * Handles three cases. A null body only shows the empty state. A body without data marks the
     * group as having no plugins and checks the count as 0. Data with plugins fills the list,
     * marks the group as having plugins and checks the count against the array length. If data has
     * types but no plugins, the types are stored and the view is left as it was.
     */
    private void onSuccessFetchingData(PluginBase pluginData) {
        if (pluginData == null) {
            //SOMETHING HAS GONE WRONG
            showEmptyStateView();
        } else {
            PluginListData data = pluginData.getData();
            if(data == null ){
                //NO PLUGINS EXIST FOR THIS GROUP
                showEmptyStateView();
                SharedPref.setIsGroupPluginEnabled(this, activeGroup.getId(), false);
                checkAndCallPluginChange(null);
            } else {
                if(data.getPluginTypes()!=null) {
                    pluginsTypes = data.getPluginTypes();
                }

                if(data.getPlugins() != null) {
                    mAdapter.setDataSet(Arrays.asList(data.getPlugins()));
                    showFilledDataView();
                    SharedPref.setIsGroupPluginEnabled(this, activeGroup.getId(), true);
                    checkAndCallPluginChange(data.getPlugins());
                }
            }
        }
    }

    /**
     * A null array counts as 0 plugins. When the count differs from pluginCountOld, the silent
     * group-plugin call runs with callbacks that do nothing, so its outcome does not change this
     * screen.
     */
    private void checkAndCallPluginChange(Plugin[] mPlugins){

        int pluginCountNew = 0;
        if(mPlugins == null){
            pluginCountNew = 0;
        } else{
            pluginCountNew = mPlugins.length;
        }

        if(pluginCountOld != pluginCountNew){
            ServerInterface.silentGroupPluginCall(this, profileId, activeGroup.getId(), new GenericMethodCallback() {
                @Override
                public void run(Object... values) {
                }
            }, new GenericMethodCallback() {
                @Override
                public void run(Object... values) {
                }
            });
        }
    }

    /**
     * Used for a body parsed in onSpecialSuccess: the types are kept so the create buttons can
     * pass them on.
     */
    private void onSuccessOnlyPluginType(PluginType[] types){
        pluginsTypes = types;
        showEmptyStateView();
    }

    /**
     * Only one of the two states shows at a time: the first-time layout, or the list container
     * with the add button.
     */
    private void showEmptyStateView(){
        mFirstTimeLayout.setVisibility(View.VISIBLE);
        fabAdd.setVisibility(View.GONE);
        mRelativeContainer.setVisibility(View.GONE);
    }

    private void showFilledDataView(){
        mFirstTimeLayout.setVisibility(View.GONE);
        mRelativeContainer.setVisibility(View.VISIBLE);
        fabAdd.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.fab_create)
    void floatingButtonClick(View view){
        Intent intent = new Intent(PluginSettingListActivity.this, PluginTemplatesActivity.class);
        // Passes the whole category array; it may be null if no response has supplied types yet.
        intent.putExtra("key_category", pluginsTypes);
        intent.putExtra(GroupSettingsActivity.KEY_GROUP, activeGroup);
        intent.putExtra(GroupSettingsActivity.KEY_PROFILE, profileId);
        startActivity(intent);
    }

    @OnClick(R.id.firstTimepluginCreateButton)
    void emptyViewButtonClick(View view){
        Intent intent = new Intent(PluginSettingListActivity.this, PluginTemplatesActivity.class);
        intent.putExtra("key_category", pluginsTypes);
        intent.putExtra(GroupSettingsActivity.KEY_GROUP, activeGroup);
        intent.putExtra(GroupSettingsActivity.KEY_PROFILE, profileId);
        startActivity(intent);
    }

    private void removeItem(int position) {
        mAdapter.removeItem(position);
    }

    private void createToolbar() {
        mMemberListToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        mMemberListToolbar.setTitle("Available Plugins");
        mMemberListToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp_compressed);

        mMemberListToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginSettingListActivity.this.finish();
            }
        });

        // On Lollipop and later, the status bar color only takes effect with system bar
        // backgrounds drawn by the window and translucent status cleared, hence the flag changes
        // before setStatusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }


    @Override
    public int getLayout() {
        return R.layout.activity_plugin_setting_available;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstance) {

    }

    /**
     * Keeps profile, group and plugin types so onCreate can restore them without the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(GroupSettingsActivity.KEY_PROFILE, profileId);
        outState.putParcelable(GroupSettingsActivity.KEY_GROUP, activeGroup);
        outState.putParcelableArray("plugin_types", pluginsTypes);
    }

    @Override
    public void onPluginClick(int position) {
        Plugin selectedPlugin = mAdapter.getPlugin(position);
        PluginType mCatg = null;
        // A linear scan with no break, so if several types match the plugin's category the last
        // one wins. If none match, null is passed to the edit screen.
        for(PluginType category : pluginsTypes) {
            if(category.getType() == selectedPlugin.getCatg()){
                mCatg = category;
            }
        }
        openPluginEditActivity(selectedPlugin, mCatg);
    }

    private void openPluginEditActivity(Plugin plugin, PluginType pluginType){
        // Sends the single matched category under the same "key_category" extra name that the
        // template screen receives as an array.
        Intent openPluginEditActivity = new Intent(context, PluginEditActivity.class);
        openPluginEditActivity.putExtra(GroupSettingsActivity.KEY_GROUP, activeGroup);
        openPluginEditActivity.putExtra(GroupSettingsActivity.KEY_PROFILE, profileId);
        openPluginEditActivity.putExtra("key_plugin_edit", plugin);
        openPluginEditActivity.putExtra("key_category", pluginType);
        context.startActivity(openPluginEditActivity);
    }
}
