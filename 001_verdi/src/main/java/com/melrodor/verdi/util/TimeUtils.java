package com.melrodor.verdi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Clock and elapsed time formatting for the evaluation table
 */
public class TimeUtils {

    /**
     * @return the current time in milliseconds
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Formats end - start with a date pattern, e.g. "mm:ss:SS" gives minutes, seconds and
     * milliseconds
     *
     * @param start   start time in milliseconds
     * @param end     end time in milliseconds
     * @param pattern SimpleDateFormat pattern
     * @return the elapsed time as text
     */
    public static String getElapsedTimeString(long start, long end, String pattern) {

        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // The elapsed time is formatted as a time after the epoch, so no zone offset may apply.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(end - start));
    }
}
