/*
 * Renders a fixed 560x240 profile card for sharing and saves it to a new image file. The card
 * holds the header background, the launcher logo, the user's nickname, ID, view and post counts, a
 * round avatar inside a white ring, and a badge for the verification level. One Paint is reused
 * for the ring and all the text, so each text block sets its own size and typeface before drawing.
 * The avatar load blocks the calling thread, and any failure along the way makes the method return
 * an empty string.
 */
package com.lanreza.starhalo.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.Glide
import com.ixnobex.library.base.util.ImageUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.UserDetailInfo
import com.lanreza.starhalo.utils.AppUtils

class ShareUserTopHandler(private val context: Context){

    private val tag = "ShareUserTopHandler"
    private val pw: Int = 560
    private val ph: Int = 240
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Returns the absolute path of the saved card, or "" if any Exception or Error occurs; callers
     * must check for the empty string.
     */
    public fun buildUserShare(user: UserDetailInfo): String {
        try {
            val bitmap = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

            val shareHeader = context.resources.getDrawable(R.drawable.bg_user_top)
            shareHeader.bounds = Rect(0, 0, pw, pw * shareHeader.intrinsicHeight / shareHeader.intrinsicWidth)
            shareHeader.draw(canvas)
            val logo = context.resources.getDrawable(R.drawable.ic_launcher)
            // Puts a 59 px logo square near the bottom-right corner of the card.
            logo.bounds = Rect(482, 171, 541, 230)
            logo.draw(canvas)

            paint.color = Color.WHITE
            // A white disc with radius 60 centred at (84,120). The 58 px avatar circle drawn later
            // shares this centre, so a 2 px white ring shows around it.
            canvas.drawCircle(84f, 120f, 60f, paint)

            paint.textSize = 34F
            paint.typeface = Typeface.DEFAULT_BOLD
            canvas.drawText(user.nickname, 164f, 89f, paint)
            paint.textSize = 24F
            paint.typeface = Typeface.DEFAULT
            canvas.drawText("Brightly ID:" + user.uid, 164F, 120F, paint)

            // The labels sit in two columns, at x = 164 and x = 296, and the numbers under them
            // use the same columns.
            canvas.drawText(context.resources.getString(R.string.video_item_view), 164F, 152f, paint)
            canvas.drawText(context.resources.getString(R.string.posts), 296f, 152f, paint)
            paint.textSize = 26f
            paint.typeface = Typeface.DEFAULT_BOLD
            // This writes "0" back into the caller's user object, so the change remains after the
            // card is built.
            if (user.all_viewed_alias.isNullOrEmpty()) {
                user.all_viewed_alias = "0"
            }
            canvas.drawText(user.all_viewed_alias, 164f, 183f, paint)
            canvas.drawText(user.all_post.toString(), 296f, 183f, paint)

            // Asks Glide for a 116x116 bitmap; get() blocks until it arrives and throws if the
            // load fails.
            val target = Glide.with(context)
                .asBitmap()
                .load(user.avatar)
                .into(116, 116)
            val avatar = target.get()
            if (avatar != null) {
                // With CLAMP, the shader paints the avatar's pixels from its top-left corner, and
                // drawing a circle of radius 58 at (58,58) cuts it to a round shape. It is then
                // placed at (26,62), which puts its centre at (84,120).
                val compose = BitmapShader(avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                val circleBitmap = Bitmap.createBitmap(116, 116, Bitmap.Config.ARGB_8888)
                val circleCanvas = Canvas(circleBitmap)
                val circlePaint = Paint()
                circlePaint.isAntiAlias = true
                circlePaint.shader = compose
                circleCanvas.drawCircle(58f, 58f, 58f, circlePaint)
                canvas.drawBitmap(circleBitmap, 26f, 62f, circlePaint)
            }
            // The request is cleared only after the pixels have been copied into circleBitmap.
            Glide.with(context).clear(target)

            // Level 3 shows the identity badge, level 4 the expert badge, and any other positive
            // level the official badge. The badge square (108..144, 144..180) overlaps the lower
            // right of the avatar.
            if (user.verified > 0) {
                var resId: Drawable
                if (user.verified == 3) {
                    resId = context.resources.getDrawable(R.drawable.base_icon_verified_identity)
                } else if (user.verified == 4) {
                    resId = context.resources.getDrawable(R.drawable.base_icon_verified_expert)
                } else {
                    resId = context.resources.getDrawable(R.drawable.base_icon_verified_official)
                }
                resId.bounds = Rect(108, 144, 144, 180)
                resId.draw(canvas)
            }

            val shareFile = AppUtils.createImageFile()
            ImageUtils.saveBitmap(bitmap, shareFile, false)
            return shareFile.absolutePath
        } catch (e: Exception) {
            Log.e(tag, e.message ?: e.toString())
        } catch (e: Error) {
            Log.e(tag, e.message ?: e.toString())
        }
        return ""
    }

}
