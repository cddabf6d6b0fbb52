package com.lanvitra.tag.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picking a photo from the gallery for upload.
 */
public class PhotoUtils {
    public static final int PHOTO_REQUEST_GALLERY = 2;

    public static void pick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * The photo the gallery answered with, copied into the cache; null for any other answer or
     * when the photo cannot be read.
     */
    public static File picked(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != PHOTO_REQUEST_GALLERY || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "photo_" + System.nanoTime());
        try {
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file;
        } catch (IOException | RuntimeException e) {
            Log.e("PhotoUtils", "picked " + data.getData(), e);
            return null;
        }
    }
}
