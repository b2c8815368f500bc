/*
 * Downloads a URL into the app's documents storage directory on a background service and then
 * offers the saved file to a viewer app. startDownload checks the storage permission first, asking
 * for it through a dialog when it can, and otherwise queues an intent carrying the URL and file
 * name. Each start rebuilds the shared HTTP client in onStart. onHandleIntent posts a progress
 * notification, then blocks on the downloadFile observable until the file is written or has
 * failed. Notifications are keyed by the file name's hash, so the success and failure paths
 * replace or cancel the same notice the download started with.
 */
package com.belravan.unnayan.service;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.fragments.PermissionDialogFragment;
import com.belravan.unnayan.helper.MimeHelper;
import com.belravan.unnayan.model.SharedPref;
import com.fastaccess.permission.base.PermissionHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;
import okio.Okio;

public class DownloadService extends IntentService {


    private static final String TAG = "DownloadService";

    /**
     * onHandleIntent acts only on intents whose action equals this string; any other action is
     * ignored.
     */
    private static final String ACTION_DOWNLOAD = "com.belravan.unnayan.service.action.DOWNLOAD";

    private static final String EXTRA_URL = "com.belravan.unnayan.service.extra.EXTRA_URL";
    private static final String EXTRA_FILE_NAME = "com.belravan.unnayan.service.extra.EXTRA_FILE_NAME";

