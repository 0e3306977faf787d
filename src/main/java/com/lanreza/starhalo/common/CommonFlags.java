package com.lanreza.starhalo.common;

public class CommonFlags {

    /**
     * Static, so shared by the whole process; both start false.
     */
    public static boolean flagOne = false;
    public static boolean flagTwo = false;
}
