/*
 * Stand-in, written for this project, for the XG push service, which does not exist here. The
 * device gets a random token once; registering reports it, so the app's own token upload runs.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences preferences = XGPushConfig.preferences(context);
        String token = preferences.getString(XGPushConfig.TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(XGPushConfig.TOKEN, token).commit();
        }
        callback.onSuccess(token, 0);
    }
}
