/*
 * Callback that receives a picked time value together with its display text.
 */
package com.lanreza.starhalo.ui.upload.poll

interface TimeSelectListener{
    fun onTimeSelected(time:Long,timeString:String)
}
