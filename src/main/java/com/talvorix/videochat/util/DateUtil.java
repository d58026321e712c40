package com.talvorix.videochat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of call times and durations.
 */
public class DateUtil {

    /** Type of getDateString for the time of a call log row. */
    public static final int TYPE_CALL_LOG = 1;

    /**
     * A duration in milliseconds as mm:ss, or hh:mm:ss from one hour on; 90000 gives 01:30.
     */
    public static String formatTime(long duration) {
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * A time in milliseconds as text, "" when not set (0 or less): TYPE_CALL_LOG gives
     * yyyy-MM-dd HH:mm, other types yyyy-MM-dd HH:mm:ss.
     */
    public static String getDateString(long time, int type) {
        if (time <= 0) {
            return "";
        }
        String pattern = type == TYPE_CALL_LOG ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
