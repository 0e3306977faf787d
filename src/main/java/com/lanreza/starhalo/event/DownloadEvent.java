/*
 * Carries one BaseContentEntity in a public field set by the constructor.
 */
package com.lanreza.starhalo.event;

import com.lanreza.starhalo.entity.BaseContentEntity;

public class DownloadEvent {

    public BaseContentEntity content;

    public DownloadEvent(BaseContentEntity content){
        this.content = content;
    }
}
