package com.lanvitra.tag.utils;

import android.content.Context;

public class DensityUtils {
    /**
     * dp to whole pixels, rounded: 50dp on a 2.0 density screen is 100.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
