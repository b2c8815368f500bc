/*
 * Decides whether a kind of media may be auto-downloaded. It reads that kind's Wi-Fi setting or
 * its mobile-data setting, depending on the active network, and allows the download only when the
 * stored value equals MediaSettingsActivity.PERMISSION_ALLOWED.
 */
package com.belravan.unnayan.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belravan.unnayan.activity.MediaSettingsActivity;
import com.belravan.unnayan.model.SharedPref;

/**
 * The media auto-download rules of MediaSettingsActivity: whether a kind of media may be
 * downloaded on the current network (Wi-Fi or mobile data).
 */
public class NetworkTypeHelper {

    private static boolean isOnWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Any other state counts as not on Wi-Fi and so uses the data setting, including a mobile
        // network or no active network at all.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static boolean allowed(String setting) {
        return MediaSettingsActivity.PERMISSION_ALLOWED.contentEquals(setting);
    }

    public static boolean canDownloadImage(Context context) {
        // Example: on Wi-Fi the image Wi-Fi setting decides; on mobile data the image data setting
        // does.
        return allowed(isOnWifi(context) ? SharedPref.getImageWifiConnectivityCheck(context) : SharedPref.getImageDataConnectivityCheck(context));
    }

    public static boolean canDownloadAudio(Context context) {
        return allowed(isOnWifi(context) ? SharedPref.getAudioWifiConnectivityCheck(context) : SharedPref.getAudioDataConnectivityCheck(context));
    }

    public static boolean canDownloadDocument(Context context) {
        return allowed(isOnWifi(context) ? SharedPref.getDocWifiConnectivityCheck(context) : SharedPref.getDocDataConnectivityCheck(context));
    }
}
