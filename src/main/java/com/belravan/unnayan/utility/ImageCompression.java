package com.belravan.unnayan.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belravan.unnayan.R;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCompression {

    Context mContext;

    /**
     * Constructor
     */
    public ImageCompression(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Compress the image
     */
    public boolean compress(String inputFilePath, String outputFileName) throws Exception{
        final File inpfile = new File(inputFilePath);

        if (inpfile.exists() && inpfile.canRead()) {
            BitmapFactory.Options bm = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixel memory.
            bm.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(inputFilePath,bm);

            bm.inSampleSize = calculateInSampleSize(bm,mContext.getResources().getInteger(R.integer.msg_pic_capture_size_width),
                    mContext.getResources().getInteger(R.integer.msg_pic_capture_size_height));

            bm.inJustDecodeBounds = false;
            Bitmap res = BitmapFactory.decodeFile(inputFilePath,bm);


            File outFile = new File(outputFileName);
            if(outFile.exists())
                outFile.delete();

            outFile.createNewFile();

            final FileOutputStream fos = new FileOutputStream(outFile);
            try {
                return res != null && res.compress(Bitmap.CompressFormat.JPEG, mContext.getResources().getInteger(R.integer.jpeg_quality), fos);
            } finally {
                fos.close();
            }
        }else
            return false;
    }

    /**
     * Calculate sample size to be used
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;

        // For portrait images the limits are swapped so the configured size follows the image
        // orientation.
        if (height >= width) {
            int temp = reqHeight;
            reqHeight = reqWidth;
            reqWidth = temp;
        }

        double keepHeight = height;
        double keepWidth = width;

        if (keepHeight > reqHeight) {
            keepHeight = reqHeight;
            keepWidth = ((double) width / height) * reqHeight;
        }

        if (keepWidth > reqWidth) {
            keepHeight = ((double) height / width) * reqWidth;
            keepWidth = reqWidth;
        }

        // A 4000x3000 image with 1280x960 limits gives a ratio of 3.125 and a sample size of 4. An
        // image already within the limits gives a ratio of 1 and a sample size of 1.
        double widthRatio = width / keepWidth;
        double heightRatio = height / keepHeight;
        double ratio = heightRatio > widthRatio ? heightRatio : widthRatio;

        // Smallest power of two that scales the image down to the kept size
        return (int) Math.pow(2, Math.ceil(Math.log(ratio) / Math.log(2)));
    }
}
