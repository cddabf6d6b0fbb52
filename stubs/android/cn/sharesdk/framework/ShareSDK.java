/*
 * Stand-in, written for this project, for the ShareSDK social sign-in and sharing service, which
 * is not rebuilt here. It hands out platforms whose sign-in is a small dialog on the device.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String platformName) {
        return new Platform(context, platformName);
    }
}
