/*
 * Static helpers that turn dates, byte sizes, second counts and plain counts into display strings,
 * plus string checks that tolerate null. The date helpers build a new SimpleDateFormat on each
 * call in the default locale and time zone, while timeFormat is one instance shared by every
 * caller. The numeric helpers fix Locale.ENGLISH, so the decimal mark is always a dot.
 */
package com.ixnobex.library.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {



    /**
     * Single shared formatter for a 24-hour hour:minute time, for example 14:05.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * A new formatter is built on every call; an invalid pattern throws IllegalArgumentException
     * from the constructor straight to the caller.
     */
    public static String formatDate(Date date, String fmt) {
        SimpleDateFormat sf = new SimpleDateFormat(fmt);
        return sf.format(date);
    }

    public static String getCurrentDate() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    public static String getCurrentDateTime() {
        return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Only the first argument is checked for null: two nulls give false, and a null second
     * argument gives false through equals.
     */
    public static boolean isEqual(String value1, String value2) {
        return value1 != null && value1.equals(value2);
    }

    public static boolean isEqualIgnoreCase(String value1, String value2) {
        return value1 != null && value1.equalsIgnoreCase(value2);
    }

    /**
     * null becomes an empty string, so callers can chain further string calls without a null
     * check.
     */
    public static String trimString(String value) {
        if (value == null)
            return "";

        return value.trim();
    }

    /** A stored time or count of 0 means never set. */
    public static boolean isZero(long value) {
        return value == 0L;
    }


    public static String formatFileSize(long fileSize) {
        // Integer division picks the unit: anything from 1048576 bytes up is shown in MB and
        // anything smaller in KB, so 1572864 gives 1.5MB and 512 gives 0.5KB.
        if (fileSize / 1024 / 1024 > 0) {
            return String.format(Locale.ENGLISH, "%.1fMB", fileSize / 1024.f / 1024.f);
        } else {
            return String.format(Locale.ENGLISH, "%.1fKB", fileSize / 1024.f);
        }
    }

    /**
     * Hours appear only when nonzero and are not padded, while minutes and seconds always take two
     * digits, so 3725 gives 1:02:05 and 65 gives 01:05.
     */
    public static String formatDuration(long seconds) {
        StringBuffer timeSb = new StringBuffer();
        long hours = seconds / 3600;
        if (hours > 0L) {
            timeSb.append(String.format(Locale.ENGLISH, "%d:", hours));
        }
        long minutes = seconds % 3600 / 60;
        if (minutes > 0L) {
            timeSb.append(String.format(Locale.ENGLISH, "%02d:", minutes));
        } else {
            timeSb.append("00:");
        }
        timeSb.append(String.format(Locale.ENGLISH, "%02d", seconds % 3600 % 60));
        return timeSb.toString();
    }

    /**
     * The count is divided by 1000 and then by 1000 again, so 1500 gives 1.5k, 2500000 gives 2.5M,
     * and 999 comes back unchanged.
     */
    public static String formatCount(long count) {
        float trillionCount = count / 1000f;
        float billionCount = trillionCount / 1000f;
        if (billionCount >= 1f) {
            return String.format(Locale.ENGLISH, "%.1fM", billionCount);
        } else if (trillionCount >= 1f) {
            return String.format(Locale.ENGLISH, "%.1fk", trillionCount);
        } else {
            return String.valueOf(count);
        }

    }

}
