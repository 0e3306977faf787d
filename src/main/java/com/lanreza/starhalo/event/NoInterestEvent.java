/*
 * Carries one BaseContentEntity in a public field set by the constructor.
 */
package com.lanreza.starhalo.event;

import com.lanreza.starhalo.entity.BaseContentEntity;

public class NoInterestEvent {

    public BaseContentEntity content;

    public NoInterestEvent(BaseContentEntity content){
        this.content = content;
    }

}