    /**
     * Parallel with mRequiredPermissionText: entry i of that array is the label the dialog shows
     * for permission i. startDownload checks only the first entry.
     */
    private static final String[] mRequiredPermission
            = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] mRequiredPermissionText = {
            "STORAGE"
    };

    /**
     * Shared by every download. onStart replaces it, and downloadFile reads it only inside
     * subscribe, so a download uses whichever client was built last.
     */
    private static OkHttpClient CLIENT = new OkHttpClient();

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * When the storage permission is missing, nothing is queued. A dialog appears only if the
     * context is an AppCompatActivity, so the caller must call again once the permission is
     * granted.
     */
    public static void startDownload(Context context, String url, String fileName) {
        if (!PermissionHelper.isPermissionGranted(context, mRequiredPermission[0])) {
            //ask for the permission
            if (context instanceof AppCompatActivity) {
                showPermissionDialog((AppCompatActivity) context);
            }
            return;
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        context.startService(intent);
    }

    /**
     * The directory is resolved when this is called, but no request is sent until subscription.
     * The observable emits the saved file once and completes, or emits a single error.
     */
    public static Observable<File> downloadFile(String url, String name) throws Exception {

        final File directory = Belravan.getDocumentsStorageDirectory();
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) throws Exception {

                Request request = new Request.Builder().url(url).build();
                Response response;
                try {
                    // If the subscriber has already disposed, nothing is fetched or written and
                    // nothing is emitted.
                    if (!e.isDisposed()) {
                        File file = new File(directory.getPath() + "/" + name);
                        // Rejects names that resolve outside the directory, such as
                        // "../other.pdf", before any network call is made.
                        if (!isInsideDirectory(directory, file)) {
                            e.onError(new IOException("Invalid file name"));
                            return;
                        }
                        // execute() is a blocking call, which is why callers subscribe on the io
                        // scheduler.
                        response = CLIENT.newCall(request).execute();
                        // A non-2xx status becomes an error; a 404 yields "Download failed with
                        // code 404". The body is closed first so the connection is released.
                        if (!response.isSuccessful()) {
                            if (response.body() != null) {
                                response.body().close();
                            }
                            e.onError(new IOException("Download failed with code " + response.code()));
                            return;
                        }
                        BufferedSink sink = Okio.buffer(Okio.sink(file));
                        // Becomes true only after every byte is written and the sink has closed.
                        // The finally block deletes the file otherwise, so a null body or a failed
                        // write or close leaves no partial file behind. The early return inside
                        // the try still runs that cleanup.
                        boolean written = false;
                        try {
                            if (response != null && response.body() != null) {
                                sink.writeAll(response.body().source());
                            } else {
                                e.onError(new Exception("Response is null"));
                                return;
                            }
                            sink.close();
                            written = true;
                        } finally {
                            sink.close();
                            if (response.body() != null) {
                                response.body().close();
                            }
                            if (!written) {
                                file.delete();
                            }
                        }
                        if (file.exists()) {
                            e.onNext(file);
                            e.onComplete();
                        } else {
                            e.onError(new IOException("File was not downloaded"));
                        }
                    }
                } catch (IOException ex) {
                    // IOExceptions from path resolution, the call or the write are delivered as
                    // the observable's error rather than thrown to the subscriber.
                    e.onError(ex);
                }
            }
        });
    }


    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. For example, if the
     * directory resolves to /data/Docs and the name is "../a.pdf", the file resolves to
     * /data/a.pdf, which lacks the "/data/Docs/" prefix, so the result is false.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/Docs2/a.pdf from matching the
        // prefix /data/Docs.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Runs for each start request. It rebuilds CLIENT so that redirects (including HTTP to HTTPS)
     * are followed, and adds body logging according to the stored account.
     */
    @Override
    public void onStart(@Nullable Intent intent, int startId) {

        super.onStart(intent, startId);
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder()
                        .followRedirects(true)
                        .followSslRedirects(true);

        // Full request and response bodies are logged only when the stored account id is one that
        // Belravan flags for debugging.
        boolean shouldAddLogging = Belravan.isDebuggingAccountID(SharedPref.getAccountId(Belravan.getInstance().getApplicationContext()));
        if (shouldAddLogging) {
            // Log full request and response bodies for debugging accounts
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            builder.addInterceptor(logging);
        }
        CLIENT = builder.build();
    }

    /**
     * Errors emitted by the download reach handleActionDownload's error consumer. Only exceptions
     * that escape that method, for example while the observable is being built, are caught here.
     * Every path posts a notification under the same id, replacing the progress notice.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD.equals(action)) {
                final String url = intent.getStringExtra(EXTRA_URL);
                // Spaces become hyphens, so "My File.pdf" becomes "My-File.pdf". That adjusted
                // name is used for the saved path and for the notification id. The extra must be
                // present, or the replace call fails.
                final String fileName = intent.getStringExtra(EXTRA_FILE_NAME).replace(" ", "-");
                try {
                    handleActionDownload(url, fileName);
                } catch (IOException ex) {
                    Log.d(TAG, "onHandleIntent: " + ex.getLocalizedMessage());
                    startNotification(fileName, false, "Need permission to Downlaod " + fileName);
                } catch (Exception ex) {
                    Log.d(TAG, "onHandleIntent: " + ex.getMessage());
                    startNotification(fileName, false, "Failed to Downlaod " + fileName);
                }
            }
        }
    }

    /**
     * The progress notification is shown before the download starts. On success it is cancelled
     * after the viewer is launched; on error it is replaced by a failure notice with the same id.
     */
    private void handleActionDownload(String url, final String fileName) throws Exception {


        final NotificationManager notificationManger = startNotification(fileName, true, "Downloading " + fileName);

        downloadFile(url, fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // Blocks the worker thread until the file is saved or has failed, so the service
                // stays alive for its callbacks and stops only after them.
                .blockingSubscribe(
                        new Consumer<File>() {
                            @Override
                            public void accept(File file) throws Exception {
                                // Builds an ACTION_VIEW intent for the saved file, using a
                                // FileProvider content URI rather than a file path.
                                Intent intent = new Intent(Intent.ACTION_VIEW);

                                Uri fileUri = FileProvider.getUriForFile(DownloadService.this,
                                        "com.belravan.unnayan.provider", file);

                                // The MIME type comes from the last dot-separated part of the
                                // name: "report.v2.pdf" gives "pdf". A name with no dot passes the
                                // whole name.
                                String[] splits = fileName.split("\\.");

                                intent.setDataAndType(fileUri, MimeHelper.parseMime(splits[splits.length-1]).toString());
                                // The read grant lets the receiving app open the content URI.
                                // NEW_TASK is needed because the activity is started from a
                                // service, not from an activity.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PackageManager pm = DownloadService.this.getPackageManager();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // If no installed app handles the type, no viewer opens, but the
                                // progress notification is still cancelled.
                                if (intent.resolveActivity(pm) != null) {
                                    startActivity(intent);
                                }
                                if (notificationManger != null) {
                                    notificationManger.cancel(fileName.hashCode());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The failure notice reuses the file name's hash as its id, so it
                                // replaces the ongoing progress notification.
                                if (notificationManger != null) {
                                    Log.d(TAG, "accept: " + throwable.getMessage());
                                    startNotification(fileName, false, "Failed to Download " + fileName);
                                }
                            }
                        });
    }

    @Nullable
    private NotificationManager startNotification(String fileName, boolean hasProgress, String infoText) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentTitle("Belravan");
        builder.setContentText(infoText);
        builder.setNumber(101);
        builder.setSmallIcon(R.mipmap.notification_icon);
        builder.setAutoCancel(true);
        builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        builder.setGroupSummary(true);
        builder.setOnlyAlertOnce(true);
        builder.setGroup("belravan-download");
        if (hasProgress) {
            // Indeterminate bar (max 0, progress 0), since the download size is never read.
            builder.setProgress(0, 0, true);
        }
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Ongoing only while progress is shown, so the in-progress notice can't be swiped away,
        // while result notices auto-cancel when tapped.
        builder.setOngoing(hasProgress);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[]{0, 200});
        Notification notification = builder.build();
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(fileName.hashCode(), notification);
        }
        return notificationManager;
    }

    /**
     * Returns the lower-cased text after the last dot, cut at the first "%" or "/". For example,
     * ".../Report.PDF?x=1" loses its query and gives "pdf". It returns null when no dot remains
     * after the query is removed.
     */
    private String fileExt(String url) {
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.contains("%")) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.contains("/")) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }

    }

    /**
     * Any dialog already tagged "permissiondialog" is removed in the same transaction, so at most
     * one is shown. show() commits that transaction, and it is added to the back stack.
     */
    private static void showPermissionDialog(AppCompatActivity activity) {

        if (activity == null)
            return;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("permissiondialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        PermissionDialogFragment newFragment = PermissionDialogFragment.newInstance(mRequiredPermission,
                mRequiredPermissionText);
        newFragment.show(ft, "permissiondialog");
    }

    /**
     * Removes the tagged dialog if present and commits; if none is present, the commit is empty.
     */
    private static void hidePermissionDialog(AppCompatActivity activity) {

        if (activity == null)
            return;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("permissiondialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
    }

}
