/*
 * Shows a swipeable, zoomable gallery of local image files with thumbnails, and lets the user
 * share the file on the current page. onCreate checks the storage permissions first. If any is
 * missing it shows a permission dialog and builds the gallery only after
 * onRequestPermissionsResult reports a grant; otherwise it builds the gallery at once. The
 * selected page is tracked in mImagePosition, saved with the instance state and reapplied in
 * onResume. Callers build the launch intent with the static getIntent helper.
 */
package com.belravan.unnayan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.belravan.unnayan.R;
import com.belravan.unnayan.eventbus.PermissionEvent;
import com.belravan.unnayan.fragments.PermissionDialogFragment;
import com.belravan.unnayan.helper.GlideImageLoader;
import com.fastaccess.permission.base.PermissionHelper;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.builder.GallerySettings;

import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSwipeActivity extends BaseActivity {

    public static final String INTENT_IMAGE_POSITION = "imagePosition";
    public static final String INTENT_IMAGE_PATHS = "imagePaths";
    public static final String INTENT_GROUP_NAME = "groupName";
    public static final String INTENT_IMAGE_IDS = "imageIds";

    private ScrollGalleryView scrollGalleryView;

    /**
     * Index into images of the page to show; it is -1 when the requested path is not in the list.
     */
    @State
    int mImagePosition;

    /**
     * These lists are static, so every instance shares them and they outlive the activity; the
     * share action reads images from here.
     */
    private static ArrayList<String> ids;
    private static ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Orientation is locked to portrait only below Android Oreo
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // Without image paths there is nothing to show, so the activity closes before any
        // permission check or toolbar setup.
        if (!intent.hasExtra(INTENT_IMAGE_PATHS)) {
            finish();
            return;
        }

        boolean flag = false;
        // flag becomes true if even one storage permission is not granted.
        for (String permission : PermissionEvent.STORAGE_PERMISSION) {
            if (!PermissionHelper.isPermissionGranted(this, permission)) {
                flag = true;
            }
        }

        if (flag) {
            showPermissionDialog(this, PermissionEvent.STORAGE_PERMISSION, PermissionEvent.STORAGE_PERMISSION_TEXTS);
        } else {
            // Holds back the activity's enter transition on the path where the gallery is built at
            // once.
            supportPostponeEnterTransition();
            initScrollView(intent);
        }
        // The toolbar is set up on both paths, so the group name shows even while the permission
        // dialog is open.
        createToolbar();
    }

    private void initScrollView(Intent intent) {
        images = intent.getStringArrayListExtra(INTENT_IMAGE_PATHS);
        ids = intent.getStringArrayListExtra(INTENT_IMAGE_IDS);

        for (int i = 0; i < images.size(); i++) {
            images.set(i, "file://" + images.get(i));
        }

        List<MediaInfo> infoList = new ArrayList<>(images.size());
        for (int i = 0; i < images.size(); i++) {
            infoList.add(MediaInfo.mediaLoader(new GlideImageLoader(images.get(i))));
        }

        String imagePosition = getIntent().getStringExtra(INTENT_IMAGE_POSITION);
        mImagePosition = images.indexOf("file://" + imagePosition);

        // Builds the gallery with thumbnail size 150 and zoom enabled, one page per entry in
        // infoList. The entries are in the same order as images, so a page index is also a list
        // index.
        scrollGalleryView =
                ScrollGalleryView
                        .from(findViewById(R.id.scroll_gallery_view))
                        .settings(
                                GallerySettings
                                        .from(getSupportFragmentManager())
                                        .thumbnailSize(150)
                                        .enableZoom(true)
                                        .build()
                        )
                        .add(infoList)
                        .build();

        scrollGalleryView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the position current, so onResume and the saved state return to the page
                // last viewed.
                mImagePosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gallery is null until permission is granted and initScrollView has run, so a resume
        // while the dialog is showing skips this.
        if (scrollGalleryView != null) {
            if (scrollGalleryView.getViewPager() != null) {
                scrollGalleryView.setCurrentItem(mImagePosition);
            }
        }
    }

    public static Intent getIntent(Context context, String position, ArrayList<String> imagePaths, String groupName, ArrayList<String> photoIdes) {
        Intent intent = new Intent(context, ImageSwipeActivity.class);
        intent.putExtra(INTENT_IMAGE_POSITION, position);
        intent.putStringArrayListExtra(INTENT_IMAGE_PATHS, imagePaths);
        intent.putStringArrayListExtra(INTENT_IMAGE_IDS, photoIdes);
        intent.putExtra(INTENT_GROUP_NAME, groupName);
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, so a grant of the first storage permission is enough
        // to build the gallery. A denial of it, or an empty result, closes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The dialog that showPermissionDialog added is found by the shared "permissiondialog"
            // tag and removed before the gallery is built.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("permissiondialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commit();
            initScrollView(getIntent());
        } else {
            finish();
        }
    }

    /**
     * Does nothing for a null activity or for one that is not an AppCompatActivity, since the
     * dialog needs the support fragment manager. A dialog already showing with the same tag is
     * replaced, and the transaction goes on the back stack so that back dismisses the dialog.
     */
    private static void showPermissionDialog(final Activity activity, final String[] permissions,
                                             final String[] permissionTexts) {
        if (activity == null) {
            return;
        }

        if (activity instanceof AppCompatActivity) {
            AppCompatActivity a = (AppCompatActivity) activity;
            FragmentTransaction ft = a.getSupportFragmentManager().beginTransaction();
            Fragment prev = a.getSupportFragmentManager().findFragmentByTag("permissiondialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DialogFragment dialogFragment = PermissionDialogFragment.newInstance(permissions,
                    permissionTexts);
            dialogFragment.show(ft, "permissiondialog");
        }
    }

    /**
     * Returns the system status bar height in pixels, or 0 when the platform has no such dimension
     * resource.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_image_swipe;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.share_image:
                // An empty list leaves nothing to share, but the item is still reported as
                // handled.
                if (images == null || images.size() < 1) {
                    return true;
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpg");
                    String sharingItem = images.get(scrollGalleryView.getViewPager().getCurrentItem()).replace("file://", "");

                    File mediaFile = new File(sharingItem);
                    if (!mediaFile.exists()) {
                        return true;
                    }

                    // The file is shared as a content URI from the FileProvider whose authority is
                    // the package name plus ".provider".
                    Uri outputFileUri = getOutputMediaFileUri(mediaFile);
                    intent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
                    startActivity(Intent.createChooser(intent, "Share Screenshot"));
                } catch (Exception e) {
                    Log.d(TAG, "onOptionsItemSelected: " + e.getMessage());
                }
                return true;
            default:
                // Every other item is also reported as handled, so it is not passed on.
                return true;
        }
    }

    private Uri getOutputMediaFileUri(File mediaFile) {
        return FileProvider.getUriForFile(this, this.getApplicationContext()
                .getPackageName() + ".provider", mediaFile);
    }

    private void createToolbar() {
        // The title is the group name from the launch intent; the navigation icon acts like the
        // back key.
        String groupName = getIntent().getStringExtra(INTENT_GROUP_NAME);
        toolbar.setTitle(groupName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
