package com.belravan.unnayan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.multidex.MultiDexApplication;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.arthursaveliev.autocachingconveter.GsonCacheableConverter;
import com.belravan.unnayan.analytics.RemoteLogger;
import com.belravan.unnayan.fragments.Dialogs.GenericDialog;
import com.belravan.unnayan.helper.MimeHelper;
import com.belravan.unnayan.helper.OkHttpManager;
import com.belravan.unnayan.helper.ResponseDbCacheListener;
import com.belravan.unnayan.helper.SnappyDBHelper;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.interfaces.ServerApiDefinitionInterface;
import com.belravan.unnayan.jobs.MessageWorker;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.service.MessageJobService;
import com.belravan.unnayan.service.MessageService;
import com.belravan.unnayan.utility.ContactSyncOperationAsyncTask;
import com.belravan.unnayan.utility.CrashReporterHelper;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.ImprovedDateTypeAdapter;
import com.belravan.unnayan.utility.MyActivityLifecycleCallbacks;
import com.belravan.unnayan.utility.SHA512Helper;
import com.belravan.unnayan.utility.TypefaceUtil;
import com.github.moduth.blockcanary.BlockCanary;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.onesignal.OneSignal;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.squareup.leakcanary.LeakCanary;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Belravan
 *
 * <p>
 * this class helps us persists the mInstance for the application and enables us to perform common operations
 * like obtaining a unique device id, app version etc.
 */

public class Belravan extends MultiDexApplication {

    public static final String TAG = "Belravan";
    public static final String CHANNEL_ID = "BelravanNotifications";
    public static final String CHANNEL_NAME="Belravan";
    private static Belravan mInstance;

    private static Retrofit retrofit;
    private static ServerApiDefinitionInterface server;
    private static ServerApiDefinitionInterface videoServer;
    private static ServerApiDefinitionInterface quizServer;
    private static ServerApiDefinitionInterface courseServer;
    private static ServerApiDefinitionInterface feedServer;
    private static ServerApiDefinitionInterface previousYearServer;
    private static String sessionId;

    public static String PACKAGE_NAME;

    public static MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    public static MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    public static MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    public static MediaType MEDIA_TYPE_AAC = MediaType.parse("audio/3gp");
    public static MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain");
    public static MediaType MEDIA_TYPE_APPLICATION = MediaType.parse("application/");

    private JobManager mJobManager;
    private static int MESSAGE_JOB_ID = 1011;
    public static Bitmap bitmap = null;

    private static ArrayMap<String, NotificationCompat.MessagingStyle> expandedNotificationStyles;
    private static ArrayMap<String, NotificationCompat.InboxStyle> inboxNotificationStyles;

    public static synchronized Belravan getInstance() {
        return Belravan.mInstance;
    }

    public static Boolean isDebuggingAccountID(String accountId) {
        ArrayList<String> accountIds = new ArrayList<>();

        accountIds.add("556dee31d5084f113d338b9a");
        accountIds.add("56a64cf948904616257cae11");
        accountIds.add("57eac09661fb93704658db52");
        accountIds.add("5661cb5ad7c01f1e5c241fe4");
        accountIds.add("56a84bec0f3906c3211691ba");
        accountIds.add("562f65f8b7059868224f89f6");
        accountIds.add("562f6714b7059868224f8b06");
        accountIds.add("55f7e977b8d035133d0d2679");
        accountIds.add("556dee05d5084f113d338b97");
        accountIds.add("5bc431450da80bcb69fb28d4");
        accountIds.add("585f64629623b5ff3b7bd3f2");

        // Returns true only for an exact match against one of the listed account ids.
        if (accountIds.indexOf(accountId) != -1)
            return true;

        return false;
    }

    public static File getWebViewCacheDirectory() {

        // Debug builds use a separate "BelravanD" folder so their cache does not mix with
        // release data; creation and write failures are only logged and the directory is still
        // returned.
        File cacheDir = new File(Environment.getExternalStorageDirectory() + "/Belravan", "Cache");
        if (BuildConfig.BUILD_TYPE.equals("debug")) {
            cacheDir = new File(Environment.getExternalStorageDirectory() + "/BelravanD", "Cache");
        }

        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            /*
             * Unable to create the directory the offline cache will be stored in.
             */
            Log.e(TAG, "Failed to create the missing cache directory");
        }

        if (!cacheDir.canWrite()) {
            Log.e(TAG, "Not able to write in the cache directory you just created");
        }

