/*
 * Null-tolerant string helpers: blank checks that count only the space character, whitespace
 * stripping with a fallback, a case-insensitive comparison, a 31-based hash, hex encoding and a
 * splitter that keeps empty pieces.
 */
package com.elravo.sdk.util2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

public final class StringUtils {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Returns true if {@code str} is null, the empty string, or consists only of space characters.
     */
    public static boolean isBlank(String str) {
        // isBlank(null) == true
        if (str == null) {
            return true;
        }

        // verify that the characters in str are all space
        for (int i = str.length() - 1; i >= 0; i--) {
            // Only ' ' counts as blank, so a string of tabs or newlines is not blank.
            if (str.charAt(i) != ' ') {
                return false;
            }
        }
        return true;
    }

    public static String stripWhitespaceOr(String str, String defaultStr) {
        // A blank input is swapped for defaultStr before stripping, and a result left blank after
        // removing every whitespace character also yields defaultStr: " a b " gives "ab", while a
        // lone tab is not blank, strips to "" and so gives defaultStr.
        if (isBlank(str)) {
            str = defaultStr;
        }
        str = str.replaceAll("\\s", "");
        if (isBlank(str)) {
            return defaultStr;
        }
        return str;
    }

    public static boolean equalsIgnoreCaseNonBlank(String oldValue, String newValue) {
        // In debug builds a blank newValue fails the assertion; otherwise a blank oldValue simply
        // returns false.
        DebugUtils.checkCondition(!isBlank(newValue), "");
        return !isBlank(oldValue) && oldValue.equalsIgnoreCase(newValue);
    }

    public static long javaHash(String value) {
        final int length = value.length();
        if (length == 0) {
            return 0L;
        }
        long hashcode = 0;
        for (int i = 0; i < length; i++) {
            // Same recurrence as String.hashCode but accumulated in a long, so results differ from
            // it once they pass the int range; "ab" gives 31*97+98 = 3105.
            hashcode = 31 * hashcode + value.charAt(i);
        }
        return hashcode;
    }

    public static String toHexString(byte[] buffer) {
        if (buffer == null) {
            return "";
        }
        String strHex = "";
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            // Masking with 0xFF treats the byte as unsigned, and one-digit values are padded: -1
            // gives "ff", 5 gives "05".
            strHex = Integer.toHexString(b & 0xFF);
            if (strHex.length() == 1) {
                // 每个字节由两个字符表示，位数不够，高位补0
                sb.append("0").append(strHex);
            } else {
                sb.append(strHex);
            }
        }
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * 将指定字符串str，以每个分隔符进行分割
     *
     * @param str      待分割的字符串
     * @param splitter 分割符
     * @return 分割后的字符串数组
     */
    public static String[] split(String str, String splitter) {
        if (isBlank(str)) {
            return EMPTY_STRINGS;
        }
        int i = 0;
        int j = 0;
        int l = str.length();
        ArrayList<String> list = new ArrayList<>();
        // Empty pieces are kept, including a trailing one: "a,,b" on "," gives [a, , b] and "a,"
        // gives [a, ]. Stepping at least one character keeps i moving when splitter is empty.
        while (i <= l) {
            j = str.indexOf(splitter, i);
            if (j < 0) {
                j = l;
            }
            String s1 = str.substring(i, j);
            list.add(s1);
            i = j + Math.max(splitter.length(), 1);
        }
        String[] arrString = new String[list.size()];
        list.toArray(arrString);
        return arrString;
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
