/*
 * String helpers: null-safe emptiness checks, case-insensitive replace, hex encoding, lenient
 * number parsing, pattern checks for percentages and clock times, time-to-milliseconds conversion,
 * and a literal, non-regex split. replace relies on the private indexOfIgnoreCase. The parse
 * helpers return defaults instead of throwing.
 */
package com.elravo.sdk.util2;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public final class StringUtil2 {

    private static final String[] emptyArray = new String[0];
    /**
     * Matches 0 to 100 followed by %: "5%", "05%" and "100%" match, but "101%" and "5.5%" do not.
     */
    private static Pattern percentPattern = Pattern.compile("((\\d{1,2})|(100))%");
    //00:00:00.000
    private static Pattern timePattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(\\.\\d{3})?");

    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }

    public static String replace(String str, String toReplace, String toInsert) {
        // A null or empty source, or a null insertion, gives "" rather than the source.
        if (isEmpty(str) || toInsert == null) {
            return "";
        }
        if (isEmpty(toReplace)) {
            return str;
        }
        StringBuilder buf = new StringBuilder();
        int end = str.length() - 1;
        while (true) {
            // Each pass finds the next case-insensitive match in the remaining text, appends the
            // text before it plus toInsert, and continues after the match. For example,
            // replace("aXbx", "x", "-") gives "a-b-".
            int start = indexOfIgnoreCase(str, toReplace);
            if (start == -1) {
                break;
            }
            buf.append(str.substring(0, start));
            buf.append(toInsert);
            if (start < end) {
                str = str.substring(start + toReplace.length());
            } else {
                str = "";
            }
        }
        buf.append(str);
        return buf.toString();
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        String hex = "";
        for (byte b : bytes) {
            // Masking with 255 makes negative bytes positive, and single digits get a leading
            // zero: byte -1 gives "ff" and 10 gives "0a".
            String temp = Integer.toHexString(b & 255);
            if (temp.length() == 1) {
                hex = hex + "0" + temp;
            } else {
                hex = hex + temp;
            }
        }
        return hex.toLowerCase(Locale.ENGLISH);
    }

    private static int indexOfIgnoreCase(final String str, final String search) {
        if (isEmpty(search) || isEmpty(str)) {
            // With an empty argument this falls back to String.indexOf: an empty search returns 0,
            // and an empty str with a non-empty search returns -1.
            return str.indexOf(search);
        }
        int max = str.length();
        int srcCount = search.length();
        int cur = 0;
        while (cur < max) {
            // Stops once the rest of str is shorter than the search text.
            if (cur + srcCount > max) {
                return -1;
            }
            int ii = cur;
            int jj = 0;
            while (ii < max && jj < srcCount) {
                // Compares the search text at each start position one character at a time,
                // lower-casing both sides. A mismatch sets jj past srcCount, which ends the inner
                // loop without a match.
                if (Character.toLowerCase(str.charAt(ii)) == Character.toLowerCase(search.charAt(jj))) {
                    jj++;
                    ii++;
                } else {
                    jj = srcCount + 1;
                }
            }
            if (jj == srcCount) {
                return cur;
            }
            cur++;
        }
        return -1;
    }

    /**
     * Empty or non-numeric input gives 0, so the result cannot tell "0" apart from invalid input.
     */
    public static long parseLongOrZero(String numStr) {
        if (isEmpty(numStr)) {
            return 0L;
        }
        try {
            return Long.parseLong(numStr);
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    public static int parseIntOrDefault(String numStr, int defaultValue) {
        if (isEmpty(numStr)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(numStr);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static boolean isPercentage(String percentage) {
        return !TextUtils.isEmpty(percentage) && percentPattern.matcher(percentage).matches();
    }

    public static boolean isTimeFormat(String time) {
        return !TextUtils.isEmpty(time) && timePattern.matcher(time).matches();
    }

    /**
     * Converts "HH:MM:SS" with optional fractional seconds to milliseconds. It returns -1 for
     * null, for a wrong number of fields, or for an unparseable field. For example, "01:02:03.5"
     * gives 3600000 + 120000 + 3500 = 3723500.
     */
    public static int parseTimeToMillis(String time) {
        if (time == null) {
            return -1;
        }
        String[] unit = time.split(":");
        if (unit.length != 3) {
            return -1;
        }
        int i;
        try {
            i = Integer.parseInt(unit[0]) * 60 * 60 * 1000 + Integer.parseInt(unit[1]) * 60 * 1000;
            float secondAndMili = Float.parseFloat(unit[2]);

            i += (int) (secondAndMili * 1000);

        } catch (NumberFormatException e) {
            return -1;
        }
        return i;
    }

    /**
     * Splits on the literal separator and keeps empty fields. It works in two passes: one counts
     * separators to size the array, the second fills it, and the text after the last separator
     * becomes the final element. For example, split("a,,b", ",") gives {"a", "", "b"}. A null
     * separator throws NullPointerException.
     */
    public static String[] split(String text, String separator) {
        if (isEmpty(text)) {
            return new String[0];
        }
        if (separator.length() == 0) {
            return new String[]{text};
        }

        int textLen = text.length();

        int separatorCnt = 0;
        int start;
        int end;

        start = 0;
        end = text.indexOf(separator, start);
        while (end != -1 && end < textLen) {
            separatorCnt++;
            start = end + separator.length();
            end = text.indexOf(separator, start);
        }

        String[] result = new String[separatorCnt + 1];
        int i = 0;
        start = 0;
        end = text.indexOf(separator, start);
        while (end != -1 && end < textLen) {
            result[i] = text.substring(start, end);
            i++;
            start = end + separator.length();
            end = text.indexOf(separator, start);
        }
        result[result.length - 1] = text.substring(start);

        return result;
    }
}
