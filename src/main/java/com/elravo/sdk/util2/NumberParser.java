/*
 * Parses decimal or "0x"-prefixed hexadecimal integers, and plain doubles. On null, empty or
 * malformed text it returns the caller's default instead of throwing.
 */
package com.elravo.sdk.util2;

public final class NumberParser {

    public static int parseInt(String numStr, int defValue) {
        if (StringUtil2.isNotEmpty(numStr)) {
            try {
                // Only a lowercase "0x" marks hex: "0x1F" gives 31, while "0X1F" fails and yields
                // defValue. Values beyond the int range, such as "0xFFFFFFFF", also give defValue
                // rather than wrapping.
                return numStr.startsWith("0x") ? Integer.parseInt(numStr.substring(2), 16) : Integer.parseInt(numStr);
            } catch (NumberFormatException ex) {
              //ignore
            }
        }
        return defValue;
    }

    public static long parseLong(String numStr, long defValue) {
        if (StringUtil2.isNotEmpty(numStr)) {
            try {
                return numStr.startsWith("0x") ? Long.parseLong(numStr.substring(2), 16) : Long.parseLong(numStr);
            } catch (NumberFormatException e) {
                //ignore
            }
        }
        return defValue;
    }

    public static double parseDouble(String numStr, double defValue) {
        if (numStr == null) {
            return defValue;
        }
        try {
            // Empty text throws NumberFormatException here and yields defValue. Double.parseDouble
            // trims surrounding whitespace and accepts forms such as "NaN".
            return Double.parseDouble(numStr);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
