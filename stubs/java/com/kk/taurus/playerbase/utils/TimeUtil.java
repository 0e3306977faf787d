// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers; it plays through android.media.MediaPlayer or a decoder plan.
package com.kk.taurus.playerbase.utils;

import java.util.Locale;

/** Play times as mm:ss, or hh:mm:ss when the video is an hour or longer. */
public final class TimeUtil {
    public static final String TIME_FORMAT_01 = "%02d:%02d";
    public static final String TIME_FORMAT_02 = "%02d:%02d:%02d";

    private TimeUtil() {
    }

    /** The format that fits times up to maxTimeMs. */
    public static String getFormat(long maxTimeMs) {
        return maxTimeMs >= 3600_000L ? TIME_FORMAT_02 : TIME_FORMAT_01;
    }

    /** timeMs in the given format (from getFormat; null: the format that fits timeMs). */
    public static String getTime(String format, long timeMs) {
        if (format == null) {
            format = getFormat(timeMs);
        }
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60;
        if (TIME_FORMAT_02.equals(format)) {
            return String.format(Locale.US, format, minutes / 60, minutes % 60, seconds);
        }
        return String.format(Locale.US, format, minutes, seconds);
    }
}
