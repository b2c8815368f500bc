/*
 * Builds the admin's settings screen for the group passed in the starting Intent, and ends at once
 * when no group arrives. The plugin switch is kept only on the device, in SharedPref under the
 * group's id. The visibility switch goes through the server and mirrors SharedPref's stored value:
 * showVisibility draws it from that value at start, after a successful change and after a failed
 * one. Tapping the plugin title or subtitle opens PluginSettingListActivity with the same profile
 * id and group.
 */
package com.belravan.unnayan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.network.SimpleServerCallListener;

import okhttp3.ResponseBody;

/**
 * Settings of one group for its admin: whether plugins are on (their list opens from the plugin
 * row), whether members can post (two-way) and whether the group is visible. The profile and
 * group come under KEY_PROFILE and KEY_GROUP, the keys the plugin screens share.
 */
public class GroupSettingsActivity extends BaseActivity {

    public static final String KEY_PROFILE = "key_profile";
    public static final String KEY_GROUP = "key_group";

    @BindView(R.id.pluginSettingToolbar)
    Toolbar mMemberListToolbar;
    @BindView(R.id.plugin_switch)
    SwitchCompat mSwitchCompat;
    @BindView(R.id.two_way_group_textview)
    TextView mCommunicationTextview;
    @BindView(R.id.plugin_settings_title)
    TextView mPluginTitle;
    @BindView(R.id.plugin_settings_subtitle)
    TextView mPluginSubTitle;
    @BindView(R.id.plugin_visibility)
    SwitchCompat mVisibilitySwitchCompat;
    @BindView(R.id.change_visibility_textview)
    TextView mVisibilityTextview;

    /**
     * Read from the Intent and passed unchanged to the visibility call and the plugin list;
     * getStringExtra gives null when the extra is absent.
     */
    private String profileId;
    private Group group;

    @Override
    public void doSomethingBeforeInflatingLayout(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_group_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before any use of the annotated views below, which stay null until
        // then.
        ButterKnife.bind(this);
        setSupportActionBar(mMemberListToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mMemberListToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        profileId = getIntent().getStringExtra(KEY_PROFILE);
        group = getIntent().getParcelableExtra(KEY_GROUP);
        // Every later step reads group.getId(), so without a group the screen closes before
        // touching it.
        if (group == null) {
            finish();
            return;
        }

        // Boolean.TRUE.equals treats a null group type like false, so a group with no type shows
        // the one-way text.
        mCommunicationTextview.setText(Boolean.TRUE.equals(group.getGroupType())
                ? R.string.group_settings_two_way : R.string.group_settings_one_way);
        mPluginTitle.setText(R.string.group_settings_plugins);
        mPluginSubTitle.setText(R.string.group_settings_plugins_subtitle);
        // The stored state is set before the listener is attached, so this initial setChecked does
        // not write the same value back to SharedPref.
        mSwitchCompat.setChecked(SharedPref.getIsGroupPluginEnabled(this, group.getId()));
        mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.setIsGroupPluginEnabled(GroupSettingsActivity.this, group.getId(), isChecked);
            }
        });
        // Both plugin rows share this listener, and the next screen gets the same two extras under
        // the same keys.
        View.OnClickListener openPlugins = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupSettingsActivity.this, PluginSettingListActivity.class);
                intent.putExtra(KEY_PROFILE, profileId);
                intent.putExtra(KEY_GROUP, group);
                startActivity(intent);
            }
        };
        mPluginTitle.setOnClickListener(openPlugins);
        mPluginSubTitle.setOnClickListener(openPlugins);
        showVisibility();
    }

    /** Sends the switch's new state (vsbl 2 public, 1 hidden, as at creation); a failure puts it back. */
    @OnClick(R.id.plugin_visibility)
    void VisibilityChangeClick() {
        // The click has already toggled the switch, so its state is the one wanted: checked sends
        // 2, unchecked sends 1.
        final int visibility = mVisibilitySwitchCompat.isChecked() ? 2 : 1;
        ServerInterface.doServerCall(this, Belravan.getServer().changeGroupVisibility(getString(R.string.CHANGE_GROUP_VISIBILITY),
                TokenSecurityUtility.getAccessToken(getApplicationContext()), group.getId(), profileId, visibility),
                new SimpleServerCallListener<ResponseBody>(this) {
                    @Override
                    public void onSuccess(ResponseBody data) {
                        // The value is stored only once the server accepts it, so showVisibility
                        // then draws the new state.
                        SharedPref.setGroupVisibility(GroupSettingsActivity.this, group.getId(), visibility);
                        showVisibility();
                    }

                    @Override
                    public void onError(String message, String details) {
                        // Redrawing from the stored, unchanged value turns the switch back to
                        // where it was before the tap.
                        showVisibility();
                        Belravan.showErrorSnackBar(GroupSettingsActivity.this, message);
                    }

                    @Override
                    public void onTokenRefreshed() {
                        // The retry reads the switch again, which is still in the tapped position,
                        // so it sends the same value.
                        VisibilityChangeClick();
                    }
                });
    }

    /** The group's visibility as the app knows it from its creation or the last change. */
    private void showVisibility() {
        // Only a stored 2 counts as visible; any other value, 1 included, shows the switch off and
        // the hidden text.
        boolean visible = SharedPref.getGroupVisibility(this, group.getId()) == 2;
        mVisibilitySwitchCompat.setChecked(visible);
        mVisibilityTextview.setText(visible ? R.string.group_settings_visible : R.string.group_settings_hidden);
    }
}
