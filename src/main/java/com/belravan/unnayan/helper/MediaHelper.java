/*
 * Gathers media from the device: one method lists file paths of the newest gallery images, and the
 * rest turn a document picked through the system chooser into a local copy. The intent from
 * getDocumentChooserIntent comes back as the Intent handed to getDocumentFromChooser. That method
 * reads name and size from the content provider, checks extension and size, and only then streams
 * the bytes into the app's documents directory. Validation failures surface as a plain Exception
 * whose message comes from string resources, and the class keeps no state besides the accepted
 * MIME type list.
 */
package com.belravan.unnayan.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContentResolverCompat;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.GroupChatFileDetail;
import com.belravan.unnayan.model.generics.Document;
import com.belravan.unnayan.utility.CustomLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class MediaHelper {
    private static final String TAG = "MediaHelper";
    /**
     * Clamps the requested count into 1..100, so 250 becomes 100 and -3 becomes 1. It then returns
     * the DATA column, the stored file path, of each image row, newest first. The list is shorter
     * when the device holds fewer images.
     */
    public static ArrayList<String> getAllShownImagesPath(Activity activity, int numberOfImages) throws Exception {
        if (numberOfImages > 100) {
            numberOfImages = 100;
        }
        if (numberOfImages <= 0) {
            //To return at least one image
            numberOfImages = 1;
        }
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        Uri uri;
        Cursor cursor;
        int column_index_data;
        String absolutePathOfImage;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // The LIMIT clause rides inside the sort-order string because this query overload has no
        // separate limit argument.
        String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC LIMIT " + numberOfImages;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        cursor =  activity.getContentResolver().query(uri, projection, null, null, orderBy);

        try {
            // Four columns are projected but only DATA is read; getColumnIndexOrThrow fails if the
            // provider does not supply it.
            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            while (cursor.moveToNext()) {
                absolutePathOfImage = cursor.getString(column_index_data);
                listOfAllImages.add(absolutePathOfImage);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listOfAllImages;
    }

    /**
     * Covers Word, PowerPoint and Excel in legacy and OpenXML forms, plus plain text and PDF.
     * These only filter the picker; checkValidDocFormat later decides by file extension.
     */
    private static final String[] DOCS_MIME_TYPES = { // Accepted document mime types
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "text/plain",
            "application/pdf"
    };
    public static Intent getDocumentChooserIntent() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Before KitKat a single type string is set, so the types are joined with "|" and the
        // trailing separator is cut off, turning "a|b|" into "a|b".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // KitKat
            // Old ambiguous mime type wildcard range
            StringBuilder mimeTypes = new StringBuilder();
            for (String mimeType: DOCS_MIME_TYPES) {
                mimeTypes.append(mimeType).append("|");
            }
            pickIntent.setType(mimeTypes.substring(0, mimeTypes.length()-1));
        } else {
            // With eight entries the type is always the wildcard, and EXTRA_MIME_TYPES narrows the
            // picker to the listed types.
            pickIntent.setType(DOCS_MIME_TYPES.length == 1 ? DOCS_MIME_TYPES[0] : "*/*");
            if (DOCS_MIME_TYPES.length > 0) {
                pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, DOCS_MIME_TYPES);
            }
        }
        return Intent.createChooser(pickIntent, "Choose Document");
    }
    /**
     * Metadata is read first, then extension and size are validated before any bytes are copied,
     * so a rejected pick never produces a file. source is stored in the Document and later chooses
     * the storage directory. On success the Document's file path points to the local copy.
     */
    @NonNull
    public static Document getDocumentFromChooser(Context context, Intent data, int source) throws Exception {


        if (data == null) {
            throw new Exception("PreviousYearSubDataModel cannot be empty");
        }
        Uri uri = data.getData();
        if (uri == null) {
            throw new Exception("Could not find file");
        }
        CustomLog.getInstance().i(TAG, "Uri: " + uri.toString());

        Pair<String, Long> fileMetaData = dumpImageMetaData(context, uri);
        // A null name means neither a readable file URI nor the provider's first row supplied one,
        // for example when the cursor is empty.
        if(fileMetaData.first == null){
            throw new Exception(context.getString(R.string.error_file_read));
        }

        String extension = getFileExtension(fileMetaData);
        checkValidDocFormat(context,extension);
        checkValidDocSize(context, fileMetaData);

        Document doc = new Document(uri, fileMetaData.first,extension, fileMetaData.second, source);

        File file = createLocalCopyOfDoc(context, doc);
        doc.setFilePath(file.getPath());
        return doc;
    }



    /**
     * Takes the text after the last dot, lowercased: "Report.Final.PDF" gives "pdf" and "README"
     * gives "readme". A name made only of dots splits into an empty array, index -1 throws, and
     * "undefined" is kept.
     */
    private static String getFileExtension(Pair<String, Long> fileMetaData) {
        String extension = "undefined";
        try {
            String[] splitFile = fileMetaData.first.split("\\.");
            extension = splitFile[splitFile.length-1].toLowerCase();
        }catch (Exception e){
            // keep "undefined" when the name cannot be split
        }
        return extension;
    }
    /**
     * Returns (name, size), and either element may be null. A readable file URI is answered from
     * the file itself; otherwise the first provider row supplies DISPLAY_NAME and SIZE. Any
     * exception, including a null scheme, is logged and leaves whatever values were read so far.
     */
    private static Pair<String, Long> dumpImageMetaData(Context context, Uri uri) {

        // Querying before the file check lets the finally block close the cursor on every path,
        // including the early return.
        Cursor cursor = ContentResolverCompat.query(context.getContentResolver(), uri, null, null, null, null, null);

        String fileName = null;
        Long fileSize = null;
        try {
            // use the file directly when the uri points to a readable local file
            File f = uri.getScheme().equals("file") ? new File(uri.getPath()) : null;
            if (f != null && f.exists() && f.canRead()) {
                return new Pair<>(f.getName(), f.length());
            }
            if (cursor != null && cursor.moveToFirst()) {
                /*
                 * Query the providing app for the file's display name
                 * and size.
                 */
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                fileName = cursor.getString(nameIndex);
                Log.i(TAG, "Display Name: " + fileName);

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // If the size is unknown, the value stored is null, so check
                // before reading it; -1 marks an unknown size.
                if (!cursor.isNull(sizeIndex)) {
                    // getLong keeps sizes above Integer.MAX_VALUE intact.
                    fileSize = cursor.getLong(sizeIndex);
                } else {
                    fileSize = -1L;
                }
                Log.i(TAG, "Size: " + fileSize);
            }
        }catch (Exception e) {
            Log.d(TAG, "dumpImageMetaData: "+e.getLocalizedMessage());

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new Pair<>(fileName, fileSize);
    }
    /**
     * Any failure while classifying the extension, including the invalid-type exception thrown
     * inside the try, is rethrown with the same localized format message.
     */
    private static void checkValidDocFormat(Context context, String extension) throws Exception {
        try{
            int fileType = GroupChatFileDetail.getFileTypeByExtension(extension);
            if(fileType == GroupChatFileDetail.CONTENT_TYPE_INVALID){
                throw new Exception(context.getString(R.string.doc_format_error));
            }
        }catch (Exception e){
            throw new Exception(context.getString(R.string.doc_format_error));
        }
    }
    /**
     * Compares the provider-reported size from dumpImageMetaData. It runs after the format check,
     * so a wrongly typed oversized file reports the format error.
     */
    private static void checkValidDocSize(Context context, Pair<String, Long> fileMetaData) throws Exception {
        // MAX_DOCUMENT_FILE_SIZE is 10 MiB (10 × 1024 × 1024); zero and the -1 "unknown" size are both
        // rejected.
        if(fileMetaData.second > GroupChatFileDetail.MAX_DOCUMENT_FILE_SIZE){
            throw new Exception(context.getString(R.string.docs_max_size_error));
        }else if(fileMetaData.second <= 0){
            throw new Exception(context.getString(R.string.doc_generic_error));
        }
    }
    /**
     * Streams the picked content into the path from getOutputDocsFile and returns that file. A
     * missing path, an unopenable source, a write error or an empty result each end in an
     * exception.
     */
    @NotNull
    private static File createLocalCopyOfDoc(Context context, @NotNull Document doc) throws Exception {
        // Destination file in the app's documents storage directory

        File outputFile = getOutputDocsFile(doc, true);
        if(outputFile == null){
            throw new Exception("Cannot create document");
        }
        //Open the picked document for reading
        InputStream is = context.getContentResolver().openInputStream(doc.getUri());
        if(is == null){
            throw new Exception("Cannot open document");
        }
        FileOutputStream os = null;
        try {
            // The buffer size is available() clamped to 8192..1048576 bytes: 0 gives 8192, 500000
            // stays 500000, and 5000000 gives 1048576. available() only sizes the buffer; the loop
            // still reads until -1.
            byte[] buf = new byte[Math.max(Math.min(is.available(),1024*1024), 8192)];
            os = new FileOutputStream(outputFile);
            int sz = 0;
            while ((sz = is.read(buf)) != -1) {
                os.write(buf, 0, sz);
            }
        } finally {
            // Both streams are closed whether or not the copy succeeds.
            try {
                is.close();
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }
        // An empty copy counts as failure, in line with the size check that rejects zero-byte
        // documents.
        if(outputFile.length() <= 0){
            throw new Exception("Cannot write to document");
        }
        return outputFile;
    }
    /**
     * Builds the destination path but does not create the file. It returns null when the storage
     * directory lookup throws, and createLocalCopyOfDoc turns that into an exception.
     */
    @Nullable
    private static File getOutputDocsFile(Document doc, boolean isSent){

        File docsStorageDir;
        try {
            docsStorageDir = Belravan.getDocumentsGenericStorageDirectory(doc.getSource(),isSent);
        }catch (Exception e){
            Log.e(TAG, "getOutputDocsFile: ", e);
            return null;
        }

        // The yyyyMMdd_HHmmss prefix keeps repeated picks of one name apart as long as they fall
        // in different seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timeStamp = sdf.format(new Date());

        // getName drops any directory part of the display name, so "dir/report.pdf" becomes
        // "report.pdf".
        String fileName = new File(doc.getFileName()).getName();

        return new File(docsStorageDir.getPath() + File.separator +
                timeStamp+"-" + fileName);
    }
}
