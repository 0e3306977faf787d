/*
 * Time helpers for parsing and formatting with SimpleDateFormat, for a relative "time ago" label
 * built from string resources, and for local-midnight boundaries taken from Calendar.
 * getTodayStartMillis is also the cut-off that isNewDay compares against. Parsing and formatting
 * follow the device's default time zone.
 */
package com.ixnobex.library.base.util;

import android.content.Context;

import com.ixnobex.library.base.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * @param datetime format：yyyy-MM-dd HH:mm:ss
     * @return time (milliseconds)
     */
    public static long parseDateTime(String datetime) {
        // Uses the default locale and time zone; null or unparsable input throws inside the try
        // and yields 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return format.parse(datetime).getTime();
        } catch (Exception e) {
            return 0;
        }

    }

    public static String getTimeAgo(Context context, long timestamp) {
        // The timestamp is in seconds while Date gives milliseconds, hence the factor of 1000.
        long ago = new Date().getTime() - timestamp * 1000;
        // The units have fixed lengths, not calendar ones: a year here is 372 days (12 × 31) and a
        // month is 31 days. For example, 90 days ago is 7776000000 ms, which is under the year
        // limit but over 2678400000, so month is 2 and the plural string is used.
        if (ago > 32140800000l) {
            long year = ago / 32140800000l;
            return context.getString(year > 1 ? R.string.years_ago : R.string.year_ago, (int) year);
        } else if (ago > 2678400000l) {
            long month = ago / 2678400000l;
            return context.getString(month > 1 ? R.string.months_ago : R.string.month_ago, (int) month);
        } else if (ago > 86400000) {
            long day = ago / 86400000;
            return context.getString(day > 1 ? R.string.days_ago : R.string.day_ago, (int) day);
        } else if (ago > 3600000) {
            long hour = ago / 3600000;
            return context.getString(hour > 1 ? R.string.hours_ago : R.string.hour_ago, (int) hour);
        } else if (ago > 60000) {
            long minute = ago / 60000;
            return context.getString(minute > 1 ? R.string.minutes_ago : R.string.minute_ago, (int) minute);
        } else {
            long second = ago / 1000;
            // A future timestamp gives a negative difference, which ends up here and is shown as
            // one second.
            if (second <= 0) {
                second = 1;
            }
            return context.getString(second > 1 ? R.string.seconds_ago : R.string.second_ago, (int) second);
        }
    }


    public static String formatTimestamp(long timeStamp, String fmt) {
        try {
            // An invalid pattern makes the constructor throw, and the caller then gets null.
            SimpleDateFormat format = new SimpleDateFormat(fmt);
            return format.format(new Date(timeStamp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前时间 0点时间戳
     */
    public static Long getTodayStartMillis() {
        // Only the time-of-day fields are cleared, so the date stays today in the default zone.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     * 获取今天结束（次日0点）的时间戳
     */
    public static long getTodayEndMillis() {
        Calendar calendar = Calendar.getInstance();
        // Hour 24 is accepted by the lenient default Calendar and rolls over to 0:00 of the next
        // day.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /** The millisecond time in the pattern, in the given locale. */
    public static String format(long millis, String pattern, Locale locale) {
        // Unlike formatTimestamp, this method lets a bad pattern throw to the caller.
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }

    /** Whether the time lies before today's local midnight (0, never set, does too). */
    public static boolean isNewDay(long millis) {
        return millis < getTodayStartMillis();
    }

}
