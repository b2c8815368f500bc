/*
 * Builds launch intents for a page and loads it into a WebView with JavaScript and DOM storage on,
 * showing a progress bar while each page loads. The subscribe button appears only when the intent
 * carries a non-empty package list, which the seven-argument factory adds. Back walks the
 * WebView's history before leaving, while the up arrow leaves at once.
 */
package com.belravan.unnayan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.CoursePaymentModeSelect;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CoursePackage;

import java.util.ArrayList;

/**
 * Shows one web page ("load_url"). For a paid course that is not yet bought, the course and its
 * packages come along and the subscribe button opens the course payment for the first package.
 */
public class GeneralWebViewActivity extends BaseActivity {

    /**
     * Extra names shared by the factories here and the reads in onCreate and getUrlToLoad.
     */
    public static final String LOAD_URL = "load_url";
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String COURSE = "course";
    public static final String COURSE_TOKEN = "course_token";
    public static final String COURSE_PACKAGES = "course_packages";
    public static final String GROUP = "group";

    @BindView(R.id.button_subscribe_webview)
    Button buttonSubscribe;

    /**
     * Base factory the others build on; null profile and group ids are stored as null extras and
     * read back as null.
     */
    public static Intent newInstance(Context context, String url, String profileId, String groupId) {
        Intent intent = new Intent(context, GeneralWebViewActivity.class);
        intent.putExtra(LOAD_URL, url);
        intent.putExtra(PROFILE_ID, profileId);
        intent.putExtra(GROUP_ID, groupId);
        return intent;
    }

    /** A course lecture page, opened with the course's media token as a query parameter. */
    public static Intent newInstance(Context context, String url, String profileId, String groupId, Course course, String courseToken) {
        // Only the course token reaches the page, through getUrlToLoad; the course extra is
        // written but not read by the subscribe path unless packages are present.
        Intent intent = newInstance(context, url, profileId, groupId);
        intent.putExtra(COURSE, course);
        intent.putExtra(COURSE_TOKEN, courseToken);
        return intent;
    }

    public static Intent newInstance(Context context, String url, String profileId, String groupId, Course course,
                                     ArrayList<CoursePackage> coursePackages, Group group) {
        // Adds the course, its packages and its group, everything the subscribe button hands to
        // the payment screen.
        Intent intent = newInstance(context, url, profileId, groupId);
        intent.putExtra(COURSE, course);
        intent.putParcelableArrayListExtra(COURSE_PACKAGES, coursePackages);
        intent.putExtra(GROUP, group);
        return intent;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_general_web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final Intent intent = getIntent();

        // A null or empty list hides the button, as for intents from the first two factories.
        final ArrayList<CoursePackage> packages = intent.getParcelableArrayListExtra(COURSE_PACKAGES);
        if (packages != null && !packages.isEmpty()) {
            buttonSubscribe.setVisibility(View.VISIBLE);
            buttonSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Extras are read when the button is tapped; packages.get(0) cannot fail
                    // because the list was checked non-empty above.
                    CoursePaymentModeSelect.startActivity(GeneralWebViewActivity.this, intent.getStringExtra(GROUP_ID),
                            intent.getStringExtra(PROFILE_ID), (Course) intent.getParcelableExtra(COURSE), packages.get(0),
                            (Group) intent.getParcelableExtra(GROUP));
                }
            });
        } else {
            buttonSubscribe.setVisibility(View.GONE);
        }

        setUpWebView((WebView) findViewById(R.id.web_view_general), (ProgressBar) findViewById(R.id.web_view_progress), getUrlToLoad());
    }

    /** The page to show; subclasses that take their address differently override this. */
    @Nullable
    protected String getUrlToLoad() {
        String url = getIntent().getStringExtra(LOAD_URL);
        String courseToken = getIntent().getStringExtra(COURSE_TOKEN);
        if (url != null && courseToken != null) {
            // Example: page?id=3 with token t becomes page?id=3&tokn=t, and page becomes
            // page?tokn=t; without a token or an address the value is returned unchanged.
            url = url + (url.contains("?") ? "&" : "?") + "tokn=" + courseToken;
        }
        return url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static void setUpWebView(WebView webView, final ProgressBar progressBar, @Nullable String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient also keeps followed links inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // A null address leaves the WebView blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        WebView webView = (WebView) findViewById(R.id.web_view_general);
        // Back steps through pages visited inside the WebView first; only with no history left
        // does the screen close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
