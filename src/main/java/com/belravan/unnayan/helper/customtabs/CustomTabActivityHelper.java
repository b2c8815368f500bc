/*
 * Static openCustomTab opens a link in the first installed browser that offers a Custom Tabs
 * service, or hands the link to the caller's fallback. An instance binds to that same browser's
 * service, warms it up on connect, and lazily creates one session for mayLaunchUrl hints.
 * mayLaunchUrl returns false until the binding has connected. The connection, client and session
 * fields are cleared together on unbind, and client and session also on disconnect.
 */
package com.belravan.unnayan.helper.customtabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens links in a Custom Tab when a browser offers them (falling back otherwise), and keeps a
 * connection to that browser so links can be warmed up before they are opened.
 */
public class CustomTabActivityHelper {

    /**
     * Opens the link when no browser supports Custom Tabs.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    private CustomTabsSession mCustomTabsSession;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = getPackageNameToUse(activity);
        if (packageName == null) {
            // With no fallback the link is not opened at all.
            if (fallback != null) fallback.openUri(activity, uri);
        } else {
            // Pinning the package makes the tab open in the browser that was checked, not in
            // whatever handler the system would choose.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * The package of a browser that serves Custom Tabs, or null when there is none.
     */
    private static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        // A generic web address is used only to list apps that can view http pages; it is never
        // opened.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // Only browsers that also expose the Custom Tabs connection service are kept, and the
            // first in PackageManager's result order wins.
            if (pm.resolveService(serviceIntent, 0) != null) packages.add(info.activityInfo.packageName);
        }
        return packages.isEmpty() ? null : packages.get(0);
    }

    public void bindCustomTabsService(Activity activity) {
        // mClient is set only in onCustomTabsServiceConnected, so this early return applies once
        // the service has connected.
        if (mClient != null) return;
        String packageName = getPackageNameToUse(activity);
        if (packageName == null) return;
        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                // warmup lets the browser start its process ahead of a launch; the flags argument
                // is 0.
                mClient.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
                // The session belongs to the lost client, so it is dropped too and created again
                // on the next mayLaunchUrl after reconnecting.
                mCustomTabsSession = null;
            }
        };
        CustomTabsClient.bindCustomTabsService(activity, packageName, mConnection);
    }

    public void unbindCustomTabsService(Activity activity) {
        if (mConnection == null) return;
        // Clearing all three fields afterwards lets a later bindCustomTabsService start a fresh
        // connection.
        activity.unbindService(mConnection);
        mClient = null;
        mCustomTabsSession = null;
        mConnection = null;
    }

    /**
     * Tells the browser the link will probably be opened soon; false when not connected.
     */
    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        if (mClient == null) return false;
        // newSession(null) registers no callback. It can return null, which the next line reports
        // as false.
        if (mCustomTabsSession == null) mCustomTabsSession = mClient.newSession(null);
        return mCustomTabsSession != null && mCustomTabsSession.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }
}
