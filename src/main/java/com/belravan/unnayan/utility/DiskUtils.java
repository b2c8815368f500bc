package com.belravan.unnayan.utility;

import android.os.Environment;
import android.os.StatFs;

/**
 * Total and free space, in megabytes, of the external storage (true) or the internal data
 * partition (false).
 */
public class DiskUtils {

    private static final long MEGA_BYTE = 1048576;

    private static StatFs statFs(boolean external) {
        return new StatFs((external ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory()).getAbsolutePath());
    }

    public static long totalSpace(boolean external) {
        return statFs(external).getTotalBytes() / MEGA_BYTE;
    }

    public static long freeSpace(boolean external) {
        return statFs(external).getAvailableBytes() / MEGA_BYTE;
    }
}
