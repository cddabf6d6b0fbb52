/*
 * Reads pixel sizes encoded in image names of the form name_WIDTHxHEIGHT.ext, which may carry an @
 * suffix after the size. It also builds variant names by inserting @2s or @4s before the
 * extension. getHRatio, getW and getH share the same parsing steps. to2SPath and to4SPath rewrite
 * only names wider than 500, and toSizeIn1000 picks between them by width.
 */
package com.lanvitra.tag.utils;

import android.util.Log;

public class ImageUtils {

    public static float getHRatio(String imagePath) {
        float heightRatio = 0;
        if (imagePath != null) {
            Log.i("ImageUtils:", imagePath);
            // Only the segment after the last underscore is read, so underscores earlier in the
            // path don't matter. Input without an underscore yields 0.
            String[] paths = imagePath.split("_");
            if (paths.length < 2) {
                return heightRatio;
            }

            String sizeTemp = paths[paths.length - 1];

            String sizeString = sizeTemp.split("\\.")[0];
            if (sizeString.contains("@")) {
                int index = sizeString.indexOf("@");

                sizeString = sizeString.substring(0, index);
            }

            String[] sizeInfo = sizeString.split("x");

            // If the size segment is not two numbers joined by x, parseInt throws
            // NumberFormatException, or indexing sizeInfo throws ArrayIndexOutOfBoundsException.
            int width = Integer.parseInt(sizeInfo[0]);
            int height = Integer.parseInt(sizeInfo[1]);

            heightRatio = height * 1.0f / width;
        }

        return heightRatio;
    }

    public static float getW(String imagePath) {
        // Returns 0 for a null path or one with no underscore, which the rewriting methods treat
        // as too small to change.
        float width = 0;
        if (imagePath != null) {
            Log.i("ImageUtils:", imagePath);
            String[] paths = imagePath.split("_");
            if (paths.length < 2) {
                return width;
            }

            String sizeTemp = paths[paths.length - 1];

            String sizeString = sizeTemp.split("\\.")[0];
            if (sizeString.contains("@")) {
                int index = sizeString.indexOf("@");

                sizeString = sizeString.substring(0, index);
            }

            String[] sizeInfo = sizeString.split("x");

            width = Integer.parseInt(sizeInfo[0]);
        }

        return width;
    }

    public static float getH(String imagePath) {
        float height = 0;
        if (imagePath != null) {
            Log.i("ImageUtils:", imagePath);
            String[] paths = imagePath.split("_");
            if (paths.length < 2) {
                return height;
            }

            String sizeTemp = paths[paths.length - 1];

            String sizeString = sizeTemp.split("\\.")[0];
            if (sizeString.contains("@")) {
                int index = sizeString.indexOf("@");

                sizeString = sizeString.substring(0, index);
            }

            String[] sizeInfo = sizeString.split("x");

            height = Integer.parseInt(sizeInfo[1]);
        }

        return height;
    }

    public static String toSizeIn1000(String path){
        String result = path;

        float w = getW(result);
        getH(result);


        // Width 2400 gives the @4s name, 1200 gives the @2s name, and 1000 or less returns the
        // path unchanged.
        if (w>2000){
            result = ImageUtils.to4SPath(result);
        }else if (w>1000){
            result = ImageUtils.to2SPath(result);
        }

        return result;
    }

    public static String to2SPath(String path) {
        String result = path;

        // A null path gives width 0 and comes back as null.
        float w = ImageUtils.getW(path);

        //XXXX_500x500.png -> XXXX_500x500@2s.png
        if (w > 500.0f) {
            int index = path.lastIndexOf(".");

            String name = path.substring(0, index);
            String suffix = path.substring(index);

            result = name + "@2s" + suffix;

        }
        return result;
    }

    public static String to4SPath(String path) {
        String result = path;

        float w = ImageUtils.getW(path);

        //XXXX_500x500.png -> XXXX_500x500@4s.png
        if (w > 500.0f) {
            int index = path.lastIndexOf(".");

            String name = path.substring(0, index);
            String suffix = path.substring(index);

            result = name + "@4s" + suffix;

        }
        return result;
    }
}
