package com.jalvidex.free.mp3.downloader.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    /**
     * Formats a duration with a date pattern; UTC keeps the local offset out of it, so 215000 ms
     * is "03:35" in every time zone.
     */
    public static String formatTime(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Reads "m:ss" or "h:mm:ss" as seconds, so "5:59" is 359; an empty or unreadable text gives 0,
     * since scraped pages may leave the field empty.
     */
    public static int getSecondsNum(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        int seconds = 0;
        try {
            // Each part shifts the total one place in base 60, so "1:02:03" is (1*60+2)*60+3 =
            // 3723.
            for (String part : time.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            // One unreadable part, such as the empty first part of ":35", turns the whole value
            // into 0.
            return 0;
        }
        return seconds;
    }
}
