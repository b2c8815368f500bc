package com.belravan.unnayan.activity;

import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

/**
 * Shows a plugin's home page ("load_url") for the profile and group it was opened from; the page
 * gets the profile, group, plugin and access token as query parameters.
 */
public class PluginWebViewActivity extends GeneralWebViewActivity {

    public static final String PLUGIN_ID = "plugin_id";

    @Override
    protected String getUrlToLoad() {
        String url = getIntent().getStringExtra(LOAD_URL);
        if (url == null) {
            return null;
        }
        return url + (url.contains("?") ? "&" : "?") + "p_id=" + getIntent().getStringExtra(PROFILE_ID)
                + "&g_id=" + getIntent().getStringExtra(GROUP_ID) + "&plg_id=" + getIntent().getStringExtra(PLUGIN_ID)
                + "&tokn=" + TokenSecurityUtility.getAccessToken(this);
    }
}
