package com.lanreza.starhalo.events;

import com.lanreza.starhalo.entity.BaseContentEntity;

/**
 * Removes the item from the feed lists showing it.
 */
public class RemoveVideoEvent {
    public BaseContentEntity item;

    public RemoveVideoEvent(BaseContentEntity item) {
        this.item = item;
    }
}
