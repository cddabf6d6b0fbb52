/*
 * Stand-in, written for this project, for the XG push settings: the device token.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static final String TOKEN = "token";

    /**
     * The token registerPush made, or null before it ran.
     */
    public static String getToken(Context context) {
        return preferences(context).getString(TOKEN, null);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
    }
}
