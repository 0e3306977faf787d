package com.elravo.sdk.util2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeZoneUtils {
    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    /**
     * Returns the current time formatted with the pattern "z" in the default locale and time zone.
     */
    public static String getGmtTimeZoneName() {
        // The Calendar's GMT zone has no effect. A Date holds only the instant, and the formatter
        // applies the default zone.
        Date date = Calendar.getInstance(GMT_ZONE, Locale.getDefault()).getTime();
        SimpleDateFormat timeZoneName = new SimpleDateFormat("z", Locale.getDefault());
        return timeZoneName.format(date);
    }
}
