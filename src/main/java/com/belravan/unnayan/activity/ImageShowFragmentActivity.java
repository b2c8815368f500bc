/*
 * Shows one image file full screen in a zoomable view, sized to fit the display. onResume reads
 * the file path from the current intent, measures the display and starts DisplayImageTask. That
 * task decodes and scales the bitmap off the main thread and hands it to the image view. The
 * activity closes whenever it is paused or started without a path, so each showing is a fresh pass
 * through onResume.
 */
package com.belravan.unnayan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.utility.TouchImageView;

public class ImageShowFragmentActivity extends BaseActivity {

    @BindView(R.id.imageShowToolbar)
    Toolbar mGroupChatToolbar;
    @BindView(R.id.image_show)
    TouchImageView imageView;
    /**
     * Path of the image last shown, taken from the IMAGE_FULL_SCREEN_SHOW extra.
     */
    String image_file;

    public final static String IMAGE_FULL_SCREEN_SHOW ="com.belravan.unnayan.IMAGE_FULL_SCREEN_SHOW";

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields marked with BindView stay null until this call, so every toolbar line below
        // depends on it.
        ButterKnife.bind(this);
        mGroupChatToolbar.setTitle("");
        mGroupChatToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        mGroupChatToolbar.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));
        mGroupChatToolbar.hideOverflowMenu();
        setSupportActionBar(mGroupChatToolbar);

        //Setting Status Bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        //Showing back button "<-"
        mGroupChatToolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp));
        mGroupChatToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public int getLayout() {
        return R.layout.show_image;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the next onResume read the new image path instead of
        // the one the activity was first started with.
        setIntent(intent);
    }


    /**
     * Decoding and scaling a whole image file can be slow, so it runs here in the background. The
     * params are the path, the target width and the target height, the last two as decimal
     * strings.
     */
    private class DisplayImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Fits an image of width by height into reqWidth by reqHeight, keeps its aspect ratio and
         * returns {width, height}; the result is the same whichever way the outer test goes.
         * Example: a 1000x500 image (ratio 2.0) in a 1080x1920 box needs 1080/2 = 540 rows, which
         * fits, so the result is {1080, 540}. A 500x1000 image (ratio 0.5) would need 2160 rows,
         * which is more than 1920, so the height is capped and the result is {960, 1920}.
         */
        private int[] adjustWidth(int width, int height, int reqWidth, int reqHeight) {
            float aspectRatio = (float) width / (float) height;
            int finalSize[] = new int[2];
            if (reqWidth >= width) {
                finalSize[0] = (int) ((float) reqWidth / aspectRatio);
                if (reqHeight >= finalSize[0]) {
                    finalSize[1] = finalSize[0];
                    finalSize[0] = reqWidth;

                } else {
                    finalSize[1] = reqHeight;
                    finalSize[0] = (int) ((float) reqHeight * aspectRatio);
                }
            } else {
                finalSize[0] = (int) ((float) reqWidth / aspectRatio);
                if (reqHeight >= finalSize[0]) {
                    finalSize[1] = finalSize[0];
                    finalSize[0] = reqWidth;
                } else {
                    finalSize[1] = reqHeight;
                    finalSize[0] = (int) ((float) reqHeight * aspectRatio);
                }
            }
            return finalSize;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
          String imagePath =   params[0];
          // Parsing would throw NumberFormatException on text that is not a plain integer;
          // onResume always passes Integer.toString output here.
          Integer imageWidth =   Integer.parseInt(params[1]);
          Integer imageHeight =   Integer.parseInt(params[2]);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this call reads only the image header and fills
            // outWidth and outHeight without allocating any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }

            /* Here width and height is just to maintain height and width ratio */
            int finalSize[] = adjustWidth(options.outWidth, options.outHeight, imageWidth, imageHeight);

            int sizeParameterWidth = finalSize[0];
            int sizeParameterHeight = finalSize[1];
            int inSampleSize = 1;
            while (options.outWidth / (inSampleSize * 2) >= Math.max(1, sizeParameterWidth)
                    && options.outHeight / (inSampleSize * 2) >= Math.max(1, sizeParameterHeight)) {
                inSampleSize *= 2;
            }


            // Decode the full bitmap
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // The same options are reused with bounds-only turned off, so this decodes the whole
            // file, subsampled to no less than the fitted size, before scaling.
            Bitmap b1 = BitmapFactory.decodeFile(imagePath, options);
            if (b1 == null) {
                return null;
            }

            // Scale the fitted size down by 1.2
            double persent = 1.2;
            // Dividing by 1.2 leaves a margin around the fitted size, and the int casts truncate.
            // For the {1080, 540} example the bitmap becomes 900 by 450.
            Bitmap b2 = Bitmap.createScaledBitmap(b1, (int) ((float) sizeParameterWidth / persent), (int) ((float) sizeParameterHeight / persent), true);

            return b2;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // onPostExecute runs on the main thread, so the view can be updated directly.
            imageView.setImageBitmap(result);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        System.gc();
        DisplayMetrics dm = new DisplayMetrics();
        // The display size in pixels becomes the box that the image is fitted into.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Integer show_image_width = dm.widthPixels;
        Integer show_image_height = dm.heightPixels;

        // Without the path extra there is nothing to show, so the activity closes.
        if (intent.hasExtra(IMAGE_FULL_SCREEN_SHOW)) {
            image_file = intent.getExtras().getString(IMAGE_FULL_SCREEN_SHOW);
            new DisplayImageTask().execute(image_file, show_image_width.toString(), show_image_height.toString());
        }else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because the activity finishes on every pause, leaving the screen even briefly discards
        // it, and showing the image again needs a new launch with the path.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
