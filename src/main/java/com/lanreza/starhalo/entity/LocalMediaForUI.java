/*
 * Adds an int ui_type to LocalMedia so a list can tell a normal media item (0) from a camera entry
 * (1); when unset it stays 0.
 */
package com.lanreza.starhalo.entity;

import com.ixnobex.feature.comment.logic.loader.LocalMedia;

public class LocalMediaForUI extends LocalMedia {
    public static final int NORMAL_TYPE = 0;
    public static final int CAMERA_TYPE = 1;

    public int getUi_type() {
        return ui_type;
    }

    public void setUi_type(int ui_type) {
        this.ui_type = ui_type;
    }

    private int ui_type; //可用于UI显示和逻辑处理
}
