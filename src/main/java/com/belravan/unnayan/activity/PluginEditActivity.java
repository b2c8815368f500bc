/*
 * Picks one of two modes from the Intent. An existing plugin, which wins when both extras are
 * present, starts read-only and triggers fetchPluginDetail, whose reply goes through showPlugin to
 * fill the fields and reveal delete, activate or deactivate and, for paid plugins, package
 * editing. A plugin type alone fills the fields from the type and turns the add button into a
 * create button. Each server call of the existing-plugin mode uses an EditCallListener, which
 * shows a progress bar from its construction until any callback and replays the call after a token
 * refresh. The plugin, logoUrl and showcaseUrl fields are shared state that showPlugin replaces
 * and later calls read.
 */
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.generics.SingleImageFullActivity;
import com.belravan.unnayan.adapter.PluginEditingAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.plugin.Plugin;
import com.belravan.unnayan.model.plugin.PluginPaidPackage;
import com.belravan.unnayan.model.plugin.PluginType;
import com.belravan.unnayan.model.plugin.SinglePluginBase;
import com.belravan.unnayan.model.requests.CreatePluginRequest;
import com.belravan.unnayan.model.requests.UpdatePackageRequest;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows a group plugin to its admin. Opened with a plugin type only ("key_category"), it prepares
 * a new plugin from the type's fixed name, description and images, which the admin may edit and
 * then create; opened with an existing plugin ("key_plugin_edit") it fetches the plugin's detail,
 * where the admin edits its name and description, activates or deactivates it, deletes it and, for
 * a paid plugin, edits its packages.
 */
public class PluginEditActivity extends BaseActivity implements PluginEditingAdapter.PluginPackageDeleteListener {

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

    /**
     * Taken from the Intent under GroupSettingsActivity's keys and sent with every server request
     * made here.
     */
    private Group activeGroup;
    private String profileId;
    /**
     * Null when creating from a type, and replaced by the fetched detail in showPlugin. The
     * delete, activate and package buttons that read it stay hidden until then.
     */
    @Nullable
    private Plugin plugin;
    @Nullable
    private PluginType pluginType;
    /**
     * Taken from the plugin or type at start, replaced by the detail, drawn by loadImages and sent
     * back when saving or creating. For an existing plugin showcaseUrl stays null until the detail
     * arrives.
     */
    private String logoUrl;
    private String showcaseUrl;
    /**
     * Set only for a paid plugin, in showPlugin; the package handlers that use it become reachable
     * only after that.
     */
    private PluginEditingAdapter mAdapter;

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

