package com.belravan.unnayan.utility.GroupChatUtility;

import java.util.Locale;

/**
 * Checks shared by the group chat screen and the message sender.
 */
public class GroupChatActivityUtility {

    /**
     * Only jpg, jpeg and png pictures may be sent in a chat (case ignored); a null path is not.
     */
    public static boolean isValidUploadImageFileExtension(String path) {
        if (path == null) return false;
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png");
    }
}
