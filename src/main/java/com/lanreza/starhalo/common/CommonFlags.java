package com.lanreza.starhalo.common;

public class CommonFlags {

    /**
     * Static, so shared by the whole process; both start false. flagOne is the debug display
     * (item ids, debug info; the app loads it from the SHOW_ITEM_ID pref), flagTwo the full-colour
     * (ARGB_8888) images the app turns on when the device has enough RAM.
     */
    public static boolean flagOne = false;
    public static boolean flagTwo = false;
    /** Development build: requests carry "__dev". */
    public static boolean devMode = false;
}
