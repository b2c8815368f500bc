/*
 * Receives the broadcast sent when a notification is dismissed. getIntent builds the explicit
 * intent carrying the tray id under "id" and an optional notification id under "nid". onReceive
 * reads them back, clears the stored expanded style for that tray, and when nid is present reports
 * the notification as not opened.
 */
package com.belravan.unnayan.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.utility.NotificationUtility;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    public static Intent getIntent(Context context, String trayId, String nid){
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);

        intent.putExtra("id", trayId);
        intent.putExtra("nid", nid);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String trayId = extras.getString("id");
        Belravan.setExpandedNotificationStyle(trayId, null);
        Belravan.removeExpandedNotificationStyle(trayId);

        String nid = intent.getStringExtra("nid");
        if(nid != null){
            NotificationUtility.sendNotificationOpenStatusIfAvailable(context, nid, false);
        }

    }
}
