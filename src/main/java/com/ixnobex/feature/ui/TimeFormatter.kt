/*
 * Turns a timestamp in seconds into a display string whose detail grows with distance from now:
 * the time only for today, a yesterday label plus the time, month and day for earlier this year,
 * and the full date otherwise. Each check formats both the timestamp and the current moment with
 * one pattern and compares the strings, using the default time zone.
 */
package com.ixnobex.feature.ui

import android.content.Context
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.library.base.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date

object TimeFormatter {
    private var timeFormat = "HH:mm"
    private var dateFormat = "MM-dd HH:mm"
    private var fullDateFormat = "yyyy-MM-dd HH:mm"

    private var oneDayMillis = 1000 * 60 * 60 * 24

    fun formatTime(context: Context, timestampSec: Long): String {
        // Converts seconds to milliseconds; for example, 1700000000 becomes 1700000000000.
        val timestampMillis: Long = timestampSec * 1000
        if (isToday(timestampMillis)) {
            return TimeUtils.formatTimestamp(timestampMillis, timeFormat)
        } else if (isYesterday(timestampMillis)) {
            return context.getString(R.string.yesterday) + ", " + TimeUtils.formatTimestamp(timestampMillis, timeFormat)
        } else if (isThisYear(timestampMillis)) {
            return TimeUtils.formatTimestamp(timestampMillis, dateFormat)
        } else {
            return TimeUtils.formatTimestamp(timestampMillis, fullDateFormat)
        }
    }

    fun isToday(time: Long): Boolean {
        return isSameFormat(time, "yyyy-MM-dd")
    }

    fun isYesterday(time: Long): Boolean {
        // Adds one day and compares the result with today's date: 23:00 yesterday plus 24 hours
        // lands on today's date, so it counts as yesterday.
        return isSameFormat(time + oneDayMillis, "yyyy-MM-dd")
    }

    fun isThisYear(time: Long): Boolean {
        return isSameFormat(time, "yyyy")
    }

    fun isSameFormat(time: Long, pattern: String): Boolean {
        val date = Date(time)
        val sdf = SimpleDateFormat(pattern)
        val dateStr = sdf.format(date)
        val nowDate = Date()
        val nowDateStr = sdf.format(nowDate)
        if (dateStr.equals(nowDateStr)) {
            return true
        }
        return false
    }
}
