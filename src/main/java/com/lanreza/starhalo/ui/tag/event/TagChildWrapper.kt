/*
 * Holds a single TagChildEntity, with an empty companion object and no behaviour.
 */
package com.lanreza.starhalo.ui.tag.event

import com.lanreza.starhalo.entity.TagChildEntity

class TagChildWrapper(val tagChildEntity: TagChildEntity) {

    companion object
}
