/*
 * Lets the user pick one image from the device gallery, shows it for confirmation, and returns the
 * chosen file path to the caller. When the starting intent carries the FIRST_SCREEN extra,
 * onCreate opens a chooser for a gallery pick. onActivityResult turns the returned content URI
 * into a file path through getPath, loads the image into the image view and styles the toolbar.
 * Only after a successful pick are the back arrow and the two buttons wired: back and "not send"
 * finish with RESULT_CANCELED, while "send" finishes with RESULT_OK and the path. Without the
 * extra, no picker opens and the buttons stay unwired.
 */
package com.belravan.unnayan.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AskToSend extends BaseActivity {

    /**
     * Intent extra key of which only the presence is checked; its value is never read here.
     */
    public static final String FIRST_SCREEN = "com.belravan.unnayan.IMAGE_FIRST_SCREEN";
    /**
     * Result extra key under which the send button hands back the picked file's path.
     */
    public static final String IMAGE_FULL_SCREEN_SHOW = "com.belravan.unnayan.IMAGE_FULL_SCREEN_SHOW";
    /**
     * Request code matched in onActivityResult; results for any other code are ignored.
     */
    public static final int REQUEST_IMAGE_FILE_1 = 0;


    @BindView(R.id.image_show)
    ImageView imageView;
    @BindView(R.id.send)
    Button send_imageView;
    @BindView(R.id.notsend)
    Button notsend_imageView;
    @BindView(R.id.imageShowToolbar)
    Toolbar mGroupChatToolbar;

    /**
     * Left empty because this screen needs no setup before BaseActivity calls setContentView.
     */
    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.ask_to_send;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to follow super.onCreate, because BaseActivity's onCreate inflates
        // getLayout(); binding earlier would find no views.
        ButterKnife.bind(this);

        if (getIntent().hasExtra(FIRST_SCREEN)) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // Limits the pick to images of any format.
            intent.setType("image/*");

            // The chooser lets the user choose which app handles the pick, and its result comes
            // back to onActivityResult under REQUEST_IMAGE_FILE_1.
            startActivityForResult(
                    Intent.createChooser(intent, "Select File"),
                    REQUEST_IMAGE_FILE_1);
        }
    }


    /**
     * Gets a filesystem path for a content URI by querying only the DATA column and reading it
     * from the first row. If there is no result, no such column or no row, null is returned.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = { MediaStore.MediaColumns.DATA };
        Cursor cursor = activity
                .managedQuery(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor
                .getColumnIndex(MediaStore.MediaColumns.DATA);
        // The cursor must be on a row before getString, so it moves to the first matching row.
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case REQUEST_IMAGE_FILE_1:
                // A cancelled pick falls through and leaves the screen untouched, with no button
                // listeners set.
                if (resultCode == RESULT_OK) {

                    Uri selectedImage = imageReturnedIntent.getData();
                    final String filePath = getPath(selectedImage, AskToSend.this);
                    if (filePath == null) {
                        setResult(RESULT_CANCELED, new Intent());
                        finish();
                        break;
                    }

                    // Display size in pixels is read so the decoded bitmap can be bounded to the
                    // screen.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int width = displaymetrics.widthPixels;
                    int height = displaymetrics.heightPixels;

                    RequestCreator creator = Picasso.with(this).load("file://" + filePath).resize(width, 0);
                    // The last resize call sets width 0 and height to 70% of the display, and
                    // Picasso keeps the aspect ratio for the zero side. For example, a display
                    // 1920 pixels tall gives a target height of 1344.
                    creator.resize(0, (int) (height * 0.7)).into(imageView);
                    // The toolbar is styled before setSupportActionBar so the action bar takes on
                    // this title and these colours.
                    mGroupChatToolbar.setTitle(getString(R.string.image_confirm));
                    mGroupChatToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                    mGroupChatToolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                    mGroupChatToolbar.hideOverflowMenu();
                    setSupportActionBar(mGroupChatToolbar);
                    // setStatusBarColor only exists from API 21, which is why the window changes
                    // are version-guarded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS flag:
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        // finally change the color
                        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                    }
                    // The back arrow cancels in the same way as the not-send button, returning
                    // RESULT_CANCELED with an empty intent.
                    mGroupChatToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.ic_arrow_back_white_24dp));
                    mGroupChatToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent returnIntent = new Intent();
                            setResult(RESULT_CANCELED, returnIntent);
                            finish();
                        }
                    });

                    notsend_imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent returnIntent = new Intent();
                            setResult(RESULT_CANCELED, returnIntent);
                            finish();
                        }
                    });

                    // filePath is final so this listener can capture it; this is the only path
                    // that returns RESULT_OK.
                    send_imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(IMAGE_FULL_SCREEN_SHOW, filePath);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    });

                }
                break;
        }
    }
}
