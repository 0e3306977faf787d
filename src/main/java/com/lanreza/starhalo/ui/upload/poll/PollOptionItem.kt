/*
 * Poll create item with an extra boolean that is read back through isAddOption.
 */
package com.lanreza.starhalo.ui.upload.poll

import com.lanreza.starhalo.entity.PollCreateItem

class PollOptionItem(text: String?, img: String?,private val addOption:Boolean) : PollCreateItem(text, img) {
    fun isAddOption() = addOption


}
