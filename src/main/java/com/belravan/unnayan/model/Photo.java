/*
 * Holds the file name of one photo; nothing here checks or loads the file.
 */
package com.belravan.unnayan.model;

public class Photo {

    private String mFilename;

    public Photo(String filename){
        mFilename = filename;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }
}
