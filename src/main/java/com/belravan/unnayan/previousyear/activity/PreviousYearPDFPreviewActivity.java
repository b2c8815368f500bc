/*
 * Shows a downloaded previous-year paper. The caller passes the file's name ("fileName"), shown as
 * the title, and its file Uri as a string ("filePath").
 */
package com.belravan.unnayan.previousyear.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;

public class PreviousYearPDFPreviewActivity extends BaseActivity {

    public static final String KEY_FILE_NAME = "fileName";
    public static final String KEY_FILE_PATH = "filePath";

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.pdfView)
    PDFView pdfView;

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_previous_year_pdf_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra(KEY_FILE_NAME));
        }
        String filePath = getIntent().getStringExtra(KEY_FILE_PATH);
        if (filePath == null || Uri.parse(filePath).getPath() == null) {
            Toast.makeText(this, R.string.generic_failed_message, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        pdfView.fromFile(new File(Uri.parse(filePath).getPath())).load();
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
