/*
 * Opens a course web page in a WebView. For LinkedIn's add-certification page the graduation's
 * linked keys (certificate name, licence number, URL and whether it expires) are sent along as the
 * page's query parameters, so the form opens filled in.
 */
package com.belravan.unnayan.activity.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.model.course.CourseGraduationStatus;

public class CourseWebViewActivity extends BaseActivity {

    public static final String KEY_URL = "key_url";
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String KEY_LINKED_KEYS = "key_linked_keys";

    public static Intent getIntent(Context context, String url, String profileId, String groupId,
                                   CourseGraduationStatus.CourseGraduationDataEntity.LinkedKeysEntity linkedKeys) {
        Intent intent = new Intent(context, CourseWebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(PROFILE_ID, profileId);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(KEY_LINKED_KEYS, linkedKeys);
        return intent;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_course_web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final ProgressBar progressBar = findViewById(R.id.web_view_progress);
        WebView webView = findViewById(R.id.web_view_course);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(buildUrl());
    }

    private String buildUrl() {
        Uri.Builder builder = Uri.parse(getIntent().getStringExtra(KEY_URL)).buildUpon();
        CourseGraduationStatus.CourseGraduationDataEntity.LinkedKeysEntity keys = getIntent().getParcelableExtra(KEY_LINKED_KEYS);
        if (keys != null) {
            if (keys.getCertificationName() != null) builder.appendQueryParameter("name", keys.getCertificationName());
            if (keys.getCertificationLicenseNumber() != null) builder.appendQueryParameter("certId", keys.getCertificationLicenseNumber());
            if (keys.getCertificationUrl() != null) builder.appendQueryParameter("certUrl", keys.getCertificationUrl());
            builder.appendQueryParameter("doesNotExpire", String.valueOf(keys.getCertificationDoesNotExpire()));
        }
        return builder.build().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
