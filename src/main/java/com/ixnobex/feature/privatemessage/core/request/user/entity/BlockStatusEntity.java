/*
 * Holds a two-character block status string and offers static checks against the four known codes.
 * Each check calls equals on the constant, so a null or unknown status makes all four return false
 * instead of throwing.
 */
package com.ixnobex.feature.privatemessage.core.request.user.entity;

public class BlockStatusEntity {

    // 未拉黑
    public static final String NO_BLOCK = "--";
    // 对方拉黑我
    public static final String BLOCK_ME = "x-";
    // 互相拉黑
    public static final String BOTH_BLOCK = "xx";
    // 我把对方拉黑了
    public static final String BE_BLOCK = "-x";


    private String block_status;

    public String getBlock_status() {
        return block_status;
    }

    public void setBlock_status(String block_status) {
        this.block_status = block_status;
    }


    public static boolean isNoBlock (String status) {
        return NO_BLOCK.equals(status);
    }

    public static boolean isBlockMe (String status) {
        return BLOCK_ME.equals(status);
    }

    public static boolean isBothBlack (String status) {
        return BOTH_BLOCK.equals(status);
    }

    public static boolean isBeBlack (String status) {
        return BE_BLOCK.equals(status);
    }
}
