/*
 * Builds a shareable image by stacking an optional author header, the source image scaled to at
 * most 1080 px wide, and a watermark taken from a bundled asset. The constructor reads only the
 * pixel sizes of the source image and the watermark, and copies the watermark from assets into the
 * app cache first if it is not there yet. buildShareImage uses those sizes to lay out one
 * ARGB_8888 bitmap, calls drawHeader for the top band, draws the two images, and saves the result
 * to a new image file. On any failure it hands back the caller's original path instead of a new
 * one.
 */
package com.lanreza.starhalo.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Typeface
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.ixnobex.feature.base.publish.ui.widget.HeadView
import com.ixnobex.library.base.util.ImageUtils
import com.ixnobex.library.base.util.FileDeleteUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.BaseContentEntity
import com.lanreza.starhalo.utils.AppUtils
import java.io.File

class ShareImageBuilder(private val context: Context, private val imagePath: String?,
                        private val content: BaseContentEntity?) {

    /**
     * Upper limit for the output width in pixels; smaller source images keep their own width and
     * are not scaled up.
     */
    private val maxWidth = 1080
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val imageWidth: Int
    private val imageHeight: Int

    /**
     * With inJustDecodeBounds set, BitmapFactory reads only the size and allocates no pixels. If
     * decoding fails, outWidth stays non-positive, and buildShareImage treats that as "return the
     * original image".
     */
    init {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeFile(imagePath, options)
        } catch (e: Exception) {
        }
        imageWidth = options.outWidth
        imageHeight = options.outHeight
    }

    private val markFile = File(AppUtils.getAppCacheDir(), "image_share_mark.webp")
    private val markWidth: Int
    private val markHeight: Int

    /**
     * This block must run after markFile is initialised, because it copies the asset into that
     * file when it is missing and then reads the file's size.
     */
    init {
        if (!markFile.exists()) {
            FileDeleteUtils.copyAssetToFile(context, "image_share_mark.webp", markFile.absolutePath)
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeFile(markFile.absolutePath, options)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        markWidth = options.outWidth
        markHeight = options.outHeight
    }

    /**
     * Returns the path of the newly saved composite, or imagePath whenever a size is unusable or
     * any Exception or Error (such as running out of memory) is thrown. Because drawHeader waits
     * for the avatar to load, this call blocks until that load finishes.
     */
    fun buildShareImage(): String? {
        try {
            var bitmapWidth = imageWidth
            if (bitmapWidth > maxWidth) {
                bitmapWidth = maxWidth
            }
            if (markWidth <= 0 || imageWidth <= 0) {
                return imagePath
            }
            // The header band is 132/720 of the width, so a 1080 px output gets a 198 px header.
            // It is 0 when there is no author, which matches drawHeader returning early.
            val topHeight = if (content?.author == null) 0 else bitmapWidth * 132 / 720
            // Scales the watermark to the output width and keeps its aspect ratio: a 720x100 mark
            // at width 1080 becomes 150 px tall.
            val markBmpHeight = bitmapWidth * markHeight / markWidth
            // The source image is scaled the same way: 2160x3840 at width 1080 gives
            // 1080*3840/2160 = 1920 px.
            val bmpHeight = bitmapWidth * imageHeight / imageWidth
            // Final layout from top to bottom: header, image, watermark. For the example above:
            // 198 + 1920 + 150 = 2268 px.
            val bitmapHeight = markBmpHeight + bmpHeight + topHeight
            if (bitmapHeight <= 0 || bitmapWidth <=0) {
                return imagePath
            }
            val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

            drawHeader(bitmapWidth, canvas)

            // The watermark is decoded near its native size and then stretched into a full-width
            // band at the bottom. It is recycled right away to free memory before the larger image
            // is decoded.
            val markBitmap = ImageUtils.decodeBitmap(markFile, markWidth, markHeight)
            canvas.drawBitmap(markBitmap, null,
                    android.graphics.Rect(0, bitmapHeight - markBmpHeight, bitmapWidth, bitmapHeight), paint)
            markBitmap.recycle()

            // The source image is decoded at the target size and drawn just below the header band.
            val imgBitmap = ImageUtils.decodeBitmap(File(imagePath), bitmapWidth, bmpHeight)
            canvas.drawBitmap(imgBitmap, null,
                    android.graphics.Rect(0, topHeight, bitmapWidth, topHeight + bmpHeight), paint)
            imgBitmap.recycle()

            val newImg = AppUtils.createImageFile()
            ImageUtils.saveBitmap(bitmap, newImg, false)

            return newImg.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            return imagePath
        } catch (e: Error) {
            e.printStackTrace()
            return imagePath
        }
    }

    /**
     * Draws the author's header band: a background drawable, the round avatar with a white ring
     * and an optional verification badge, then the nickname and the ID. Every position is set for
     * a 720 px layout and multiplied by radio.
     */
    private fun drawHeader(bitmapWidth: Int, canvas: Canvas) {
        val author = content?.author ?: return
        val shareHeader = context.resources.getDrawable(R.drawable.bg_user_top)
        // The background keeps its own aspect ratio at full width, so how tall it draws depends on
        // the drawable, not on topHeight.
        shareHeader.setBounds(0, 0, bitmapWidth, bitmapWidth * shareHeader.intrinsicHeight / shareHeader.intrinsicWidth)
        shareHeader.draw(canvas)

        val radio = bitmapWidth / 720f
        // Avatar diameter: at width 720, radio is 1, so 88 - 4 = 84 px; at 1080 it is 126 px.
        val outWidth = (88 * radio - 2 * radio * 2).toInt()
        val titleTextSize = 34 * radio
        val subTextSize = 24 * radio

        // The avatar is requested at twice the display diameter so it stays sharp when scaled
        // down. future.get() blocks until the load finishes and throws if it fails, and that
        // exception reaches buildShareImage's catch.
        val future = Glide.with(context)
                .asBitmap()
                .load(author.avatar)
                .submit(outWidth * 2, outWidth * 2)
        val avatar = future.get()
        val cicleX = (75 * radio).toInt()
        val cicleY = (66 * radio).toInt()
        val cicleR = outWidth / 2

        val cicleBgPaint = Paint()
        cicleBgPaint.isAntiAlias = true
        cicleBgPaint.isDither = true
        cicleBgPaint.color = Color.WHITE
        // White ring around the avatar
        canvas.drawCircle(cicleX.toFloat(), cicleY.toFloat(), cicleR + 2 * radio, cicleBgPaint)

        val headerBitmap : Bitmap? = avatar
        if (headerBitmap != null) {
            val roundedBitmap: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, headerBitmap)
            roundedBitmap.isCircular = true
            roundedBitmap.setBounds(cicleX - outWidth / 2, cicleY - outWidth / 2, cicleX + outWidth / 2, cicleY + outWidth / 2)
            roundedBitmap.draw(canvas)

            // The badge goes in the bottom-right square of the avatar's bounds and is 30*radio on
            // each side. A resource id of 0 means there is no badge to draw.
            val resId = HeadView.getVerifiedRes(author.verified)
            if (resId != 0) {
                val identity = context.resources.getDrawable(resId)
                val identityW = (30 * radio).toInt()
                identity.setBounds(roundedBitmap.bounds.right - identityW, roundedBitmap.bounds.bottom - identityW, roundedBitmap.bounds.right, roundedBitmap.bounds.bottom)
                identity.draw(canvas)
            }
        }
        // The Glide request is cleared only after the avatar has been drawn, because clearing may
        // release the bitmap back to Glide.
        Glide.with(context).clear(future)

        // The same white paint is reused for the text, so the nickname and ID are drawn in white
        // to the right of the avatar.
        cicleBgPaint.typeface = Typeface.DEFAULT_BOLD
        cicleBgPaint.textSize = titleTextSize
        canvas.drawText(author.nickname, 144 * radio, 60 * radio, cicleBgPaint)

        cicleBgPaint.typeface = Typeface.DEFAULT
        cicleBgPaint.textSize = subTextSize
        canvas.drawText("Brightly ID:" + author.uid, 144 * radio, 99 * radio, cicleBgPaint)
    }
}
