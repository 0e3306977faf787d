package com.lanreza.starhalo.entity;

import com.ixnobex.library.base.entity.BaseRequestEntity;

/**
 * The answer to an upload notice or an upload delete: the usual status/msg, and the new post's
 * item_id.
 */
public class NotifyUploadEntity extends BaseRequestEntity<Object> {
    private String item_id;

    public String getItem_id() {
        return item_id;
    }
}
