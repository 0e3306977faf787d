/*
 * Two-character codes for the block relationship between users, with static checks that each
 * compare an incoming string with one code; null or unknown strings make every check return false.
 */
package com.lanreza.starhalo.entity;

public class BlockStatus {

    /**
     * The checks require an exact match, so case or extra characters make a string match none of
     * the codes.
     */
    public static final String BE_BLOCK = "-x";
    public static final String BLOCK_ME = "x-";
    public static final String BOTH_BLOCK = "xx";
    public static final String NO_BLOCK = "--";

    public static boolean isBeBlack(String str) {
        if (BE_BLOCK.equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isBlockMe(String str) {
        if (BLOCK_ME.equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isBothBlack(String str) {
        if (BOTH_BLOCK.equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNoBlock(String str) {

        if (NO_BLOCK.equals(str)) {
            return true;
        } else {
            return false;
        }
    }
}
