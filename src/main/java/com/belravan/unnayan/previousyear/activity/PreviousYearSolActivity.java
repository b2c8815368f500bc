/*
 * The previous-year solutions screen: two tabs, previous-year papers and sample papers. Papers are
 * downloaded to storage, so until the storage permission is granted a notice with a button asking
 * for it covers the tabs.
 */
package com.belravan.unnayan.previousyear.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.previousyear.fragment.PreviousYearFragment;
import com.belravan.unnayan.previousyear.fragment.SamplePapersFragment;
import com.belravan.unnayan.utility.CustomViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class PreviousYearSolActivity extends BaseActivity implements PreviousYearFragment.OnFragmentInteractionListener,
        SamplePapersFragment.OnFragmentInteractionListener {

    private static final int REQUEST_STORAGE_PERMISSION = 4321;

    @BindView(R.id.layout_previous_year_permission)
    ConstraintLayout layoutPreviousYearPermission;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.viewpager)
    CustomViewPager viewPager;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_previous_year_sol;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.previous_year_title);
        }
        viewPager.setAdapter(new PapersPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        updatePermissionLayout();
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void updatePermissionLayout() {
        layoutPreviousYearPermission.setVisibility(hasStoragePermission() ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.button_perm_ok)
    void onRequiredPermissionClick() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_STORAGE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            updatePermissionLayout();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PapersPagerAdapter extends FragmentPagerAdapter {

        PapersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return position == 0 ? PreviousYearFragment.newInstance(null, null) : SamplePapersFragment.newInstance(null, null);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.previous_year_tab_papers : R.string.previous_year_tab_samples);
        }
    }
}
