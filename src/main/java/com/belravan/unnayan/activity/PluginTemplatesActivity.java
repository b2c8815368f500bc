/*
 * Shows the plugin types passed in by the caller as a vertical list. Tapping one either hands it
 * to PluginEditActivity or, for one special type, asks for confirmation and creates the plugin on
 * the server right away. The profile id, active group and type array come from the launching
 * intent on first start and from the saved bundle after a recreate, and onSaveInstanceState writes
 * the same three keys back. createPlugin shows a progress dialog and sends a CreatePluginRequest
 * through ServerInterface; on success it closes the screen. A token refresh or Retry runs it
 * again, and other failures show a dialog or a snackbar.
 */
package com.belravan.unnayan.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.PluginCategoryAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.plugin.PluginType;
import com.belravan.unnayan.model.requests.CreatePluginRequest;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import retrofit2.Response;

public class PluginTemplatesActivity extends BaseActivity implements
    PluginCategoryAdapter.PluginCategoryClick {

  /**
   * The plugin type array arrives and is saved under this key, and the single chosen type is
   * forwarded under it to PluginEditActivity.
   */
  public final static String KEY_CATEGORY = "key_category";
  /**
   * For this type value a tap creates the plugin directly from the type's fixed description, logo
   * and showcase image instead of opening the editor.
   */
  private static final int PLUGIN_TYPE_DIRECT = 4;
  private PluginCategoryAdapter mAdapter;

  @BindView(R.id.pluginSettingToolbar)
  Toolbar mMemberListToolbar;

  /**
   * Stays null when neither the intent nor the saved state holds the array, and is passed to the
   * adapter as it is.
   */
  private PluginType[] pluginsTypes;
  private String profileId;
  private Group activeGroup;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Binding must happen before createToolbar, which reads mMemberListToolbar.
    ButterKnife.bind(this);
    createToolbar();
    // A null bundle means a first start, so the values come from the intent; otherwise they come
    // from what onSaveInstanceState stored.
    if (savedInstanceState == null) {
      profileId = getIntent().getStringExtra(GroupSettingsActivity.KEY_PROFILE);
      activeGroup = getIntent().getParcelableExtra(GroupSettingsActivity.KEY_GROUP);

      // Parses only when the extra is present; otherwise pluginsTypes keeps its null value.
      if (getIntent().getParcelableArrayExtra(KEY_CATEGORY) != null)
        parsePluginTypes(getIntent().getParcelableArrayExtra(KEY_CATEGORY));

    } else {
      profileId = savedInstanceState.getString(GroupSettingsActivity.KEY_PROFILE);
      activeGroup = savedInstanceState.getParcelable(GroupSettingsActivity.KEY_GROUP);
      if (savedInstanceState.getParcelableArray(KEY_CATEGORY) != null)
        parsePluginTypes(savedInstanceState.getParcelableArray(KEY_CATEGORY));
    }

    // The list is not a bound field, so it is looked up here.
    RecyclerView pluginTypeList = (RecyclerView) findViewById(R.id.plugin_cardList);
    mAdapter = new PluginCategoryAdapter(this, pluginsTypes, PluginTemplatesActivity.this);
    pluginTypeList.setAdapter(mAdapter);
    pluginTypeList.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    pluginTypeList.setLayoutManager(layoutManager);
  }

  /**
   * Copies the elements one by one instead of casting the whole array, since the array's runtime
   * type may be Parcelable[]. An element of another type throws ClassCastException, and an empty
   * input gives an empty array.
   */
  private void parsePluginTypes(Parcelable[] pluginsTypesArray) {
    pluginsTypes = new PluginType[pluginsTypesArray.length];
    for (int i = 0; i < pluginsTypesArray.length; i++) {
      pluginsTypes[i] = (PluginType) pluginsTypesArray[i];
    }
  }

  private void createToolbar() {

    mMemberListToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
    mMemberListToolbar.setTitle("Available Plugins");
    mMemberListToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp_compressed);
    mMemberListToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    // On API 21 and above the status bar is tinted colorPrimaryDark. setStatusBarColor has no
    // effect unless the window draws system bar backgrounds and the status bar is not translucent,
    // so both flags are set first.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //Lollipop
      Window window = getWindow();
      // clear FLAG_TRANSLUCENT_STATUS flag:

      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

      // finally change the color
      window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the same three values that onCreate restores; pluginsTypes may be null here.
    outState.putParcelableArray(KEY_CATEGORY, pluginsTypes);
    outState.putString(GroupSettingsActivity.KEY_PROFILE, profileId);
    outState.putParcelable(GroupSettingsActivity.KEY_GROUP, activeGroup);
  }

  @Override
  public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
  }

  @Override
  public int getLayout() {
    return R.layout.activity_plugin_templates;
  }

  @Override
  public void onPluginCategoryClick(final PluginType pluginType, int selectedIndex) {

    // Every other type goes to the editor with the group, the profile and the chosen type. This
    // activity then finishes, so going back skips it.
    if (pluginType.getType() != PLUGIN_TYPE_DIRECT) {
      Intent intent = new Intent(PluginTemplatesActivity.this,PluginEditActivity.class);
      intent.putExtra(GroupSettingsActivity.KEY_GROUP, activeGroup);
      intent.putExtra(GroupSettingsActivity.KEY_PROFILE, profileId);
      intent.putExtra(KEY_CATEGORY, pluginType);
      startActivity(intent);
      finish();
    } else {
      // Asks for confirmation first; a type named Chat, for example, shows "Create Chat plugin".
      // OK dismisses the dialog and calls createPlugin, and Cancel only dismisses it.
      Belravan.showErrorDialog(PluginTemplatesActivity.this,
          String.format("Create %s plugin", pluginType.getName()),
          null, getString(R.string.ok),
          getString(R.string.error_dialog_button_cancel), new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
              super.onPositive(dialog);
              dialog.dismiss();
              createPlugin(pluginType);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
              super.onNegative(dialog);
              dialog.dismiss();
            }
          });
    }

  }

  /**
   * Builds the request from the type's fixed fields, the active group's id, the profile id and the
   * current access token. activeGroup must be non-null here because its id is read without a
   * check.
   */
  private void createPlugin(final PluginType pluginType) {
    final String pluginName = pluginType.getName();
    final String description = pluginType.getPluginFixedDescription();
    final String logo = pluginType.getPluginFixedLogo();
    final String showCaseImage = pluginType.getPluginFixedShowcaseImage();

    String msg = String.format("Creating %s plugin", pluginName);
    final MaterialDialog dialog = Belravan.showProgressDialog(PluginTemplatesActivity.this, msg,
        "Please wait");
    dialog.show();
    // The token is read on every call, so a rerun after onTokenRefreshed sends the refreshed
    // token.
    String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
    final CreatePluginRequest params;
    params = new CreatePluginRequest(accessToken
        , activeGroup.getId(), profileId, pluginName, description, pluginType.getType(),
        false, null, logo,showCaseImage);

    String endPoint = getString(R.string.CREATE_PLUGIN);
    ServerInterface.doServerCall(PluginTemplatesActivity.this,
        Belravan.getServer().createPlugin(endPoint, params),
        new ServerCallListener() {
          @Override
          public void onSuccess(Response response) {
            // Only a plain success closes the screen.
            dialog.dismiss();
            PluginTemplatesActivity.this.finish();
          }

          @Override
          public void onTokenRefreshed() {
            // Dismisses this attempt's dialog before calling createPlugin again, which opens its
            // own dialog. No counter limits how often this repeats.
            dialog.dismiss();
            createPlugin(pluginType);
          }

          @Override
          public void onGenericFailure(GenericException e) {
            showErrorOnCreation(e.getMessage());
          }

          // Used by both failure callbacks. It dismisses the progress dialog and offers Retry, a
          // full new createPlugin run, or Close, which leaves the activity open.
          private void showErrorOnCreation(String msg) {
            dialog.dismiss();
            Belravan.showErrorDialog(PluginTemplatesActivity.this, "Error", msg,
                "Retry", "Close", new MaterialDialog.ButtonCallback() {
                  @Override
                  public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    dialog.dismiss();
                    createPlugin(pluginType);
                  }

                  @Override
                  public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    dialog.dismiss();
                  }
                });
          }

          @Override
          public void onFailedCustom(GeneralException e) {
            // Shows fixed text instead of the exception's message.
            showErrorOnCreation("Failed to create a new plugin");
          }

          // This path shows a snackbar instead of an error dialog.
          @Override
          public void onNoNetworkFound() {
            dialog.dismiss();
            Belravan.showErrorSnackBar(PluginTemplatesActivity.this,
                getString(R.string.no_internet_found_longer));
          }

          @Override
          public void onSpecialSuccess(String serverError) {
            // Dismisses the dialog but, unlike onSuccess, leaves the activity open.
            dialog.dismiss();
          }
        });
  }
}
