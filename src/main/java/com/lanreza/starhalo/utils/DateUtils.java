/*
 * Counts calendar days between two millisecond timestamps in the default time zone.
 */
package com.lanreza.starhalo.utils;

import java.util.Date;

public class DateUtils {
    /**
     * 获取两个日期之间的间隔天数
     */
    public static int daysBetween(long smdate, long bdate) {
        // Both dates are set to local midnight. Rounding absorbs 23- and 25-hour days, and a later
        // smdate gives a negative result.
        Date sdate = new Date(smdate);
        sdate.setHours(0);
        sdate.setMinutes(0);
        sdate.setSeconds(0);
        Date bd = new Date(bdate);
        bd.setHours(0);
        bd.setMinutes(0);
        bd.setSeconds(0);
        long time1 = sdate.getTime();
        long time2 = bd.getTime();
        return (int) Math.round((time2 - time1) / (1000.0 * 3600 * 24));
    }
}
