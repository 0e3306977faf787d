/*
 * Extends the base request wrapper with a list of PostMixEntity as its data, and adds two strings,
 * cursor and prior, kept exactly as received.
 */
package com.lanreza.starhalo.entity;

import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.List;

/************************
 * 关注数据结构
 */

public class MixFollowResultEntity extends BaseRequestEntity<List<PostMixEntity>> {
    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public String getPrior() {
        return prior;
    }

    public void setPrior(String prior) {
        this.prior = prior;
    }

    private String cursor;
    private String prior;

}
