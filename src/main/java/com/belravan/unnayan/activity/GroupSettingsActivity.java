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

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;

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
        if (group == null) {
            finish();
            return;
        }

        mCommunicationTextview.setText(Boolean.TRUE.equals(group.getGroupType())
                ? R.string.group_settings_two_way : R.string.group_settings_one_way);
        mPluginTitle.setText(R.string.group_settings_plugins);
        mPluginSubTitle.setText(R.string.group_settings_plugins_subtitle);
        mSwitchCompat.setChecked(SharedPref.getIsGroupPluginEnabled(this, group.getId()));
        mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.setIsGroupPluginEnabled(GroupSettingsActivity.this, group.getId(), isChecked);
            }
        });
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

    @OnClick(R.id.plugin_visibility)
    void VisibilityChangeClick() {
        showVisibility();
    }

    private void showVisibility() {
        mVisibilityTextview.setText(mVisibilitySwitchCompat.isChecked()
                ? R.string.group_settings_visible : R.string.group_settings_hidden);
    }
}
