/*
 * Static helpers for screens across the app. The main one opens a group chat: if the group's
 * plugin is enabled and no plugin data is cached, it shows a progress dialog, fetches the data
 * silently and opens the chat when the fetch ends either way. The chat always starts on top of the
 * group list, so Back returns there. The other helpers turn a drawable resource into a bitmap,
 * open a link in a Custom Tab or another browser, and show or hide the soft keyboard.
 */
package com.belravan.unnayan.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.helper.customtabs.CustomTabActivityHelper;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.GenericMethodCallback;

public class CommonMethods {

    private static final String TAG = CommonMethods.class.getCanonicalName();

    /**
     * The group chat opens on every path through this method. The only difference is whether it
     * first waits on a plugin fetch behind a progress dialog.
     */
    public static void openNewGroupInstance(final Context mContext, final Group mGroup, final String profileId) {
            if (SharedPref.getIsGroupPluginEnabled(mContext, mGroup.getId())) {
                // A cached plugin value means the fetch can be skipped. This path casts the
                // context to Activity, so callers reaching it must pass an Activity.
                if (SharedPref.getGroupPluginCache(mContext,profileId, mGroup.getId()) == null) {
                    final MaterialDialog dialog =
                            Belravan.showProgressDialog((Activity) mContext,
                                    mContext.getResources().getString(R.string.setting_up_plugins_title),
                                    mContext.getResources().getString(R.string.setting_up_plugins_body));
                    // The first callback logs a load failure and the second does not, but both
                    // dismiss the dialog and open the chat, so a failed fetch never blocks entry.
                    ServerInterface.silentGroupPluginCall(mContext,profileId, mGroup.getId(),
                            new GenericMethodCallback() {
                                @Override
                                public void run(Object... params) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    });
                                    CustomLog.getInstance().d(TAG, "Failed to load G_PL for opening group");
                                    startGroupActivityM(
                                            GroupChatActivityNew.getIntent(mContext, profileId, mGroup, true, false)
                                            , mContext);
                                }
                            }, new GenericMethodCallback() {
                                @Override
                                public void run(Object... params) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    });
                                    startGroupActivityM(
                                            GroupChatActivityNew.getIntent(mContext, profileId, mGroup, true, false)
                                            , mContext);
                                }
                            });
                } else {
                    startGroupActivityM(
                            GroupChatActivityNew.getIntent(mContext, profileId, mGroup, true, false)
                            , mContext);
                }
            } else {
                startGroupActivityM(
                        GroupChatActivityNew.getIntent(mContext, profileId, mGroup, true, false)
                        , mContext);
            }
    }

    // can be used to open any group activity
    private static void startGroupActivityM(Intent mIntent, Context mContext) {
        // The group list sits below the chat in the new back stack, so Back from the chat returns
        // to the list rather than the caller.
        TaskStackBuilder.create(mContext)
                .addNextIntent(new Intent(mContext, GroupActivityMain.class))
                .addNextIntent(mIntent)
                .startActivities();
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        // Older platforms get a wrapped, mutated copy, so drawing it here cannot change the shared
        // drawable state of other users of this resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // The bitmap takes the drawable's intrinsic size. A drawable with no intrinsic size
        // reports -1, and Bitmap.createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Bounds that match the canvas make the drawable fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);

        return bitmap;
    }

    public static void openWebPage(@NonNull final Context context, @NonNull String url) {
        try {
            Uri webPage;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                webPage = Uri.parse(url);
            } else {
                url = "http://" + url;
                webPage = Uri.parse(url);
            }
            final Uri finalLink = webPage;
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.addDefaultShareMenuItem();
            builder.enableUrlBarHiding();
            builder.setShowTitle(true);
            builder.setToolbarColor(ContextCompat
                    .getColor(context, R.color.feedBlue));
            // The fallback runs when no Custom Tabs provider is found and opens the same link
            // through a plain view intent.
            CustomTabActivityHelper.CustomTabFallback fallback =
                    new CustomTabActivityHelper.CustomTabFallback() {
                        @Override
                        public void openUri(Activity activity, Uri uri) {
                            openWebPageIntent(finalLink, context);
                        }
                    };
            // Custom Tabs need an Activity to launch from. Other contexts go straight to the view
            // intent.
            if (context instanceof Activity) {
                CustomTabActivityHelper
                        .openCustomTab((Activity) context, builder.build(), webPage, fallback);
            } else {
                openWebPageIntent(webPage, context);
            }
        } catch (Exception e) {
            Toast.makeText(context, "No Activity found to open this link", Toast.LENGTH_LONG).show();
            Log.d(TAG, "openWebPage Unwanted error: " + e.getLocalizedMessage());
        }
    }

    private static void openWebPageIntent(Uri finalLink, @NonNull Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(finalLink);
        // The check for a handling activity comes first, so a device with no browser shows a toast
        // instead of throwing on startActivity.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "No Activity found to open this link", Toast.LENGTH_LONG).show();
        }
    }

    public static void openKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager;
        // The system service can come back null, so the keyboard is shown only when the manager
        // was found.
        inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // SHOW_FORCED keeps the keyboard up until it is hidden on purpose; a second call
            // leaves it shown.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void closeKeyboard(Context context, View view) {
        // Focus is cleared before hiding, so the view does not keep focus and pull the keyboard
        // back up.
        view.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The keyboard is hidden through the view's window token. The flags value of 0 adds no
            // extra hide conditions.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}
