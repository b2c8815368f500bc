package com.belravan.unnayan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.generics.SingleImageFullActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.plugin.Plugin;
import com.belravan.unnayan.model.plugin.PluginType;
import com.belravan.unnayan.model.requests.CreatePluginRequest;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import retrofit2.Response;

/**
 * Shows a group plugin to its admin. Opened with a plugin type only ("key_category"), it prepares
 * a new plugin from the type's fixed name, description and images, which the admin may edit and
 * then create; opened with an existing plugin ("key_plugin_edit") it shows that plugin.
 */
public class PluginEditActivity extends BaseActivity {

    public static final String KEY_PLUGIN_EDIT = "key_plugin_edit";
    public static final String KEY_CATEGORY = "key_category";

    @BindView(R.id.pluginSettingToolbar)
    Toolbar mMemberListToolbar;
    @BindView(R.id.pluginName_edittext)
    EditText mPluginTitleEditText;
    @BindView(R.id.text_input_layout_plugin_name)
    TextInputLayout mPluginTitleTextInput;
    @BindView(R.id.text_input_layout_plugin_desc)
    TextInputLayout mPluginDescriptionTextInput;
    @BindView(R.id.pluginDescription_edittext)
    EditText mPluginDescriptionEditText;
    @BindView(R.id.plugin_status_txtview)
    TextView switchStatus;
    @BindView(R.id.toggleButton)
    ToggleButton mToggleSwitch;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_add)
    Button mButtonAdd;
    @BindView(R.id.imageButton_plugin_static_edit)
    ImageButton staticEditButton;
    @BindView(R.id.progress_plugin_static_edit)
    MaterialProgressBar editStaticProgress;
    @BindView(R.id.activity_plugin_edit)
    ConstraintLayout constraintLayout;
    @BindView(R.id.imageView_plugin_big)
    ImageView bigImage;
    @BindView(R.id.imageView_plugin_thumb)
    CircleImageView thumbImage;
    @BindView(R.id.button_delete_plugin)
    Button mButtonDelete;
    @BindView(R.id.button_activate_deactivate)
    Button mActivateDeactivate;
    @BindView(R.id.cardView_plugin_static_edit)
    CardView cardEditStatic;
    @BindView(R.id.imageButton_plugin_packages_edit)
    ImageButton mPackagesEditButton;
    @BindView(R.id.progress_plugin_packages_edit)
    MaterialProgressBar mEditPackagesProgress;
    @BindView(R.id.nestedScrollView_Edit_Plugin)
    NestedScrollView nestedScrollView;

    private Group activeGroup;
    private String profileId;
    @Nullable
    private Plugin plugin;
    @Nullable
    private PluginType pluginType;
    private String logoUrl;
    private String showcaseUrl;

    @Override
    public void doSomethingBeforeInflatingLayout(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_plugin_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(mMemberListToolbar);
        mMemberListToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        activeGroup = getIntent().getParcelableExtra(GroupSettingsActivity.KEY_GROUP);
        profileId = getIntent().getStringExtra(GroupSettingsActivity.KEY_PROFILE);
        plugin = getIntent().getParcelableExtra(KEY_PLUGIN_EDIT);
        pluginType = getIntent().getParcelableExtra(KEY_CATEGORY);

        mEditPackagesProgress.setVisibility(View.GONE);
        editStaticProgress.setVisibility(View.GONE);
        mToggleSwitch.setVisibility(View.GONE);
        if (plugin != null) {
            changeTitle(plugin.getName());
            mPluginTitleEditText.setText(plugin.getName());
            switchStatus.setText(plugin.getPstatus_v());
            logoUrl = plugin.getThumb_url();
            setFieldsEditable(false);
            mButtonAdd.setVisibility(View.GONE);
        } else if (pluginType != null) {
            changeTitle(pluginType.getName());
            mPluginTitleEditText.setText(pluginType.getName());
            mPluginDescriptionEditText.setText(pluginType.getPluginFixedDescription());
            logoUrl = pluginType.getPluginFixedLogo();
            showcaseUrl = pluginType.getPluginFixedShowcaseImage();
            mButtonAdd.setText(R.string.plugin_edit_create);
            mButtonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPlugin();
                }
            });
        }
        // Removing or switching off a plugin is not offered from here.
        mButtonDelete.setVisibility(View.GONE);
        mActivateDeactivate.setVisibility(View.GONE);
        mPackagesEditButton.setVisibility(View.GONE);
        if (logoUrl != null) {
            GlideApp.with(this).load(logoUrl).into(thumbImage);
        }
        if (showcaseUrl != null) {
            GlideApp.with(this).load(showcaseUrl).into(bigImage);
        }
    }

    private void setFieldsEditable(boolean editable) {
        mPluginTitleEditText.setEnabled(editable);
        mPluginDescriptionEditText.setEnabled(editable);
    }

    @OnClick(R.id.imageButton_plugin_static_edit)
    void editStaticClick(View view) {
        setFieldsEditable(!mPluginTitleEditText.isEnabled());
    }

    @OnClick(R.id.imageView_plugin_big)
    void bigImageClick(View view) {
        if (showcaseUrl != null) {
            startActivity(SingleImageFullActivity.getIntent(this, mPluginTitleEditText.getText().toString(), showcaseUrl));
        }
    }

    @OnClick(R.id.imageView_plugin_thumb)
    void thumbImageClick(View view) {
        if (logoUrl != null) {
            startActivity(SingleImageFullActivity.getIntent(this, mPluginTitleEditText.getText().toString(), logoUrl));
        }
    }

    @OnClick(R.id.button_delete_plugin)
    void deleteButtonClick(View view) {
    }

    @OnClick(R.id.button_activate_deactivate)
    void deactivateActivateClick(View view) {
    }

    @OnClick(R.id.imageButton_plugin_packages_edit)
    void editPackagesClick(View view) {
    }

    /** Creates the plugin from the (possibly edited) name and description, as a free plugin. */
    private void createPlugin() {
        final String name = mPluginTitleEditText.getText().toString().trim();
        if (name.isEmpty()) {
            mPluginTitleTextInput.setError(getString(R.string.plugin_edit_name_empty));
            return;
        }
        final MaterialDialog dialog = Belravan.showProgressDialog(this, getString(R.string.plugin_edit_creating), "Please wait");
        CreatePluginRequest params = new CreatePluginRequest(TokenSecurityUtility.getAccessToken(getApplicationContext()),
                activeGroup.getId(), profileId, name, mPluginDescriptionEditText.getText().toString().trim(),
                pluginType.getType(), false, null, logoUrl, showcaseUrl);
        ServerInterface.doServerCall(this, Belravan.getServer().createPlugin(getString(R.string.CREATE_PLUGIN), params),
                new ServerCallListener() {
                    @Override
                    public void onSuccess(Response response) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onTokenRefreshed() {
                        dialog.dismiss();
                        createPlugin();
                    }

                    @Override
                    public void onGenericFailure(GenericException e) {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(PluginEditActivity.this, e.getMessage());
                    }

                    @Override
                    public void onFailedCustom(GeneralException e) {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(PluginEditActivity.this, getString(R.string.generic_failed_message));
                    }

                    @Override
                    public void onNoNetworkFound() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(PluginEditActivity.this, getString(R.string.no_internet_found_longer));
                    }

                    @Override
                    public void onSpecialSuccess(String serverError) {
                    }
                });
    }
}
