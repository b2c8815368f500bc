/*
 * Reads per-message media transfer values from the message database. Each method opens the
 * readable database through the MessageDbHelper singleton, looks up the row by the chat's id and
 * returns the stored integer: download progress, download state or upload state.
 */
package com.belravan.unnayan.helper;

import com.belravan.unnayan.contract.MediaDownloadContract;
import com.belravan.unnayan.contract.MediaUploadContract;
import com.belravan.unnayan.model.GroupChat;

public class DbHelperFunctions {


    public static int fetchMediaProgress(GroupChat mChat) {

        return MediaDownloadContract.fetchProgressValue(MessageDbHelper.getInstance()
                .getMyReadableDataBase(), mChat.getId());

    }

    public static int fetchMediaState(GroupChat mChat) {
        int state = MediaDownloadContract.fetchStateValue(MessageDbHelper.getInstance()
                .getMyReadableDataBase(), mChat.getId());

        return state;
    }

    public static int fetchUploadMediaState(GroupChat mChat) {
        int state = MediaUploadContract.fetchStateValue(MessageDbHelper.getInstance()
                .getMyReadableDataBase(), mChat.getId());

        return state;
    }


}
