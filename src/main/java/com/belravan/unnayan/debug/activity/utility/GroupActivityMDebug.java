/*
 * Static hook taking a context, an activity and a group id; calling it has no effect.
 */
package com.belravan.unnayan.debug.activity.utility;

import android.app.Activity;
import android.content.Context;

public class GroupActivityMDebug {

    public static void execute(final Context context, final Activity mActivity, final String groupId) {
    }
}
