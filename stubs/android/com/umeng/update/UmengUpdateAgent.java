/*
 * Stand-in, written for this project, for the Umeng update service, which does not exist here.
 * No update server can be reached, so a check the user asks for reports a time-out.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    /**
     * The status of a check that got no answer.
     */
    static final int STATUS_TIMEOUT = 3;

    private static UmengUpdateListener listener;

    /**
     * The silent check at start-up: nothing to check against.
     */
    public static void update(Context context) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }

    public static void forceUpdate(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(STATUS_TIMEOUT, null);
        }
    }
}
