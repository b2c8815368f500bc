/*
 * Opens a group's chat screen for a group set up with one web plugin, waits for the plugin tab,
 * then follows the plugin from the More tab's list through its info page to the plugin's own web
 * view. The info page is also fetched over HTTP from the local test server to check its content.
 * The final web view must load the plugin's path with the profile and group ids as query
 * parameters.
 */
package com.belravan.unnayan.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.PluginWebViewActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.quiz.PluginAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** A group's plugins that have no tab of their own, under the group screen's "More" tab, each opening on its page. */
public class BrowsePluginsTest extends PluginAppTest {

    @Test
    public void moreTabShowsTheShowcaseAndListAndOpensAWebPlugin() throws Exception {
        signIn();
        // groupWithPlugin from the base class sets the groupId and pluginId read below; plugins
        // are then enabled for the group in prefs before the chat screen starts.
        groupWithPlugin(5, false);
        SharedPref.setIsGroupPluginEnabled(app, groupId, true);
        Intent chat = GroupChatActivityNew.getIntent(app, profileId, SharedPref.getSpecificGroup(app, profileId, groupId));
        Activity group = AppRunner.start(chat); // the group's plugins are fetched, and their tab shows once they arrive
        TabLayout tabs = group.findViewById(R.id.tabs);
        // Two tabs means the plugin tab has been added next to the chat's own.
        waitFor(() -> tabs.getTabCount() == 2);
        AppRunner.tap(tabs.getTabAt(1).view);
        // Idling the looper for a second lets the tab switch's posted work run before the pager is
        // stepped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        group.findViewById(R.id.viewpager).computeScroll(); // the pager's scroll to the tab, which a draw would step
        View row = firstItem(group, R.id.plugin_list_recylerview);
        // One count dot under the showcase pager means it holds a single page.
        assertEquals(1, ((ViewGroup) group.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertTrue(AppRunner.visibleTexts(group).toString(), AppRunner.visibleTexts(group).contains("Web page"));

        AppRunner.tap(row);
        Activity page = AppRunner.start(shadowOf(group).getNextStartedActivity());
        String pageUrl = shadowOf((WebView) page.findViewById(R.id.webview_course_web)).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl != null && pageUrl.startsWith("http://127.0.0.1:18080/"));
        // The shadowed WebView renders nothing, so the page's HTML is read straight from the
        // server with a URL stream and checked for the plugin's title and class text.
        String html = new String(new URL(pageUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>Web page</h1>") && html.contains("Class 9"));
        AppRunner.tap(page.findViewById(R.id.continueToEnrollButton));
        Activity web = AppRunner.start(shadowOf(page).getNextStartedActivity());
        assertEquals(PluginWebViewActivity.class, web.getClass());
        String url = shadowOf((WebView) web.findViewById(R.id.web_view_general)).getLastLoadedUrl();
        // Only the start of the URL is fixed, so any further query parameters after the group id
        // are allowed.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/plugins/" + pluginId + "?p_id=" + profileId + "&g_id=" + groupId));
    }
}
