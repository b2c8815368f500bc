package com.belravan.unnayan.model.generics;

import android.net.Uri;

/**
 * A document picked by the user: its content uri, name, extension, size in bytes, the screen it
 * was picked for (source) and, once copied, its local file path.
 */
public class Document {
    private Uri uri;
    private String fileName;
    private String extension;
    private Long size;
    private int source;
    private String filePath;

    public Document(Uri uri, String fileName, String extension, Long size, int source) {
        this.uri = uri;
        this.fileName = fileName;
        this.extension = extension;
        this.size = size;
        this.source = source;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }

    public int getSource() {
        return source;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
