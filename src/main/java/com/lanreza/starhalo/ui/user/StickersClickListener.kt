/*
 * Single shared listener that opens StickerPackListActivity from the activity hosting the tapped
 * view, then reports a "me_click" event tagged "stickers"; it leaves the float menu open.
 */
package com.lanreza.starhalo.ui.user

import android.content.Intent
import android.view.View

import com.lanreza.starhalo.analytics.StatisticsReporter
import com.lanreza.starhalo.sticker.StickerPackListActivity
import com.lanreza.starhalo.utils.AppUtils

internal object StickersClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = AppUtils.findActivity(v)
        val intent = Intent(context, StickerPackListActivity::class.java)
        context.startActivity(intent)
        StatisticsReporter.getHost("me_click").put("item_name", "stickers").report()
    }

}
