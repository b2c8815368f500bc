/*
 * Caches one string per user, pack and plug in the BELRAVAN_APP_SETTINGS preferences, along with
 * the time it was stored. The value is treated as gone once it is older than
 * USER_PLUG_IDENT_EXPIRY. Setting writes both keys, a read checks the age first, and removal
 * deletes both keys.
 */
package com.belravan.unnayan.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefWithExpiry {
    private static final long ONE_MINUTE = 1000 * 60;
    /**
     * The L makes the arithmetic long: 1000*60*60*24*30 is 2,592,000,000, which is above the int
     * maximum of 2,147,483,647.
     */
    private static final long ONE_MONTH = 1000L * 60 * 60 * 24 * 30;

    // Build type is "release"; debug builds would expire after a minute
    public static final long USER_PLUG_IDENT_EXPIRY = "release".equals("debug") ? ONE_MINUTE : ONE_MONTH;

    public static final String TAG = SharedPrefWithExpiry.class.getSimpleName();

    /**
     * For user "u1", pack "p" and plug "x", this gives "usr_plg_idnt:u1:p:x"; makeTimeKey appends
     * "_time" to that same string.
     */
    private static String makeKey(String userid, String pack, String plug) {
        return "usr_plg_idnt:" + userid + ":" + pack + ":" + plug;
    }

    private static String makeTimeKey(String userid, String pack, String plug) {
        return "usr_plg_idnt:" + userid + ":" + pack + ":" + plug + "_time";
    }

    public static Boolean setUserPluginIdentifierCache(Context context, String userid, String pack, String plug, String value) {
        Context mContext = context;
        SharedPreferences pref = mContext.getSharedPreferences("BELRAVAN_APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(makeKey(userid, pack, plug), value);
        editor.putLong(makeTimeKey(userid, pack, plug), System.currentTimeMillis());
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static String getUserPluginIdentifierCache(Context context, String userid, String pack, String plug) {
        Context mContext = context;
        SharedPreferences pref = mContext.getSharedPreferences("BELRAVAN_APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // A missing time key reads as 0, so the age equals the current epoch time, which is far
        // past the expiry. On expiry only the value key is removed and the time key stays. An age
        // exactly equal to the expiry still counts as valid.
        Long time = pref.getLong(makeTimeKey(userid, pack, plug), 0);
        long diff = System.currentTimeMillis() - time;
        if (diff > USER_PLUG_IDENT_EXPIRY) {
            editor.remove(makeKey(userid, pack, plug));
            editor.commit();
            return null;
        } else {
            String value = pref.getString(makeKey(userid, pack, plug), null);
            return value;
        }
    }

    public static Boolean removeUserPluginIdentifierCache(Context context, String userid, String pack, String plug) {
        Context mContext = context;
        SharedPreferences pref = mContext.getSharedPreferences("BELRAVAN_APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(makeKey(userid, pack, plug));
        editor.remove(makeTimeKey(userid, pack, plug));
        return editor.commit();
    }
}
