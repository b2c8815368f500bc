/*
 * Resolves a file extension to an OkHttp MediaType in three steps. It tries the fixed TYPES table
 * first, then Android's MimeTypeMap, then application/octet-stream. The table is filled once in
 * the static initializer and only read after that.
 */
package com.belravan.unnayan.helper;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;

/**
 * Media type of a file from its extension (without the dot), "application/octet-stream" when
 * unknown.
 */
public class MimeHelper {

    private static final HashMap<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("pdf", "application/pdf");
        TYPES.put("doc", "application/msword");
        TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        TYPES.put("ppt", "application/vnd.ms-powerpoint");
        TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        TYPES.put("xls", "application/vnd.ms-excel");
        TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        TYPES.put("txt", "text/plain");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("3gp", "audio/3gp");
        TYPES.put("aac", "audio/aac");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("zip", "application/zip");
    }

    public static MediaType parseMime(String extension) {
        // Lower-casing with Locale.US makes "PDF" match the lower-case key "pdf" whatever the
        // device locale. A null extension becomes the empty string, which is not a key in the
        // table, so it goes on to the later steps.
        String ext = extension == null ? "" : extension.toLowerCase(Locale.US);
        String type = TYPES.get(ext);
        // Extensions missing from the table, such as "webp", are looked up in the platform's map.
        if (type == null) type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }
}
