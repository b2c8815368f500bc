/*
 * Shows a group plugin's course page in a WebView and lets the user continue into the plugin
 * itself. onCreate reads the profile id, group id and GroupPlugin from the launch intent, or keeps
 * the saved values on recreation, then configures the WebView and either restores the saved page
 * or loads the course URL. The WebView client keeps same-host links in the view, hides the loader
 * when a page finishes, and serves cached script, style and HTML files from disk while queuing
 * downloads for misses. Pages call back into the activity through the object registered as
 * androidAppProxy, which shows dialogs, starts payments, toggles the loader and returns plugin
 * identifiers to a named script function.
 */
package com.belravan.unnayan.activity.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.PaymentModeSelectFee;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;
import com.belravan.unnayan.activity.PluginWebViewActivity;
import com.belravan.unnayan.activity.feed.FeedListActivity;
import com.belravan.unnayan.activity.quiz.QuizHomeActivity;
import com.belravan.unnayan.activity.video.VideoListActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.jobs.DownloadForWebViewCache;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.service.LogSessionService;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.OnCallbackMethodListener;

import icepick.State;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;

public class CourseWebActivity extends BaseActivity {

    /**
     * Extra keys shared by openIntent and onCreate; the plugin itself travels as a Parcelable
     * under KEY_GROUP_PLUGIN.
     */
    public static String KEY_PROFILE = "key_profile";
    public static String KEY_GROUP = "key_group";

    public static String KEY_GROUP_PLUGIN = "key_group_plugin";

    /**
     * Written to and read from the saved bundle by the Icepick injector; when null, onCreate stops
     * early and the screen shows only a hidden loader.
     */
    @State
    GroupPlugin mGroupPlugin;

    @State
    String mActiveProfileId;
    @State
    String mActiveGroupId;

    @BindView(R.id.webview_course_web)
    WebView webView;

    @BindView(R.id.progressbar_course_web)
    ProgressBar loader;

