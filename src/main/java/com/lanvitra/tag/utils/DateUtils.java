/*
 * Turns an epoch-millisecond timestamp into a relative label. Anything under a minute gets a fixed
 * word, and older times get whole minutes, hours or days, each truncated by integer division.
 */
package com.lanvitra.tag.utils;

import java.util.Date;

public class DateUtils {
    public static String timeTag(long milliseconds) {
        String timeTag = "";

        long now = new Date().getTime();
        long duration = (now - milliseconds) / 1000;

        // A timestamp in the future gives a negative duration and lands here. By contrast, 5400
        // seconds reads as 1 hour.
        if (duration < 60) {
            timeTag = "刚刚";
        } else if (duration < 3600) {
            long minutes = duration / 60;
            timeTag = minutes + "分钟前";
        } else if (duration < 86400) {
            long hours = duration / 60 / 60;
            timeTag = hours + "小时前";
        } else {
            long days = duration / 60 / 60 / 24;
            timeTag = days + "天前";
        }

        return timeTag;
    }
}