        // Progress bars stay hidden until an EditCallListener shows one, and the toggle switch is
        // never shown on this screen.
        mEditPackagesProgress.setVisibility(View.GONE);
        editStaticProgress.setVisibility(View.GONE);
        mToggleSwitch.setVisibility(View.GONE);
        // An existing plugin wins over a type if both extras are given. Its fields start disabled
        // and are filled again once the detail is fetched.
        if (plugin != null) {
            changeTitle(plugin.getName());
            mPluginTitleEditText.setText(plugin.getName());
            switchStatus.setText(plugin.getPstatus_v());
            logoUrl = plugin.getThumb_url();
            setFieldsEditable(false);
            mButtonAdd.setVisibility(View.GONE);
            fetchPluginDetail();
        } else if (pluginType != null) {
            changeTitle(pluginType.getName());
            mPluginTitleEditText.setText(pluginType.getName());
            mPluginDescriptionEditText.setText(pluginType.getPluginFixedDescription());
            logoUrl = pluginType.getPluginFixedLogo();
            showcaseUrl = pluginType.getPluginFixedShowcaseImage();
            // For a new plugin the fields are not disabled here, and the add button creates the
            // plugin instead of adding packages.
            mButtonAdd.setText(R.string.plugin_edit_create);
            mButtonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPlugin();
                }
            });
        }
        // Shown once the plugin's detail has arrived.
        mButtonDelete.setVisibility(View.GONE);
        mActivateDeactivate.setVisibility(View.GONE);
        mPackagesEditButton.setVisibility(View.GONE);
        // Draws whatever URLs are known now: for an existing plugin only the thumbnail, since the
        // showcase image follows in showPlugin.
        loadImages();
    }

    private void loadImages() {
        // Each image is loaded only when its URL is known, so a missing one keeps whatever the
        // layout shows.
        if (logoUrl != null) {
            GlideApp.with(this).load(logoUrl).into(thumbImage);
        }
        if (showcaseUrl != null) {
            GlideApp.with(this).load(showcaseUrl).into(bigImage);
        }
    }

    /** Shows the plugin's detail; a paid plugin's packages are listed for editing. */
    private void showPlugin(Plugin detail) {
        // Replacing the field makes later calls, and the status test in deactivateActivateClick,
        // use the server's current state.
        plugin = detail;
        changeTitle(detail.getName());
        mPluginTitleEditText.setText(detail.getName());
        mPluginDescriptionEditText.setText(detail.getDesc());
        switchStatus.setText(detail.getPstatus_v());
        logoUrl = detail.getThumb_url();
        showcaseUrl = detail.getShowcase_url();
        loadImages();
        mButtonDelete.setVisibility(View.VISIBLE);
        mActivateDeactivate.setVisibility(View.VISIBLE);
        // A pstatus of 1 offers deactivation and any other value activation, the same test
        // deactivateActivateClick uses to pick its call.
        mActivateDeactivate.setText(detail.getPstatus() == 1 ? R.string.plugin_edit_deactivate : R.string.plugin_edit_activate);
        // Only a paid plugin gets the package list. A new adapter replaces any earlier one each
        // time the detail is shown, such as after saving packages.
        if (detail.getIsp()) {
            mAdapter = new PluginEditingAdapter(this, detail, detail.getPackages(), this);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setAdapter(mAdapter);
            mPackagesEditButton.setVisibility(View.VISIBLE);
            mButtonAdd.setVisibility(View.VISIBLE);
            mButtonAdd.setText(R.string.plugin_edit_add_package);
            mButtonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list scrolls to the position that addItem returns.
                    mRecyclerView.scrollToPosition(mAdapter.addItem());
                }
            });
        }
    }

    private String token() {
        return TokenSecurityUtility.getAccessToken(getApplicationContext());
    }

    private void fetchPluginDetail() {
        // Uses the static-fields progress bar; the reply body is read as a SinglePluginBase and
        // its plugin is shown.
        ServerInterface.doServerCall(this, Belravan.getServer().fetchSinglePluginDetail(getString(R.string.FETCH_SINGLE_PLUGIN_DETAIL),
                token(), activeGroup.getId(), profileId, plugin.get_id()), new EditCallListener(editStaticProgress) {
            @Override
            void onEdited(Response response) {
                showPlugin(((SinglePluginBase) response.body()).getPlugin());
            }

            @Override
            void again() {
                fetchPluginDetail();
            }
        });
    }

    private void saveStaticFields() {
        final String name = mPluginTitleEditText.getText().toString().trim();
        // Sends the trimmed name and description with the current image URLs. On success only the
        // toolbar title changes, since the fields already hold the text.
        ServerInterface.doServerCall(this, Belravan.getServer().updatePluginStaticFields(getString(R.string.UPDATE_PLUGIN_STATIC_FIELDS),
                token(), activeGroup.getId(), profileId, plugin.get_id(), name,
                mPluginDescriptionEditText.getText().toString().trim(), logoUrl, showcaseUrl), new EditCallListener(editStaticProgress) {
            @Override
            void onEdited(Response response) {
                changeTitle(name);
            }

            @Override
            void again() {
                saveStaticFields();
            }
        });
    }

    private void deletePlugin() {
        // On success the screen closes, because there is no longer a plugin to show.
        ServerInterface.doServerCall(this, Belravan.getServer().deletePlugin(getString(R.string.DELETE_PLUGIN),
                token(), activeGroup.getId(), profileId, plugin.get_id()), new EditCallListener(editStaticProgress) {
            @Override
            void onEdited(Response response) {
                finish();
            }

            @Override
            void again() {
                deletePlugin();
            }
        });
    }

    /** A package not yet saved is only dropped from the list; a saved one is deleted on the server first. */
    @Override
    public void onPluginPackageDelete(final int position, final PluginPaidPackage packageToDelete) {
        // A package without an id has never been saved, so there is nothing on the server to
        // delete.
        if (packageToDelete.get_id() == null) {
            mAdapter.removeItem(position);
            return;
        }
        ServerInterface.doServerCall(this, Belravan.getServer().deletePaidPackage(getString(R.string.DELETE_PAID_PACKAGE),
                token(), activeGroup.getId(), profileId, plugin.get_id(), packageToDelete.get_id()), new EditCallListener(mEditPackagesProgress) {
            @Override
            void onEdited(Response response) {
                mAdapter.removeItem(position);
            }

            @Override
            void again() {
                // The retry passes the same position, so the row removed is whichever sits at that
                // index when the reply comes.
                onPluginPackageDelete(position, packageToDelete);
            }
        });
    }

    /** The editor's calls: a progress bar while running, a snackbar on failure, repeated after a token refresh. */
    private abstract class EditCallListener implements ServerCallListener {
        private final View progress;

        /**
         * Creating the listener shows its progress bar, so each call site builds it together with
         * the call; a retry builds a new listener and shows the bar again.
         */
        EditCallListener(View progress) {
            this.progress = progress;
            progress.setVisibility(View.VISIBLE);
        }

        abstract void onEdited(Response response);

        abstract void again();

        @Override
        public void onSuccess(Response response) {
            progress.setVisibility(View.GONE);
            onEdited(response);
        }

        @Override
        public void onTokenRefreshed() {
            // The bar is hidden first because again() creates a new listener that shows it once
            // more.
            progress.setVisibility(View.GONE);
            again();
        }

        @Override
        public void onGenericFailure(GenericException e) {
            progress.setVisibility(View.GONE);
            Belravan.showErrorSnackBar(PluginEditActivity.this, e.getMessage());
        }

        @Override
        public void onFailedCustom(GeneralException e) {
            progress.setVisibility(View.GONE);
            Belravan.showErrorSnackBar(PluginEditActivity.this, getString(R.string.generic_failed_message));
        }

        @Override
        public void onNoNetworkFound() {
            progress.setVisibility(View.GONE);
            Belravan.showErrorSnackBar(PluginEditActivity.this, getString(R.string.no_internet_found_longer));
        }

        /**
         * A special success only hides the bar: onEdited is not run, so nothing else on screen
         * changes.
         */
        @Override
        public void onSpecialSuccess(String serverError) {
            progress.setVisibility(View.GONE);
        }
    }

    private void setFieldsEditable(boolean editable) {
        mPluginTitleEditText.setEnabled(editable);
        mPluginDescriptionEditText.setEnabled(editable);
    }

    @OnClick(R.id.imageButton_plugin_static_edit)
    void editStaticClick(View view) {
        // For an existing plugin, leaving the edit mode saves the name and description.
        if (plugin != null && mPluginTitleEditText.isEnabled()) {
            saveStaticFields();
        }
        // isEnabled is read before the toggle, so the first tap on an existing plugin only unlocks
        // the fields and the second saves and locks them. For a new plugin each tap only switches
        // editing on or off.
        setFieldsEditable(!mPluginTitleEditText.isEnabled());
    }

    /**
     * Opens the full-size image with the name field's current text rather than the saved name;
     * nothing happens while the URL is unknown.
     */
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
        // Nothing is sent until the admin confirms, and cancel only closes the dialog.
        new MaterialDialog.Builder(this)
                .title(R.string.layout_delete_plugin)
                .content(R.string.plugin_edit_delete_confirm)
                .positiveText(R.string.dialog_delete_button_text)
                .negativeText(R.string.error_dialog_button_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deletePlugin();
                    }
                })
                .show();
    }

    /** Switches the plugin on or off, then shows its detail again. */
    @OnClick(R.id.button_activate_deactivate)
    void deactivateActivateClick(final View view) {
        // Picks deactivate for a pstatus of 1 and activate otherwise. On success the detail is
        // fetched again, so the button and status text follow the server.
        Call<ResponseBody> call = plugin.getPstatus() == 1
                ? Belravan.getServer().deactivateFreePlugin(getString(R.string.DEACTIVATE_FREE_PLUGIN), token(), activeGroup.getId(), profileId, plugin.get_id())
                : Belravan.getServer().activateFreePlugin(getString(R.string.ACTIVATE_FREE_PLUGIN), token(), activeGroup.getId(), profileId, plugin.get_id());
        ServerInterface.doServerCall(this, call, new EditCallListener(editStaticProgress) {
            @Override
            void onEdited(Response response) {
                fetchPluginDetail();
            }

            @Override
            void again() {
                // The retry reads the plugin again, which has not changed, so it sends the same
                // call.
                deactivateActivateClick(view);
            }
        });
    }

    /** Saves the paid plugin's whole list of packages; the reply's detail is shown again. */
    @OnClick(R.id.imageButton_plugin_packages_edit)
    void editPackagesClick(final View view) {
        // The adapter's whole current list is sent, new rows included, and the reply replaces the
        // list through showPlugin.
        UpdatePackageRequest request = new UpdatePackageRequest(token(), activeGroup.getId(), profileId, plugin.get_id(), mAdapter.getPackages());
        ServerInterface.doServerCall(this, Belravan.getServer().updatePaidPackages(getString(R.string.UPDATE_PAID_PACKAGES), request),
                new EditCallListener(mEditPackagesProgress) {
                    @Override
                    void onEdited(Response response) {
                        showPlugin(((SinglePluginBase) response.body()).getPlugin());
                    }

                    @Override
                    void again() {
                        editPackagesClick(view);
                    }
                });
    }

    /** Creates the plugin from the (possibly edited) name and description, as a free plugin. */
    private void createPlugin() {
        final String name = mPluginTitleEditText.getText().toString().trim();
        // A blank or whitespace-only name stops here with an error on the name field and no
        // request.
        if (name.isEmpty()) {
            mPluginTitleTextInput.setError(getString(R.string.plugin_edit_name_empty));
            return;
        }
        final MaterialDialog dialog = Belravan.showProgressDialog(this, getString(R.string.plugin_edit_creating), "Please wait");
        CreatePluginRequest params = new CreatePluginRequest(TokenSecurityUtility.getAccessToken(getApplicationContext()),
                activeGroup.getId(), profileId, name, mPluginDescriptionEditText.getText().toString().trim(),
                pluginType.getType(), false, null, logoUrl, showcaseUrl);
        // Every outcome dismisses the progress dialog, and only success closes the screen.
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
                        // The retry reads the fields again and opens a new dialog, the old one
                        // already dismissed.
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
                        dialog.dismiss();
                    }
                });
    }
}
