/*
 * Feed request response whose payload is a list of VideoEntity, with an extra opdata list of
 * AdEntity entries.
 */
package com.lanreza.starhalo.entity;

import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.List;

public class FeedListRequestEntity extends BaseRequestEntity<List<VideoEntity>> {

    private List<AdEntity> opdata;

    public List<AdEntity> getOpdata() {
        return opdata;
    }

    public void setOpdata(List<AdEntity> opdata) {
        this.opdata = opdata;
    }
}
