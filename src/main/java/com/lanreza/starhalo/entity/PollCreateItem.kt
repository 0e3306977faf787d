package com.lanreza.starhalo.entity

/**
 * One option of a new poll: its text, or the local path of its picture.
 */
open class PollCreateItem(var text: String?, var img: String?)
