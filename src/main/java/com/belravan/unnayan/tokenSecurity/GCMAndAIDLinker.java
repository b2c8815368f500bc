package com.belravan.unnayan.tokenSecurity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.belravan.unnayan.model.SharedPref;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GCMAndAIDLinker {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    final public static String TAG = GCMAndAIDLinker.class.getSimpleName();

    /**
     * True only when Play Services is usable, a GCM token exists and it has not yet been linked to
     * the account.
     */
    public static boolean canLinkGCMAndAID(final Context context) {
        return checkPlayServices(context) && SharedPref.getGcmToken(context) != null && !SharedPref.getGcmTokenAndAidLinked(context);
    }

    public static boolean canLinkGCMAndAIDForAmazon(final Context context) {
        return checkPlayServices(context) && SharedPref.getGcmToken(context) != null && !SharedPref.getGcmTokenAndAidLinkedAmazon(context);
    }

    /**
     * Needs no Play Services check: only a stored token that is already linked matters here.
     */
    public static boolean canDisconnectSocket(final Context context) {
        return SharedPref.getGcmToken(context) != null && SharedPref.getGcmTokenAndAidLinked(context);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static boolean checkPlayServices(final Context context) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // The error can be resolved by the user, so show the resolution dialog.
                SharedPref.setAreGooglePlayServiceAvailable(context, false);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may be shown after the activity has gone; BadTokenException
                        // and other failures are only logged so the check still returns false.
                        try {
                            apiAvailability.getErrorDialog((Activity) context, resultCode,
                                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // If Google Play services is not available or some other error occurs.
                // Unsupported.
                SharedPref.setAreGooglePlayServiceAvailable(context, false);
                Log.i(TAG, "This device is not supported with GCM.");
            }
            return false;
        }
        SharedPref.setAreGooglePlayServiceAvailable(context, true);
        return true;
    }
}
