/*
 * Shows a group's showcase page in a WebView, with the toolbar titled from a parcelled Group and a
 * button that opens that group's chat. onCreate reads the intent extras, builds the toolbar,
 * configures the WebView and loads the page. Page-load progress goes to the window progress
 * feature requested in doSomethingBeforeInflatingLayout. Back navigation, whether from the system
 * or the toolbar arrow, starts GroupActivityMain and finishes this screen.
 */
package com.belravan.unnayan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;

public class NormalGroupShowcaseView extends BaseActivity {
    /**
     * Intent extra key for the URL that onCreate loads into the WebView.
     */
    public static final String PROMO_URL = "showcase_url";

    public static final String TAG = NormalGroupShowcaseView.class.getSimpleName();

    private WebView mWebView;
    private Toolbar mWebViewToolbar;
    private String mProfileId;
    private String mGroupName;
    /**
     * Group parcelled by the caller; it supplies the toolbar title and is handed to the chat
     * screen.
     */
    private Group mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebViewToolbar = findViewById(R.id.web_toolbar);
        mWebView = findViewById(R.id.showcase_web_view);
        LinearLayout mContinueToPaymentButton = findViewById(R.id.continueToPaymentButton);
        final Intent mIntent = getIntent();
        String mPromoURL = mIntent.getStringExtra(PROMO_URL);
        mProfileId = mIntent.getStringExtra("active_profile_id");

        // The caller must supply a bundle under "GROUP_DETAIL_BUNDLE" holding a Group under
        // "GROUP_DETAIL"; if the bundle is absent, getBundleExtra returns null and the next line
        // throws a NullPointerException.
        Bundle groupBundle = mIntent.getBundleExtra("GROUP_DETAIL_BUNDLE");
        mGroup = (Group) groupBundle.getParcelable("GROUP_DETAIL");

        // mGroupName has to be set before onCreateToolbar runs, because that method uses it as the
        // title.
        mGroupName = mGroup.getName();
        onCreateToolbar();
        mWebView.setWebViewClient(new WebClient());
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes the page come from the network on each load rather than from the
        // HTTP cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setBuiltInZoomControls(true);


        final Activity activity = this;
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Window progress runs from 0 to 10000
                activity.setProgress(progress * 100);
            }
        });
        Boolean shouldAllowDebugging = Belravan.isDebuggingAccountID(SharedPref.getAccountId(this));
        // Enable WebView debugging on KitKat and above for debug builds or debugging accounts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ("release".contentEquals("debug") || shouldAllowDebugging)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The page load starts before any saved WebView state is restored below.
        mWebView.loadUrl(mPromoURL);

        if (savedInstanceState != null)
            mWebView.restoreState(savedInstanceState);

        mContinueToPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the chat for the parcelled group under the profile ID from the intent;
                // this screen is not finished, so it stays on the back stack.
                Intent intent = GroupChatActivityNew.getIntent(NormalGroupShowcaseView.this,mProfileId,mGroup,true,false);
                startActivity(intent);
            }
        });
    }


    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState){
        // requestFeature must run before the content view is set, which is why FEATURE_PROGRESS is
        // requested in this hook and not in onCreate; the progress callback above depends on it,
        // so that 45 percent becomes 4500 of 10000.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
    }

    /**
     * Shows a modal loading dialog with the standard title and text; the caller owns the returned
     * dialog and must dismiss it.
     */
    public MaterialDialog showLoadingNotification() {
        return Belravan.showProgressDialog(NormalGroupShowcaseView.this, getString(R.string.standard_loading_dialog_title), getString(R.string.standard_loading_dialog_text));
    }


    private void onCreateToolbar() {
        // Setting the actual toolbar to be displayed
        mWebViewToolbar.hideOverflowMenu();
        mWebViewToolbar.setTitle(mGroupName);
        setSupportActionBar(mWebViewToolbar);
        mWebViewToolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp_compressed));
        mWebViewToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        mWebViewToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Check if the Android Version is at least Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // Draw the system bar background instead of a translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The translucent-status flag is cleared so that the solid colour set below is what
            // shows.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Status bar color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onBackPressed() {
        // After the default handling, GroupActivityMain is started explicitly, so back lands on
        // the group list even when that screen is not below this one on the stack.
        super.onBackPressed();
        Intent intent = new Intent(NormalGroupShowcaseView.this, GroupActivityMain.class);
        startActivity(intent);
        finish();
        return;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed here to release its native resources together with the
        // activity.
        mWebView.destroy();
    }

    @Override
    public int getLayout() {
        return R.layout.normalgroup_showcase_view;
    }

    /**
     * A static class, so it keeps no reference to the activity. Both overloads load every
     * requested URL inside the same WebView and return true, so links never leave the app for a
     * browser.
     */
    private static class WebClient extends WebViewClient {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Loads the URL itself and then returns true, so the WebView does not continue the
            // same navigation.
            view.loadUrl(request.getUrl().toString());
            return true;
        }


        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            // This String-based overload covers platforms that do not call the WebResourceRequest
            // version; it behaves the same way.
            view.loadUrl(url);

            return true;
        }


    }


}