    @BindView(R.id.web_toolbar)
    Toolbar mWebViewToolbar;

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_course_web;
    }

    /**
     * groupPlugin must be non-null, since its profile and group ids are read here and stored as
     * separate extras next to the plugin.
     */
    public static Intent openIntent(Context context, GroupPlugin groupPlugin) {
        Intent intent = new Intent(context, CourseWebActivity.class);
        intent.putExtra(KEY_PROFILE, groupPlugin.getProfileId());
        intent.putExtra(KEY_GROUP, groupPlugin.getGroupId());
        intent.putExtra(KEY_GROUP_PLUGIN, groupPlugin);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        // Only a first launch reads the intent; on recreation these fields keep their restored
        // values.
        if (savedInstanceState == null) {
            mActiveProfileId = getIntent().getStringExtra(KEY_PROFILE);
            mActiveGroupId = getIntent().getStringExtra(KEY_GROUP);
            mGroupPlugin = getIntent().getParcelableExtra(KEY_GROUP_PLUGIN);
        }

        // Without a plugin, the toolbar, WebView settings and page load are all skipped.
        if (mGroupPlugin == null) {
            loader.setVisibility(View.GONE);
            return;
        }

        mWebViewToolbar.hideOverflowMenu();
        setSupportActionBar(mWebViewToolbar);
        mWebViewToolbar.setTitle(mGroupPlugin.getName());
        // The up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setWebViewSettings(webView);

        // Restoring the saved WebView state brings back its page history without a fresh load; a
        // first launch loads the course URL instead.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            String pluginCourseUrl = mGroupPlugin.getPluginCourseUrl();
            if (pluginCourseUrl != null) {
                webView.loadUrl(pluginCourseUrl + "?pf=Adrd&ver=" + Belravan.getVersionName());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @OnClick(R.id.continueToEnrollButton)
    public void onNextClick(View view) {

        // Logs the tap with the plugin name and a "groupId:pluginId" label, e.g. "12:7", before
        // routing.
        LogSessionService.startActionLog(this,
                "enrollClick",
                mGroupPlugin.getName(),
                mGroupPlugin.getGroupId() + ":" + mGroupPlugin.getId());
        continueToOpenPlugin();
    }

    private void continueToOpenPlugin() {

        // The condition reduces to a paid plugin without a subscription; those users go to package
        // selection instead of the plugin.
        if (mGroupPlugin.getIsPaidPlugin() && (!mGroupPlugin.getIsPaidPlugin() || !mGroupPlugin.getIsPluginSubscribed())) {

            Intent intent = new Intent(this, PluginPackageSelectActivity.class);
            intent.putExtra("group_plugin", mGroupPlugin);
            startActivity(intent);

        } else {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Every route below needs the network, so offline users only get an error dialog
            // naming the plugin.
            if (!Belravan.isNetworkAvailable(cm)) {

                String offlineText = "You need to be online to access " + mGroupPlugin.getName();

                Belravan.showErrorDialog(this, getString(R.string.generic_failed_message_header),
                        offlineText, getString(R.string.generic_failed_dialog_button_default_text), null,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                            }
                        });

                return;
            }

            // Routing by lower-cased category: an exact "feed" match comes first, then any
            // category containing "video" on Jelly Bean and later, then any containing "quiz";
            // e.g. "Video Quiz" opens the video list. Anything else, including video on older
            // devices, opens the plugin's home URL in a web view.
            if (mGroupPlugin.getCategoryName().toLowerCase().equals("feed")) {
                Intent intent = new Intent(this, FeedListActivity.class);
                intent.putExtra(FeedListActivity.KEY_PROFILE, mGroupPlugin.getProfileId());
                intent.putExtra(FeedListActivity.KEY_GROUP, mGroupPlugin.getGroupId());
                startActivity(intent);
            } else if (mGroupPlugin.getCategoryName().toLowerCase().contains("video") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivity(VideoListActivity.startActivity(this, mGroupPlugin));

            } else if (mGroupPlugin.getCategoryName().toLowerCase().contains("quiz")) {
                Intent intent = new Intent(this, QuizHomeActivity.class);
                intent.putExtra("profile_id", mGroupPlugin.getProfileId());
                intent.putExtra("group_id", mGroupPlugin.getGroupId());
                intent.putExtra("plugin_id", mGroupPlugin.getId());
                intent.putExtra("group_parcel", mGroupPlugin);
                startActivity(intent);

            } else {

                Intent intent = new Intent(this, PluginWebViewActivity.class);
                intent.putExtra("profile_id", mGroupPlugin.getProfileId());
                intent.putExtra("group_id", mGroupPlugin.getGroupId());
                intent.putExtra("load_url", mGroupPlugin.getHomeUrl());

                intent.putExtra("plugin_id", mGroupPlugin.getId());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's history in the same bundle that onCreate later passes to
        // restoreState.
        webView.saveState(outState);
    }

    private void setWebViewSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for page scripts to reach the androidAppProxy interface added
        // below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setDomStorageEnabled(true);

        // An 8 MB application cache, stored under the app's cache directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        webSettings.setLoadsImagesAutomatically(true);

        String appCachePath = getCacheDir().getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
        }

        // Downloads are handed to another app rather than saved by this activity.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                try {

                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // The MIME type is guessed from the URL's extension; with no known type only
                    // the data URI is set.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String type = mime.getMimeTypeFromExtension(extension);
                    if (type != null)
                        browserIntent.setDataAndType(Uri.parse(url), type);
                    else
                        browserIntent.setData(Uri.parse(url));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException anfe) {
                    // setData clears the type set earlier, so the retry asks for any app that can
                    // view the bare URL; if none exists the error is only logged.
                    browserIntent.setData(Uri.parse(url));
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException noViewer) {
                        noViewer.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        if ("release".contentEquals("debug"))
            webView.clearCache(true);

        // Remote debugging of page contents is turned on for KitKat and later when
        // Belravan.isDebuggingAccountID accepts the stored account id.
        Boolean isVerboseLogEnabledGroup = Belravan.isDebuggingAccountID(SharedPref.getAccountId(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ("release".contentEquals("debug") || isVerboseLogEnabledGroup)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // Cached resources are used even when stale; the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new WebViewClient(this));

        webView.addJavascriptInterface(new WebAppInterface(this, webView), "androidAppProxy");

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        webView.setScrollbarFadingEnabled(true);

        // Hardware layers on KitKat and later, software layers on Honeycomb through Jelly Bean;
        // earlier versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    /**
     * Inner class, so it reads the outer activity's mGroupPlugin and loader directly.
     */
    private class WebViewClient extends android.webkit.WebViewClient {
        Activity activity;

        public WebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Routes the request-based callback into the string-based check below, so both share
            // one host rule.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        // Only the course's own site stays in this view, which exposes the app's interface; a link
        // to any other site opens outside the app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // URLs without a host stay in the view; e.g. with a course URL on host A, a link to
            // host B is opened through ACTION_VIEW and returning true stops the WebView from
            // loading it.
            if (uri.getHost() == null || uri.getHost().equals(Uri.parse(mGroupPlugin.getPluginCourseUrl()).getHost())) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException noBrowser) {
                noBrowser.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, including later navigations; the page can show the
            // loader again through setProgressBarVisibility.
            loader.setVisibility(View.GONE);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Both overloads funnel into the URL-based cache lookup below.
                return shouldInterceptRequest(view, request.getUrl().toString());
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Only URLs whose text contains ".js", ".css" or ".html" anywhere, query included,
                // are looked up in the disk cache; all others load normally.
                if (url.contains(".js") || url.contains(".css") || url.contains(".html")) {
                    try {
                        // DownloadForWebViewCache maps the URL to a cache file and a type string
                        // used to pick the MIME type.
                        Pair<File, String> filePair = DownloadForWebViewCache.getCacheFileLocationFromUrl(url);
                        File cacheFile = filePair.first;
                        String fileType = filePair.second;
                        if (cacheFile.exists()) {
                            // text/javascript is also the fallback when the type is none of js,
                            // css or html.
                            String mimeType = "text/javascript";
                            if (fileType.contentEquals("js")) mimeType = "text/javascript";
                            else if (fileType.contentEquals("css")) mimeType = "text/css";
                            else if (fileType.contentEquals("html")) mimeType = "text/html";
                            // The open stream is handed to the response for the WebView to read.
                            FileInputStream fileInputStream = new FileInputStream(cacheFile);
                            CustomLog.getInstance().d(TAG, "Cache hit : " + url);
                            return new WebResourceResponse(mimeType, "UTF-8", fileInputStream);
                        } else {
                            // On a miss the request still goes to the network by returning null,
                            // and a background job fetches the file for next time, but only when
                            // the cache directory is writable.
                            if (!Belravan.getWebViewCacheDirectory().canWrite()) {
                                return null;
                            } else {
                                CustomLog.getInstance().d(TAG, "Cache miss : " + url);
                                Belravan.getInstance().getJobManager().addJobInBackground(new DownloadForWebViewCache(url));
                                return null;
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return null;
                }
            }
            return null;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    public class WebAppInterface {
        Context mContext;
        WebView mWebView;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c, WebView webView) {
            mContext = c;
            mWebView = webView;
        }

        @JavascriptInterface
        public void showDialogOnWeb(final String title, final String message,
                                    final String positiveText, final String negativeText) {
            Log.d(TAG, "showDialogOnWeb() called with: " + "title = [" + title + "], message = [" + message + "], positiveText = [" + positiveText + "], negativeText = [" + negativeText + "]");
            // The dialog is built on the UI thread; its button callbacks only call the defaults,
            // so no choice is sent back to the page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Belravan.showErrorDialog(mContext, title,
                            message, positiveText, negativeText,
                            new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onAny(MaterialDialog dialog) {
                                    super.onAny(dialog);
                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    super.onNeutral(dialog);
                                }
                            });

                }
            });
        }

        @JavascriptInterface
        public void confirmSessionExpire() {
            Log.d(TAG, "confirmSessionExpire: ");
            // Drops the cached plugin data for the active profile and group, so it is fetched
            // again on next use.
            SharedPref.removeGroupPluginCache(mContext, mActiveProfileId, mActiveGroupId);

        }

        @JavascriptInterface
        public void startFeeTransaction(String profile_id, String group_id, String plugin_id,
                                        String actual_amount, String final_amount,
                                        String month, String year, String fee_id,
                                        String payee_id, String payee_name, String payee_email,
                                        String server_id, String tdr_json) {
            // Every value arrives from the page as a string and is passed unchanged as an extra to
            // the payment screen.
            Intent intent = new Intent(mContext, PaymentModeSelectFee.class);
            intent.putExtra("profile_id", profile_id);
            intent.putExtra("group_id", group_id);
            intent.putExtra("plugin_id", plugin_id);

            intent.putExtra("actual_amount", actual_amount);
            intent.putExtra("final_amount", final_amount);

            intent.putExtra("month", month);
            intent.putExtra("year", year);

            intent.putExtra("fee_id", fee_id);
            intent.putExtra("payee_id", payee_id);
            intent.putExtra("payee_name", payee_name);
            intent.putExtra("payee_email", payee_email);
            intent.putExtra("server_id", server_id);
            intent.putExtra("tdr_json", tdr_json);

            startActivity(intent);
        }

        @JavascriptInterface
        public void getPluginIdentifierOnWeb(final String plugin_id, final String callback)
        {
            Log.d(TAG, "getPluginIdentifierOnWeb() called with: " + "plugin_id = [" + plugin_id + "]");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The identifier may come from the server or a cache; the result is delivered
                    // to the script function named by callback.
                    ServerInterface.fetchPluginIdentifierFromSeverOrCache(mContext, plugin_id, mActiveProfileId, mActiveGroupId, new OnCallbackMethodListener() {
                        @Override
                        public void run(Boolean success, String jsonString) {
                            // The callback receives the success flag as "true" or "false", the
                            // JSON text, the group id twice and the plugin id.
                            executeJs(callback, success.toString(), jsonString, mActiveGroupId, mActiveGroupId, plugin_id);
                        }
                    });

                }

            });

        }

        @JavascriptInterface
        public void startPaymentForCourse() {
            // Opens the same package-selection screen as the paid, unsubscribed path of
            // continueToOpenPlugin.
            Intent intent = new Intent(CourseWebActivity.this, PluginPackageSelectActivity.class);
            intent.putExtra("group_plugin", mGroupPlugin);
            startActivity(intent);
        }


        @JavascriptInterface
        public void setProgressBarVisibility(final boolean value) {
            Log.d(TAG, "setProgressBarVisibility() called with: " + "value = [" + value + "]");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // true shows the loader; false removes it from the layout.
                    if (value)
                        loader.setVisibility(View.VISIBLE);
                    else
                        loader.setVisibility(View.GONE);
                }
            });

        }


        /**
         * Calls the page function named by callback with five string arguments; callback itself is
         * inserted as is, so it must be a valid script expression.
         */
        private void executeJs(final String callback, final String log, final String jsonData, final String p3, final String p4, final String p5) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each argument is written as a quoted and escaped script string, so text such as
                    // an apostrophe in the server's JSON reaches the callback unchanged.
                    String arguments = JSONObject.quote(String.valueOf(log)) + "," + JSONObject.quote(String.valueOf(jsonData)) + ","
                            + JSONObject.quote(String.valueOf(p3)) + "," + JSONObject.quote(String.valueOf(p4)) + "," + JSONObject.quote(String.valueOf(p5));
                    // evaluateJavascript exists from KitKat on and its result is ignored; older
                    // versions run the call through a javascript: URL. For example, callback
                    // "done" with log "true" and jsonData {"a":1} runs
                    // done("true","{\"a\":1}",...), and a null argument arrives as the string
                    // "null".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(callback + "(" + arguments + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    } else {
                        mWebView.loadUrl("javascript:" + callback + "(" + arguments + ")");
                    }
                }
            });
        }
    }


}