        return cacheDir;
    }

    public static String[] computePathForCompressedImageFileForUpload(GroupChat chat) {

        String extension = "";

        File filePath = getPhotoStorageDirectory();
        // The extension is whatever follows the last "." of the local path, lower-cased; a path
        // with no "." yields the whole path as the extension.
        String[] s = chat.getLocalMediaPath().split(Pattern.quote("."));
        extension = s[s.length - 1].toLowerCase();

        // The upload file is named after the chat id rather than the original name, so a later
        // upload for the same chat id lands on the same path.
        String originalFileName = chat.getId() + "." + extension;
        String targetPath = filePath.getPath() + File.separator + originalFileName;

        return new String[]{targetPath, extension};
    }

    public static String[] computePathForCompressedImageFileForDownload(GroupChat chat) {

        String extension = "";

        File filePath = getPhotoStorageDirectory();
        // content type 4 is audio
        if (chat.getMessageContentType() == 4) {
            filePath = getAudioStorageDirectory();
        }

        // The file name is taken from the text after the last "/" of the message text, so the
        // message text must hold a path or URL ending in a file name.
        String[] s = chat.getTextMessage().split(Pattern.quote("/"));
        String filename = s[s.length - 1];
        s = filename.split(Pattern.quote("."));
        extension = s[s.length - 1];
        String originalFileName = filename;
        String targetPath = filePath.getPath() + File.separator + originalFileName;

        return new String[]{targetPath, extension};
    }

    public static String[] computePathForDocumentFileForDownload(GroupChat chat) {

        String extension = "";

        File filePath = null;

        try {
            filePath = getDocumentsStorageDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            // On directory failure this returns a one-element array whose only entry is null,
            // instead of the usual two entries; callers must check the length before reading the
            // extension.
            return new String[1];
        }

        String[] s = chat.getGroupChatFileDetail().getURL().split(Pattern.quote("/"));
        String filename = s[s.length - 1];
        s = filename.split(Pattern.quote("."));
        extension = s[s.length - 1];
        String originalFileName = filename;
        String targetPath = filePath.getPath() + File.separator + originalFileName;

        return new String[]{targetPath, extension};
    }

    public static String[] computePathForVideoFileForDownload(GroupChat chat) {

        String extension = "";

        File filePath = getVideoStorageDirectory();

        String[] s = chat.getGroupChatFileDetail().getURL().split(Pattern.quote("/"));
        String filename = s[s.length - 1];
        s = filename.split(Pattern.quote("."));
        extension = s[s.length - 1];
        String originalFileName = filename;
        String targetPath = filePath.getPath() + File.separator + originalFileName;

        return new String[]{targetPath, extension};
    }

    public static File getTemporaryGroupPicFile(Context context, String groupId) {

        File filePath = getTempGroupPhotoDirectory(context);
        String imagePath = filePath.getPath() + File.separator + groupId + "_tmp" + ".jpg";
        return new File(imagePath);
    }

    public static File getTemporaryPluginPicFile(Context context, String groupId) {

        File filePath = getTempGroupPhotoDirectory(context);
        String imagePath = filePath.getPath() + File.separator + groupId + "plugin_" + "_tmp.jpg";
        return new File(imagePath);
    }

    public static File getTemporaryPluginThumbPicFile(Context context, String groupId) {

        File filePath = getTempGroupPhotoDirectory(context);
        String imagePath = filePath.getPath() + File.separator + groupId + "plugin__thumb" + "_tmp.jpg";
        return new File(imagePath);
    }

    public static File getTemporaryQuestionPicFile(Context context, String questionId) {

        File filePath = getTempGroupPhotoDirectory(context);
        String imagePath = filePath.getPath() + File.separator + questionId + "feed_q_" + "_tmp.jpg";
        return new File(imagePath);
    }

    public static File getTemporaryProfilePicFile(Context context, String accountId) {

        File filePath = getTempProfilePhotoDirectory(context);
        String imagePath = filePath.getPath() + File.separator + accountId + "_tmp" + ".jpg";
        return new File(imagePath);
    }

    /**
     * Turns a profile picture URL into the number embedded in its file name, for example prefix
     * "p_" and ".../p_12345.jpg" give 12345.
     */
    public static BigInteger morphProfilePicUrlToIdentifier(String prefix, String url) {

        if (prefix != null && url != null) {

            String[] s = url.split("/");
            String filenameWithExt = "";
            // A URL without any "/" or a file name without a "." falls through to BigInteger.ZERO,
            // which morphIdentifierToPicUrl treats as no picture.
            if (s.length > 1) {

                filenameWithExt = s[s.length - 1];
                s = filenameWithExt.split("\\.");

                String filename = "";
                if (s.length > 1) {
                    filename = filenameWithExt.split("\\.")[0];

                    // replace removes every occurrence of the prefix, not just a leading one; the
                    // remainder must be a decimal integer or the BigInteger constructor throws
                    // NumberFormatException.
                    if (filename.contains(prefix)) {
                        filename = filename.replace(prefix, "");
                        return new BigInteger(filename);
                    }
                }
            }
        }

        return BigInteger.ZERO;
    }

    public static String morphIdentifierToPicUrl(Context context, String prefix, BigInteger identifier) {

        // The ZERO test is a reference comparison, so it matches BigInteger.ZERO returned above
        // but not a zero built some other way.
        if (prefix != null && identifier != null && identifier != BigInteger.ZERO) {

            return context.getString(R.string.CDN_SERVER_PROTOCOL) + "://" + context.getString(R.string.profile_pic_cdn_host) + "/" + prefix + identifier.toString() + ".jpg";
        }

        return "";
    }

    public static void showGroupSubscriptionExpiredPopup(Context context, GenericMethodCallback successCallback) {

        String dialogHeader = context.getString(R.string.group_subscription_expired);
        String dialogText = context.getString(R.string.group_subscription_expired_text);
        String buttonText = context.getString(R.string.group_subscription_expired_renew_button_text);
        String negativeButtonText = null;

        Belravan.showErrorDialog(context, dialogHeader, dialogText, buttonText, negativeButtonText, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                successCallback.run();
            }
        });
    }

    public static void showGroupSubscriptionRequiredPopup(Context context, GenericMethodCallback successCallback) {

        String dialogHeader = context.getString(R.string.group_subscription_required);
        String dialogText = context.getString(R.string.group_subscription_required_text);
        String buttonText = context.getString(R.string.group_subscription_required_button_text);
        String negativeButtonText = null;

        Belravan.showErrorDialog(context, dialogHeader, dialogText, buttonText, negativeButtonText, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                successCallback.run();
            }
        });
    }

    public static File getDebugSharedPrefStorageDirectory() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "BelravanD");
        // Unlike the photo and audio directories, failures here throw, so callers must handle the
        // Exception.
        if (!file.exists() && !file.mkdirs()) {
            // This should never happen - log handled exception!
            Log.e(TAG, "Failed to create the missing Belravan Debug directory");
            throw new Exception("Failed to create the missing Belravan Debug directory");
        }

        if (!file.canWrite()) {
            Log.e(TAG, "Not able to write in the directory you just create");
            throw new Exception("Not able to write in the directory you just create");
        }
        return file;
    }

    public static File getPhotoStorageDirectory() {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Belravan");
        if (!file.exists() && !file.mkdirs()) {
            // This should never happen - log handled exception!
            Log.e(TAG, "Failed to create the missing Pictures directory");
        }

        if (!file.canWrite()) {
            Log.e(TAG, "Not able to write in the directory you just create");
        }
        return file;
    }

    public static File getDocumentsStorageDirectory() throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Belravan/Docs/Received");
        if (!file.exists() && !file.mkdirs()) {
            // This should never happen - log handled exception!
            throw new Exception("Failed to create the missing Belravan directory");
        }

        if (!file.canWrite()) {
            Log.e(TAG, "Not able to write in the directory you just create");
            throw new IOException("Not able to write in the directory you just create");
        }
        return file;
    }

    public static File getPDFStorageDirectory() throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Belravan/PDF");
        if (!file.exists() && !file.mkdirs()) {
            // This should never happen - log handled exception!
            throw new Exception("Failed to create the missing Belravan directory");
        }

        if (!file.canWrite()) {
            Log.e(TAG, "Not able to write in the directory you just create");
            throw new IOException("Not able to write in the directory you just create");
        }
        return file;
    }

    public static File getDocumentsSentStorageDirectory() throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Belravan/Docs/Sent");
        if (!file.exists() && !file.mkdirs()) {
            // This should never happen - log handled exception!
            throw new Exception("Failed to create the missing Belravan directory");
        }

        if (!file.canWrite()) {
            Log.e(TAG, "Not able to write in the directory you just create");
            throw new IOException("Not able to write in the directory you just create");
        }
        return file;
    }

    public static File getDocumentsGenericStorageDirectory(int featureID, boolean isSent) throws Exception {
        StringBuilder pathToOpen = getBaseStoragePath(featureID, isSent);

        pathToOpen.append("/Docs");

        // Unlike the other document directories this one sits directly under external storage
        // root, for example "Belravan/Chat/Sent/Docs".
        File file = new File(Environment.getExternalStorageDirectory(), pathToOpen.toString());
        if (!file.exists() && !file.mkdirs()) {
            throw new Exception("Failed to create the missing Belravan directory");
        }

        if (!file.canWrite()) {
            Log.e(TAG, "Not able to write in the directory you just create");
            throw new IOException("Not able to write in the directory you just create");
        }
        return file;
    }

    @NonNull
    private static StringBuilder getBaseStoragePath(int featureID, boolean isSent) {
        StringBuilder pathToOpen = new StringBuilder("Belravan");

        // Feature 1 is Feed, 2 is Chat and 3 is Course; any other id adds no feature folder, so
        // the result is "Belravan/Sent" or "Belravan/Received".
        switch (featureID) {
            case 2:
                pathToOpen.append("/Chat");
                break;
            case 3:
                pathToOpen.append("/Course");
                break;
            case 1:
                pathToOpen.append("/Feed");
                break;
        }

        if(isSent){
            pathToOpen.append("/Sent");
        }
        else{
            pathToOpen.append("/Received");
        }
        return pathToOpen;
    }

    public static File getImageSentStorageDirectory() throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Belravan/Images/Sent");
        if (!file.exists() && !file.mkdirs()) {
            // This should never happen - log handled exception!
            throw new Exception("Failed to create the missing Belravan directory");
        }

        if (!file.canWrite()) {
            Log.e(TAG, "Not able to write in the directory you just create");
            throw new IOException("Not able to write in the directory you just create");
        }
        return file;
    }

    public static File getImageReceivedStorageDirectory() throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Belravan/Images/Received");
        if (!file.exists() && !file.mkdirs()) {
            // This should never happen - log handled exception!
            throw new Exception("Failed to create the missing Belravan directory");
        }

        if (!file.canWrite()) {
            Log.e(TAG, "Not able to write in the directory you just create");
            throw new IOException("Not able to write in the directory you just create");
        }
        return file;
    }

    public static File getVideoStorageDirectory() {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES), "Belravan");
        if (!file.exists() && !file.mkdirs()) {
            // This should never happen - log handled exception!
            Log.e(TAG, "Failed to create the missing Pictures directory");
        }

        if (!file.canWrite()) {
            Log.e(TAG, "Not able to write in the directory you just created");
        }
        return file;
    }

    public static void removeGroupPhotoStorageDirectory() {
        File groupPhotoDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Belravan Groups");
        if (!groupPhotoDir.exists()) {
            return;
        }
        deleteDirectory(groupPhotoDir);
    }

    public static void removeProfilePhotoStorageDirectory() {
        File profilePhotoDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Belravan Profiles");
        if (!profilePhotoDir.exists()) {
            return;
        }
        deleteDirectory(profilePhotoDir);
    }

    /**
     * Recursive delete: children are removed first because File.delete only removes empty
     * directories; failures of individual child deletes are ignored and only the final delete
     * result is returned.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read; this
            // returns true without trying to delete the path itself.
            if (files == null) {
                return true;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return (path.delete());
    }

    public static File getTempProfilePhotoDirectory(Context context) {
        File file = new File(context.getCacheDir(), "Belravan Profiles");
        if (!file.exists() && !file.mkdirs()) {
            // This should never happen - log handled exception!
            Log.e(TAG, "Failed to create the missing Pictures directory");
        }

        if (!file.canWrite()) {
            Log.e(TAG, "Not able to write in the directory you just create");
        }
        return file;
    }

    public static File getTempGroupPhotoDirectory(Context context) {
        File file = new File(context.getCacheDir(), "Belravan Group");
        if (!file.exists() && !file.mkdirs()) {
            // This should never happen - log handled exception!
            Log.e(TAG, "Failed to create the missing Pictures directory");
        }

        if (!file.canWrite()) {
            Log.e(TAG, "Not able to write in the directory you just create");
        }
        return file;
    }

    public static File getAudioStorageDirectory() {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC), "Belravan");
        if (!file.exists() && !file.mkdirs()) {
            // This should never happen - log handled exception!
            Log.e(TAG, "Failed to create the missing Audio directory");
        }

        // Returns a fresh File for the same path rather than the one created above; the result is
        // the same location either way.
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC), "Belravan");
    }

    @NonNull
    public static File getExternalBelravanCacheDirectory(Context context) {
        File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);

        // Uses the first external cache directory when any exists; otherwise falls back to a
        // public Downloads folder, whose creation failure is only logged.
        if(externalCacheDirs != null && externalCacheDirs.length > 0) {
            File file = externalCacheDirs[0];
            File cacheDir = new File(file, "Belravan Cache");

            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                /*
                 * Unable to create the directory the offline cache will be stored in.
                 */
                Log.e(TAG, "Failed to create the missing cache directory");
            }

            if (!cacheDir.canWrite()) {
                Log.e(TAG, "Not able to write in the directory you just create");
            }

            return cacheDir;
        }

        File albumFolder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Belravan");
        if (!albumFolder.exists() && !albumFolder.mkdirs()) {
            // This should never happen - log handled exception!
            Log.e(TAG, "Failed to create the missing Downloads Belravan directory");
        }
        return albumFolder;
    }

    public static boolean isNetworkAvailable(ConnectivityManager cm) {

        if(cm == null){
            return false;
        }

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        return isConnected;
    }

    public static int pxToDp(int px) {
        // Uses the system display density, for example 300 px at density 3.0 gives 100 dp; the
        // cast truncates any fraction.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        // For example 10 dp at density 2.75 gives 27.5, truncated to 27 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void tryIfContactSyncPossible() {

        Integer counter = SharedPref.getPushLogCounter(getInstance().getApplicationContext());
        // Contact sync runs only for verified accounts that have not yet pushed contacts, and at
        // most MAX_RETRIES_CONTACT_PUSH + 1 times since the counter is checked with <= before
        // being raised.
        if(SharedPref.getIsAccountVerified(getInstance().getApplicationContext()) && !SharedPref.getPushLogContact(getInstance().getApplicationContext()) && counter <= RemoteLogger.MAX_RETRIES_CONTACT_PUSH){
            // The counter is raised before the task runs, so an attempt that fails still counts
            // against the limit.
            SharedPref.setPushLogCounter(getInstance().getApplicationContext(), counter + 1);
            ContactSyncOperationAsyncTask contactSyncOperationAsyncTask = new ContactSyncOperationAsyncTask();
            contactSyncOperationAsyncTask.execute("");
        }
    }

    public void tryQueueingRemoteLogPushJob() {

        // Only logs whether the push interval has passed since the stored time; no job is queued
        // in either branch.
        if(System.currentTimeMillis() > SharedPref.getLogPusherTime(Belravan.this.getApplicationContext()) + RemoteLogger.LOG_PUSH_FREQUENCY){

            CustomLog.getInstance().d(TAG, "Going to run PushRemoteLogServerJob!");

        }
        else{
            CustomLog.getInstance().d(TAG, "trying to run PushRemoteLogServerJob too soon! skipping!");
        }
    }

    public static MediaType getMediaType(String extension) {

        // Extensions are matched case-sensitively; anything not listed, including upper-case
        // forms, is handed to MimeHelper.
        if(extension.contentEquals("png")) {
            return MEDIA_TYPE_PNG;
        } else if(extension.contentEquals("jpg")) {
            return MEDIA_TYPE_JPG;
        } else if(extension.contentEquals("jpeg")) {
            return MEDIA_TYPE_JPEG;
        } else if(extension.contentEquals("3gp")) {
            // The "3gp" extension maps to the audio/3gp type held in MEDIA_TYPE_AAC.
            return MEDIA_TYPE_AAC;
        } else if(extension.contentEquals("txt")) {
            return MEDIA_TYPE_TEXT;
        } else {
            return MimeHelper.parseMime(extension);
        }
    }

    public static class USER_ROLE {
        public static Integer TEACHER = 1;
        public static Integer PARENT = 2;
        public static Integer STUDENT = 3;
    }

    public static class TOKEN_DEVICE_TYPE {
        public static String ANDROID = "A";
    }

    public static class GENERIC_STATIC_VARIABLES {

        public static ArrayMap<String, Integer> GROUP_POSITION = new ArrayMap<>();
    }

    public static class GROUP_MEMBER_TYPE {

        public static Integer ADMIN = 1;
        public static Integer MEMBER = 2;
        public static Integer BANNED = 3;
        public static Integer DELETED = 4;
    }

    public static class GROUP_MUTE_TYPE {

        public static Integer EIGHT_HOURS = 1;
        public static Integer ONE_WEEK_MUTE = 2;
        public static Integer ONE_MONTH_MUTE = 3;
    }

    public static class GROUP_SHOW_NOTIF {

        public static Integer HIDE = 1;
        public static Integer SHOW = 2;
    }

    public static class EventCategory {

        public static String CONTROL = "control";
        public static String MAIN = "main";
        public static String SIGNUP = "signup";
        public static String CHAT = "chat";
        public static String PLUGIN = "plugin";
    }

    public static void showErrorDialog(Context context, String dialotHeader, String dialogText, String buttonText, String negativeButtonText, MaterialDialog.ButtonCallback callback, Boolean isAutoDismiss) {

        // Whether the dialog closes itself after a button press is left to the caller through
        // isAutoDismiss.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(dialotHeader)
                .titleColorRes(R.color.materialDialogTitle)
                .contentColorRes(R.color.materialDialogContent)
                .positiveColorRes(R.color.materialButtonText)
                .negativeColorRes(R.color.materialButtonText)
                .content(dialogText)
                .positiveText(buttonText)
                .negativeText(negativeButtonText)
                .autoDismiss(isAutoDismiss)
                .callback(callback)
                .build();

        // show can throw when the context's window is gone, such as a finished activity; the error
        // is printed and the dialog simply does not appear.
        try {
            dialog.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void showDefaultErrorDialog(Context context) {

        if(context == null){
            return;
        }

        String dialotHeader = context.getString(R.string.generic_error_popup_title);
        String dialogText = context.getString(R.string.generic_failed_message);
        String buttonText = context.getString(R.string.dialog_ok_button_text);

        // A null negative text and a null callback give a single OK button with no action.
        Belravan.showErrorDialog(context, dialotHeader, dialogText, buttonText, null, null);
    }

    public static void showErrorDialog(Context context, String dialotHeader, String dialogText, String buttonText) {

        GenericDialog dialog = GenericDialog.newSingleButtonDialog(dialotHeader, dialogText, buttonText);

        dialog.setButtonClickListener(new GenericDialog.OnButtonClickListener() {
            @Override
            public void genericButtonClick(Dialog dialog) {
                dialog.dismiss();
            }
        });

        if(context != null) {
            // The context must be an AppCompatActivity, since the fragment manager is reached
            // through a cast; any other context type throws ClassCastException.
            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "ErrorMsg");
        }
    }

    public static MaterialDialog showErrorDialog(Context context, String dialotHeader, String dialogText, String buttonText, String negativeButtonText, MaterialDialog.ButtonCallback callback) {

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(dialotHeader)
                .titleColorRes(R.color.feedBlue)
                .contentColorRes(R.color.dark)
                .positiveColorRes(R.color.feedBlue)
                .negativeColorRes(R.color.md_red_400)
                .content(dialogText)
                .positiveText(buttonText)
                .negativeText(negativeButtonText)
                .autoDismiss(true)
                .callback(callback)
                .build();

        try {
            dialog.show();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return dialog;
    }

    public static void showErrorDialog(Context context, String dialotHeader, String dialogText, String buttonText, String negativeButtonText, MaterialDialog.ButtonCallback callback, DialogInterface.OnCancelListener cancelListener) {

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(dialotHeader)
                .titleColorRes(R.color.colorPrimary)
                .contentColorRes(R.color.materialDialogContent)
                .positiveColorRes(R.color.color_blue_selected)
                .negativeColorRes(R.color.md_red_400)
                .content(dialogText)
                .positiveText(buttonText)
                .negativeText(negativeButtonText)
                .autoDismiss(true)
                .callback(callback)
                .canceledOnTouchOutside(true)
                .cancelListener(cancelListener)
                .build();

        try {
            dialog.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void showErrorSnackBar(Activity activity, String message) {

        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public static void showToast(Context context, String message) {

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static Snackbar buildIndefiniteSnackBar(Activity activity, String message) {

        View rootView = activity.getWindow().getDecorView();
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);

        return snackbar;
    }

    public static MaterialDialog showProgressDialog(Activity activity, String dialogHeader, String dialogText) {

        return new MaterialDialog.Builder(activity)
                .title(dialogHeader)
                .content(dialogText)
                .progress(true, 0)
                .show();
    }

    public static MaterialDialog buildProgressDialog(Activity activity, String dialogHeader, String dialogText) {

        return new MaterialDialog.Builder(activity)
                .title(dialogHeader)
                .content(dialogText)
                .progress(true, 0)
                .build();
    }

    public static MaterialDialog buildErrorDialog(Activity activity, String errorMessage, MaterialDialog.SingleButtonCallback onClickButtonListener) {

        return new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.generic_failed_message_header))
                .content(errorMessage)
                .positiveText(activity.getString(R.string.error_dialog_button_default_text))
                .onPositive(onClickButtonListener)
                .build();
    }

    public static MaterialDialog buildErrorDialog(Activity activity, String errorTitle, String errorMessage, MaterialDialog.SingleButtonCallback onClickButtonListener) {

        return new MaterialDialog.Builder(activity)
                .title(errorTitle)
                .content(errorMessage)
                .positiveText(activity.getString(R.string.error_dialog_button_default_text))
                .onPositive(onClickButtonListener)
            .build();
    }

    public static MaterialDialog buildProgressDialogWithFinishActivity (final Activity activity, String dialogHeader, String dialogContent) {

        return new MaterialDialog.Builder(activity)
                .title(dialogHeader)
                .content(dialogContent)
                .cancelable(false)
                .progress(true, 0)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            activity.finish();

                            return true;
                        }

                        return false;
                    }
                })
                .build();
    }

    public static MaterialDialog buildProgressDialogWithFinishActivity (final Activity activity, String dialogHeader, String dialogContent, Call call) {

        return new MaterialDialog.Builder(activity)
                .title(dialogHeader)
                .content(dialogContent)
                .cancelable(false)
                .progress(true, 0)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            // The request is cancelled before the activity is finished so its
                            // response does not arrive for a closed screen.
                            call.cancel();
                            activity.finish();

                            return true;
                        }
                        return false;
                    }
                })
                .build();
    }

    public static void showProgressDialog(Activity activity, String dialogHeader, String dialogText, Boolean indeterminate, Integer max) {

        new MaterialDialog.Builder(activity)
                .title(dialogHeader)
                .content(dialogText)
                .progress(indeterminate, max)
                .show();
    }

    public static Boolean isGroupMute(Context context, String userId, String groupId){

        String muteData = SharedPref.getGroupMuteSettings(context, userId, groupId);
        if(muteData == null){
            return false;
        }

        // Stored mute data has the form "start:type:hours", for example "1700000000000:1:8"; fewer
        // than three parts make the index access throw, and the third part is parsed but never
        // used in the duration.
        String[] parts = muteData.split(":");
        Long muteStartTime = Long.parseLong(parts[0]);
        Integer muteType = Integer.parseInt(parts[1]);
        Integer originalHourDuration = Integer.parseInt(parts[2]);
        Long now = System.currentTimeMillis();
        Long duration = 0L;

        // muteType is an Integer compared with == against Integer constants; this matches only
        // because values 1 to 3 come from the boxed-value cache shared by both sides.
        if(muteType == GROUP_MUTE_TYPE.EIGHT_HOURS){
            // 8 hours
            duration = 8 * 60 * 60 * 1000L;
        }
        else if(muteType == GROUP_MUTE_TYPE.ONE_WEEK_MUTE){
            // a week = 7 * 24 * 60 * 60 * 1000
            duration = 7 * 24 * 60 * 60 * 1000L;
        }
        else if(muteType == GROUP_MUTE_TYPE.ONE_MONTH_MUTE){
            // a month = 30 * 24 * 60 * 60 * 1000
            duration = 30 * 24 * 60 * 60 * 1000L;
        }

        // An unknown mute type leaves duration at 0, so the mute counts as expired as soon as now
        // passes the start time.
        if(now > muteStartTime + duration){

            SharedPref.setGroupMuteSettings(context, userId, groupId, null);
            return false;
        }

        return true;
    }

    public static ArrayList<String> fetchExistingProfileIds(Context context) {

        String accountId = SharedPref.getAccountId(context);
        Profile[] profiles = SharedPref.getParsedProfiles(context, accountId);
        ArrayList<String> arrayList = new ArrayList<>();
        for(Profile profile : profiles){
            arrayList.add(profile.getId());
        }

        return arrayList;
    }

    public static Group[] sortGroupsByMessageTimestamp(final Context context, Group[] groups) {

        ArrayList < Pair < Group, Long >> arrayList = new ArrayList < > ();

        for(Group g : groups){
            // Each group's sort key is read from stored preferences and parsed as a long; a
            // missing or non-numeric value makes Long.parseLong throw, so every group must have a
            // stored timestamp before this runs.
            Long time = Long.parseLong(SharedPref.getGroupSortingTimestamp(context, g.getId()));
            arrayList.add(new Pair < > (g, time));
        }

        Collections.sort(arrayList, new Comparator < Pair < Group, Long >> () {

            public int compare(Pair < Group, Long > e1,
                               Pair < Group, Long > e2) {

                // Sorts newest first: returns 1 when e2 is later so larger timestamps move to the
                // front, and 0 for equal timestamps so equal entries keep their input order under
                // the stable Collections.sort.
                if(e2.second.equals(e1.second)) return 0;
                return e2.second > e1.second ? 1 : -1;
            }
        });

        ArrayList < Group > withoutLastMessageArray = new ArrayList < > ();
        ArrayList < Group > withLastMessageArray = new ArrayList < > ();

        for(int i = 0; i < arrayList.size(); i++){
            Log.d(TAG, "sortGroupsByMessageTimestamp: "+arrayList.get(i).first.getName()+" time:"+arrayList.get(i).second);
            // A timestamp of exactly 0 marks a group with no last message; such groups are pulled
            // out and appended after all groups that have one, keeping their relative order.
            if(arrayList.get(i).second == 0)
                withoutLastMessageArray.add(arrayList.get(i).first);
            else
                withLastMessageArray.add(arrayList.get(i).first);
        }

        // Final order is groups with messages newest first, then groups without messages, for
        // example times [0, 50, 20] give [50, 20, 0].
        withLastMessageArray.addAll(withoutLastMessageArray);
        return withLastMessageArray.toArray(new Group[withLastMessageArray.size()]);
    }

    /**
     * Despite computing SHA-256, the digest is returned as Base64 with the DEFAULT flag, which
     * appends a line break; the bytes use the platform default charset.
     */
    public static String sha256(String base) throws Exception{

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(base.getBytes());
        return Base64.encodeToString(digest.digest(), Base64.DEFAULT);
    }

    public static String getAndroidVersion() {

        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        Log.e("Android Version","Android SDK: " + sdkVersion + " (" + release +")");

        String model = Build.MODEL;
        return "Android SDK: " + sdkVersion + " (" + release +")" + " + "+"Model:"+ model;
    }

    private void configureJobManager() {
        // Background job queue: no idle consumers are kept, up to 3 run at once, a new consumer
        // starts per 3 waiting jobs, and idle consumers stop after 180 seconds.
        Configuration configuration = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    @Override
                    public boolean isDebugEnabled() {

                        if (BuildConfig.BUILD_TYPE.equals("debug")) {
                            return true;
                        }

                        return false;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }
                })
                .minConsumerCount(0)
                .maxConsumerCount(3)//up to 3 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(3 * 60)//wait 3 minute
                .build();
        mJobManager = new JobManager(this, configuration);
    }

    public JobManager getJobManager() {
        return mJobManager;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // The channel must exist before any notification is posted on Android 8 and above, so it
        // is created first in onCreate.
        createNotificationChannel();
        CrashReporterHelper.setUp(this);
        LeakCanary.install(this);
        BlockCanary.install(this, new AppBlockCanaryContext()).start();

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/SourceSansPro_Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        TypefaceUtil.overrideFont(getApplicationContext(), "serif", "fonts/SourceSansPro_Regular.ttf");

        // The singleton is set here, after the earlier setup calls; anything among them that calls
        // getInstance would get null.
        Belravan.mInstance = this;
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        configureJobManager();
        SnappyDBHelper.openDb(this);
        // CustomLog is set up before the message service branch below, which logs through it.
        CustomLog.setUp(SharedPref.getAccountId(this));

        // On Android 8 and above a background app cannot start a plain service, so the message job
        // is scheduled instead; in the foreground or on older versions the service starts directly
        // and the worker is still scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isAppOnForeground(getApplicationContext())) {
            // Run MessageService via Job
            CustomLog.getInstance().d(TAG, "Running MessageService via JobScheduler Belravan.java");
            Belravan.setAndRunMessageJob(getApplicationContext());
        } else {

            startService(new Intent(this, MessageService.class));
            Belravan.setMessageWorker();
        }

        String apiServerProtocol = this.getString(R.string.API_SERVER_PROTOCOL);
        String apiServerHost = this.getString(R.string.API_SERVER_HOST);
        String videoApiServerHost = this.getString(R.string.VIDEO_API_SERVER_HOST);
        String quizApiServerHost = this.getString(R.string.QUIZ_API_SERVER_HOST);
        String courseFeatureApiServerHost = this.getString(R.string.COURSE_FEATURE_API_SERVER_HOST);
        String feedApiServerHost = this.getString(R.string.FEED_API_SERVER_HOST);
        String previousYearApiServerHost = this.getString(R.string.PREVIOUS_YEAR_SERVER_HOST);
        String apiPort = this.getString(R.string.API_HOST_PORT);
        String apiServerUrl = String.format("%s://%s:%s/", apiServerProtocol, apiServerHost, apiPort);
        String videoApiServerUrl = String.format("%s://%s:%s/", apiServerProtocol, videoApiServerHost, apiPort);
        String quizApiServerUrl = String.format("%s://%s:%s/", apiServerProtocol, quizApiServerHost, apiPort);
        String courseFeatureApiServerUrl = String.format("%s://%s:%s/", apiServerProtocol, courseFeatureApiServerHost, apiPort);
        String feedApiServerUrl = String.format("%s://%s:%s/", apiServerProtocol, feedApiServerHost, apiPort);
        String previousYearApiServerUrl = String.format("%s://%s/", apiServerProtocol, previousYearApiServerHost);

        OkHttpClient.Builder httpClient = OkHttpManager.getInstance().getClientBuilder();

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new ImprovedDateTypeAdapter());
        // The scalars converter is added first so String responses are handled as plain text
        // before the Gson converter is tried.
        retrofit = new Retrofit.Builder()
                .baseUrl(apiServerUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonCacheableConverter.create(builder.create(), new ResponseDbCacheListener()))
                .client(httpClient.build()).build();

        server = retrofit.create(ServerApiDefinitionInterface.class);

        Retrofit videoRetrofit = new Retrofit.Builder()
                .baseUrl(videoApiServerUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonCacheableConverter.create(builder.create(), new ResponseDbCacheListener()))
                .client(httpClient.build()).build();

        videoServer = videoRetrofit.create(ServerApiDefinitionInterface.class);

        Retrofit quizRetrofit = new Retrofit.Builder()
                .baseUrl(quizApiServerUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonCacheableConverter.create(builder.create(), new ResponseDbCacheListener()))
                .client(httpClient.build()).build();

        quizServer = quizRetrofit.create(ServerApiDefinitionInterface.class);

        Retrofit courseFeatureRetrofit = new Retrofit.Builder()
                .baseUrl(courseFeatureApiServerUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonCacheableConverter.create(builder.create(), new ResponseDbCacheListener()))
                .client(httpClient.build()).build();

        courseServer = courseFeatureRetrofit.create(ServerApiDefinitionInterface.class);

        Retrofit feedRetrofit = new Retrofit.Builder()
                .baseUrl(feedApiServerUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonCacheableConverter.create(builder.create(), new ResponseDbCacheListener()))
                .client(httpClient.build()).build();

        feedServer = feedRetrofit.create(ServerApiDefinitionInterface.class);

        Retrofit previousYearRetrofit = new Retrofit.Builder()
                .baseUrl(previousYearApiServerUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonCacheableConverter.create(builder.create(), new ResponseDbCacheListener()))
                .client(httpClient.build()).build();

        previousYearServer = previousYearRetrofit.create(ServerApiDefinitionInterface.class);
        // PACKAGE_NAME stays null until this line, so static code that reads it before onCreate
        // reaches here sees null.
        Belravan.PACKAGE_NAME = getApplicationContext().getPackageName();

        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {

                // Uses the app's default avatar when the drawer gives no placeholder.
                Drawable defaultDrawable = placeholder != null ? placeholder : ContextCompat.getDrawable(Belravan.getInstance(), R.drawable.ic_avatar_vector);
                GlideApp.with(imageView.getContext()).load(uri)
                        .placeholder(defaultDrawable)
                        .circleCrop()
                        .into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                GlideApp.with(imageView.getContext()).clear(imageView);
            }
        });
        // The session id is "accountId:deviceId"; either part may be the text "null" if not yet
        // stored.
        Belravan.sessionId = SharedPref.getAccountId(Belravan.getInstance().getApplicationContext()) + ":" + SharedPref.getDeviceId(this);

        // These external folders are removed on every launch; temporary profile and group pictures
        // now live in the app cache directory instead.
        removeProfilePhotoStorageDirectory();
        removeGroupPhotoStorageDirectory();
        // Set it when app is just opened
        SharedPref.setPreviousYearFirstTime(getApplicationContext(), true);
    }

    private void createNotificationChannel() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            // Type-based getSystemService needs API 23, but this branch runs from API 26, so it is
            // always available here.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

        }


    }

    public static void setAndRunMessageJob(Context context) {
        setMessageJobScheduler(context);
        setMessageWorker();
    }

    public static void setMessageWorker() {
        CustomLog.getInstance().d(TAG, "Scheduling periodic MessageService Job via Worker");
        Constraints.Builder builder = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .setRequiresCharging(false)
                .setRequiresBatteryNotLow(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            builder.setRequiresDeviceIdle(false);
        }
        Constraints constraints = builder.build();

        // 15 minutes is the smallest repeat interval WorkManager accepts; the 5 minute flex lets
        // the run fall in the last 5 minutes of each period.
        PeriodicWorkRequest messageWorker =
                new PeriodicWorkRequest.Builder(MessageWorker.class, 15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .build();
        try {
            // KEEP leaves an existing work with this unique name in place, so repeated calls on
            // each launch do not reset the schedule; errors such as WorkManager not being
            // initialised are swallowed.
            WorkManager.getInstance().enqueueUniquePeriodicWork("Eck27112018", ExistingPeriodicWorkPolicy.KEEP, messageWorker);
        } catch (Exception e) {
        }
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        if (activityManager != null) {
            appProcesses = activityManager.getRunningAppProcesses();
        }
        // A null process list is treated as being in the background.
        if (appProcesses == null) {
            CustomLog.getInstance().d(TAG, "Not Running MessageService as Version is Oreo but app is not in foreground");
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the main process with foreground importance counts; a visible but not
            // foreground state returns false.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                CustomLog.getInstance().d(TAG, "Running MessageService as Version is Oreo and app is in foreground");
                return true;
            }
        }
        CustomLog.getInstance().d(TAG, "Not Running MessageService as Version is Oreo but app is not in foreground");
        return false;
    }

    public static void setMessageJobScheduler(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                jobScheduler = context.getSystemService(JobScheduler.class);
            } else {

                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }

            if (jobScheduler != null) {
                boolean hasBeenScheduled = false;

                // The job is scheduled only if no pending job has MESSAGE_JOB_ID, so repeated
                // calls do not replace a waiting job.
                for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {

                    if (jobInfo.getId() == MESSAGE_JOB_ID) {

                        hasBeenScheduled = true;
                        break;
                    }
                }

                if (!hasBeenScheduled) {

                    try {

                        ComponentName serviceName = new ComponentName(context, MessageJobService.class);
                        JobInfo.Builder builder = new JobInfo.Builder(MESSAGE_JOB_ID, serviceName);
                        // Runs between 1 and 3 seconds after scheduling; setPersisted keeps it
                        // across reboots and needs the boot-completed permission, otherwise
                        // schedule throws and the error is ignored.
                        builder.setMinimumLatency(1000);
                        builder.setOverrideDeadline(3000);
                        builder.setRequiresCharging(false);
                        builder.setPersisted(true);

                        jobScheduler.schedule(builder.build());
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }
        }
    }

    public static String getSessionId() {
        return sessionId;
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory " + level);
        super.onTrimMemory(level);
    }

    public static void runOnUiThread(Runnable action) {
        // Runs the action right away on the main thread; from any other thread it is posted and
        // runs later.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(action);
        } else {
            action.run();
        }
    }

    public void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    public void callFileDeletedBroadcast(File file) {

        Context context = Belravan.getInstance().getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(file.toURI().toString())));
        }
    }

    /**
     * A device id is created once and reused: it hashes the account id, the current time and a
     * random number below 1000000, and later calls return the stored value whatever account id is
     * passed.
     */
    public String getDeviceUniqueId(String accountId) {

        String deviceId = SharedPref.getDeviceId(getApplicationContext());
        if(deviceId == null) {

            deviceId = SHA512Helper.sha512Generator(accountId + System.currentTimeMillis() + Math.floor(Math.random() * 1000000));
            SharedPref.setDeviceId(getApplicationContext(), deviceId);
        }
        return deviceId;
    }

    public static ServerApiDefinitionInterface getServer() {
        return server;
    }

    public static ServerApiDefinitionInterface getVideoServer() {
        return videoServer;
    }

    public static ServerApiDefinitionInterface getQuizServer() {
        return quizServer;
    }

    public static ServerApiDefinitionInterface getCourseServer() {
        return courseServer;
    }

    public static ServerApiDefinitionInterface getFeedServer() {
        return feedServer;
    }

    public static ServerApiDefinitionInterface getPreviousYearServer() {
        return previousYearServer;
    }

    public static NotificationCompat.MessagingStyle getExpandedNotificationStyle(String groupChatGroupId) {

        // The getters create the map lazily; the setters return without storing when the map has
        // not been created, so a style is kept only after some getter has run.
        if (expandedNotificationStyles == null) {
            expandedNotificationStyles = new ArrayMap<>();
        }

        return expandedNotificationStyles.get(groupChatGroupId);
    }

    public static ArrayMap<String, NotificationCompat.MessagingStyle> getExpandedNotificationStyles() {

        if (expandedNotificationStyles == null) {
            expandedNotificationStyles = new ArrayMap<>();
        }

        return expandedNotificationStyles;
    }

    public static void removeExpandedNotificationStyle(String groupChatGroupId) {

        if (expandedNotificationStyles == null) {
            return;
        }

        expandedNotificationStyles.remove(groupChatGroupId);
    }

    /**
     * Puts are dropped silently until a getter has created the map.
     */
    public static void setExpandedNotificationStyle(String groupChatGroupId, NotificationCompat.MessagingStyle messagingStyle) {

        if (expandedNotificationStyles == null) {
            return;
        }

        expandedNotificationStyles.put(groupChatGroupId, messagingStyle);
    }

    public static NotificationCompat.InboxStyle getInboxNotificationStyle(String groupChatGroupId) {

        if (inboxNotificationStyles == null) {
            inboxNotificationStyles = new ArrayMap<>();
        }

        return inboxNotificationStyles.get(groupChatGroupId);
    }

    public static ArrayMap<String, NotificationCompat.InboxStyle> getInboxNotificationStyles() {

        if (inboxNotificationStyles == null) {
            inboxNotificationStyles = new ArrayMap<>();
        }

        return inboxNotificationStyles;
    }

    public static void removeInboxNotificationStyle(String groupChatGroupId) {

        if (inboxNotificationStyles == null) {
            return;
        }

        inboxNotificationStyles.remove(groupChatGroupId);
    }

    public static void setInboxNotificationStyle(String groupChatGroupId, NotificationCompat.InboxStyle inboxStyle) {

        if (inboxNotificationStyles == null) {
            return;
        }

        inboxNotificationStyles.put(groupChatGroupId, inboxStyle);
    }

    public static void clearApplicationData() {
        // Uses the app data folder, the parent of the cache directory, only as an existence check
        // before clearing preferences and the "Messages" database; mInstance must already be set.
        File cache = mInstance.getCacheDir();
        File appDir = new File(cache.getParent());

        if (appDir.exists()) {
            SharedPref.clearFullSharedPreference(mInstance);
            deleteDatabaseFile(mInstance, "Messages");
        }
    }

    private static boolean doesDatabaseExist(Context context, String databaseName) {
        File dbFile = context.getDatabasePath(databaseName);
        return dbFile.exists();
    }

    private static boolean deleteDatabaseFile(Context context, String databaseName) {
        if (doesDatabaseExist(context, databaseName)) {
            File dbFile = context.getDatabasePath(databaseName);
            // Deletes only the main database file; a missing file returns false.
            return dbFile.delete();
        }
        return false;
    }

    public static String getVersionName() {
        return "1.9";
    }

    public void trackEvent(String eventCategory, String event, String label){

    }

    public void trackScreenView(String screenName, Activity currentActivity){

    }
}
