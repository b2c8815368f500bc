/*
 * Static helpers that share no state and can be called in any order. They cover building a
 * bracketed list string, SHA-256 hex hashing, and finding which profiles of the account stored in
 * SharedPref belong to a group. They also give the current GMT offset in hours and add a
 * home-screen shortcut to a group chat. Other helpers pull links out of text, validate phone
 * numbers and email addresses, show or hide the soft keyboard and set the status bar color. The
 * shortcut method takes one of three platform paths depending on API level.
 */
package com.belravan.unnayan.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.belravan.unnayan.CircleTransform;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helper {

    /**
     * Converts a string array to JSON string
     */
    public static String convertStringArrayToJson(String[] values){
        // Elements are appended verbatim with no quoting or escaping, so {"a","b"} becomes [a,b],
        // and callers must pass values that are already valid JSON literals. An empty array yields
        // [].
        StringBuilder builder=new StringBuilder();
        builder.append("[");

        for(int i=0;i<values.length; i++)
        { builder.append(values[i]);
            if(i < values.length-1)
                builder.append(",");
        }

        builder.append("]");
        return builder.toString();
    }

    public static String convertStringArrayToJson(List<String> values){
        // Copies the list into an array and delegates, so the output matches the array overload.
        return convertStringArrayToJson(values.toArray(new String[values.size()]));
    }

    public static String computeHash(String input) {
        try {

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            // Hashes the UTF-8 bytes, so the digest does not depend on the device's default
            // charset.
            byte[] byteData = digest.digest(input.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero. For
                // example, byte 0x0a gives 266, then "10a", then "0a". The result is 64 lowercase
                // hex characters.
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, so callers get null instead of a hash.
        return null;
    }

    public static String[] getPidsFromGid(Context ctx,String gid){
        ArrayList<String> profileAssociatedWithGroup= new ArrayList<>();

        Profile[] mProfiles =SharedPref.getParsedProfiles(ctx,SharedPref.getAccountId(ctx));
        for(int i = 0; i < mProfiles.length; i++) {
            Group[] groups = mProfiles[i].getGroups();
            for (int j = 0; j < mProfiles[i].getGroups().length; j++) {
                // A profile is added once per matching group, so a profile that lists the same
                // group id twice appears twice in the result.
                if (groups[j].getId().contentEquals(gid))
                    profileAssociatedWithGroup.add(mProfiles[i].getId());
            }
        }
        return profileAssociatedWithGroup.toArray(new String[profileAssociatedWithGroup.size()]);
    }
    //Timezone offsets from GMT

    public static double getTimeZoneOffset(){
        double returnOffset = 0;
        long millisDiffWest = TimeZone.getDefault().getOffset(new Date().getTime());
        // Dividing by milliseconds per hour gives fractional hours, including any daylight saving
        // in force now. A +05:30 zone returns 5.5, and zones west of GMT give negative values.
        returnOffset = millisDiffWest/((double)60*60*1000);
        return returnOffset;
    }


    public static void createGroupShortcutIcon(final Context mContext, Group mGroup, String pid, Bitmap iconImage) {
        Intent shortcutIntent = GroupChatActivityNew.getIntentForShortcut(mContext,pid,mGroup.getId());
        // Below API 25 the legacy broadcast reports no result, so the flag starts true there and
        // the toast is shown. On API 25 it becomes true only when addDynamicShortcuts succeeds,
        // and on API 26 and above it stays false.
        boolean shortcutAdded = Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            PersistableBundle bndle = new PersistableBundle();
            // The group and profile ids are stored as extras so a later call can detect an
            // existing shortcut for the same group.
            bndle.putString("gId",mGroup.getId());
            bndle.putString("pId",pid);

            // A null context returns here without adding anything.
            if(mContext == null)
                return;
            ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);
            // The shortcut id joins the Group object's string form with pid.
            ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(mContext, mGroup + pid)
                    .setShortLabel(mGroup.getName())
                    .setLongLabel(mGroup.getName())
                    .setIcon(iconImage != null ? Icon.createWithBitmap(iconImage) : Icon.createWithResource(mContext, R.mipmap.ic_launcher))
                    .setIntent(shortcutIntent)
                    .setExtras(bndle)
                    .build();
            if (shortcutManager != null) {
                List<ShortcutInfo> lShortcuts = shortcutManager.getDynamicShortcuts();
                boolean canAdd = true;
                // Any dynamic shortcut whose extras carry this group's id blocks adding another
                // one.
                for(ShortcutInfo info:lShortcuts){
                    PersistableBundle bundleToCheck = info.getExtras();
                    if(bundleToCheck == null)
                        continue;
                    String valReturned = bundleToCheck.getString("gId");
                    if(valReturned != null){
                        if(valReturned.equals(mGroup.getId()))
                            canAdd = false;
                    }
                }
                if(canAdd) {
                    try {
                        // API 26 and above asks the launcher to pin the shortcut; API 25 registers
                        // it as a dynamic shortcut instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                        } else {
                            shortcutAdded = shortcutManager.addDynamicShortcuts(Collections.singletonList(pinShortcutInfo));
                        }
                    }catch (IllegalStateException exException){
                        // An IllegalStateException is only logged, and no shortcut is created.
                        Log.d("Helper", "unable to create shortcut");
                    }
                }
            }
        }
        else {
            Intent shortcutintentVal = new Intent();
            shortcutintentVal.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            shortcutintentVal.putExtra(Intent.EXTRA_SHORTCUT_NAME, mGroup.getName());
            // The legacy duplicate extra asks launchers that read it not to add a second copy.
            shortcutintentVal.putExtra("duplicate", false);

            // The bitmap is passed through CircleTransform and scaled to a square of
            // toolbar_profile_pic_size converted from dp to pixels. A missing or recycled bitmap
            // falls back to the launcher icon resource.
            if (iconImage != null && !iconImage.isRecycled())
                shortcutintentVal.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(new CircleTransform().transform(iconImage, 0), Belravan.dpToPx(mContext.getResources().getInteger(R.integer.toolbar_profile_pic_size)), Belravan.dpToPx(mContext.getResources().getInteger(R.integer.toolbar_profile_pic_size)), false));
            else
                shortcutintentVal.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext.getApplicationContext(), R.mipmap.ic_launcher));
            shortcutintentVal.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            mContext.getApplicationContext().sendBroadcast(shortcutintentVal);
        }

        // Shown only below API 26 after an add counted as successful; then mContext must be an
        // Activity for the cast. Posting to the UI thread lets this method run off the main
        // thread.
        if(shortcutAdded && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Group shortcut added to home screen", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    private static final String URL_REGEX =
            "^((https?|ftp)://|(www|ftp)\\.)[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";

    /**
     * Collects the links found in a text
     */

    @NonNull
    public static List<String> returnLinkIfContains(String text){
        List<String> links = new ArrayList<>();
        // Words are split on runs of whitespace, so punctuation attached to a link stays in its
        // word.
        String[] words = text.split("\\s+");

        for(String word : words){
            // If web url matches, add it to the list
            if(Patterns.WEB_URL.matcher(word).matches()){
                Pattern urlPattern = Pattern.compile(URL_REGEX);
                Matcher matcher = urlPattern.matcher(word);

                if (matcher.find())
                    links.add(word);
            }
        }
        return links;
    }

    /**
     * Pattern to validate phone number
     */
    public static boolean isValidPhone(CharSequence target) {
        // More than eight characters are required before the pattern check, so 12345678 fails
        // while 123456789 can pass; the whole input must then match Patterns.PHONE.
        return (!TextUtils.isEmpty(target) && target.length() > 8) && Patterns.PHONE.matcher(target).matches();
    }

    /**
     * Pattern to validate email
     */
    public static boolean isValidEmailAddress(String email) {
        // The top-level domain must be at least 2 letters.
        String ePattern = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$";
        // The ^ and $ anchors make find() act as a full match; the pattern is compiled on every
        // call.
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.find();
    }

    /**
     * This method will open soft keyboard.
     */
    public static void openKeyboard(@NonNull Context context, @NonNull View view) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null) {
            // This shows the keyboard for the view and leaves it shown when already visible.
            inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * This method will close soft keyboard.
     */
    public static void closeKeyboard(@NonNull Context context, @NonNull View view){
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // The view only supplies its window token, and flag 0 hides the keyboard however it
            // was shown.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * This method will set Status Bar Colour
     */
    public static void setStatusBarColor(Activity activity, int statusBarColour){
        // Does nothing below API 21, where Window.setStatusBarColor does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent-status flag must be cleared and system bar background drawing
            // enabled, or the color set next is not drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColour);
        }
    }

}
