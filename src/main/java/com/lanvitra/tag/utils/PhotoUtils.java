package com.lanvitra.tag.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUtils {
    /**
     * Copies a photo picked from the gallery into file, for upload. False when it cannot be read.
     */
    public static boolean savePicked(Context context, Uri uri, File file) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("PhotoUtils", "savePicked " + uri, e);
            return false;
        }
    }
}
