/*
 * Shows one image fetched by Glide and draws a filled placeholder rectangle until the image
 * arrives or after it is cleared. loadImage starts a request into a hand-written Target that gives
 * this drawable's bounds to Glide as the wanted size. On success the Target copies bounds, alpha
 * and color filter onto the result and stores it. Alpha, color filter and bounds set earlier are
 * kept here, so they still apply to an image that arrives later.
 */
package com.lanreza.starhalo.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

class MedalImageDrawable(private val context: Context) : Drawable() {
    companion object {
        val placeholderColor = Color.parseColor("#99eeeeee")
    }

    private val colorPaint by lazy {
        Paint().apply { color = placeholderColor }
    }

    private var url: String? = null
    private var target: Target<Drawable>? = null
    private var drawable: Drawable? = null
    /**
     * Null until setAlpha is called, so onResourceReady only overrides the image's own alpha when
     * a value was set.
     */
    private var imageAlpha: Int? = null
    private var imageColorFilter: ColorFilter? = null

    override fun draw(canvas: Canvas) {
        if (drawable != null) {
            drawable?.draw(canvas)
        } else {
            canvas.drawRect(bounds, colorPaint)
        }
    }

    override fun setAlpha(alpha: Int) {
        imageAlpha = alpha
        drawable?.alpha = alpha
    }

    override fun getOpacity(): Int {
        return drawable?.opacity ?: PixelFormat.OPAQUE
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        imageColorFilter = colorFilter
        drawable?.colorFilter = colorFilter
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        drawable?.setBounds(left, top, right, bottom)
    }

    override fun setBounds(bounds: Rect) {
        super.setBounds(bounds)
        drawable?.bounds = bounds
    }

    fun loadImage(url: String?) {
        if (this.url == url) return
        clearImage()
        // The previous request is cleared first, so its late result cannot replace the new image.
        // Bounds must already be set, because getSize passes them to Glide as the target size.
        target = Glide.with(context).asDrawable()
            .load(url)
            .into(object : Target<Drawable> {
                // Stored so that Glide.clear(target) in clearImage can find and cancel this
                // target's request.
                private var glideRequest: Request? = null
                override fun onStart() {

                }

                override fun onLoadStarted(placeholder: Drawable?) {

                }

                override fun getRequest(): Request? {
                    return glideRequest
                }

                override fun getSize(cb: SizeReadyCallback) {
                    cb.onSizeReady(bounds.width(), bounds.height())
                }

                override fun removeCallback(cb: SizeReadyCallback) {

                }

                override fun setRequest(request: Request?) {
                    glideRequest = request
                }

                override fun onStop() {

                }

                override fun onDestroy() {

                }

                // A failed load leaves drawable null, so the placeholder is still drawn.
                override fun onLoadFailed(errorDrawable: Drawable?) {

                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    resource.bounds = bounds
                    imageAlpha?.let { resource.alpha = it }
                    imageColorFilter?.let { resource.colorFilter = it }
                    drawable = resource
                    invalidateSelf()
                }

            })
        // Redraws at once so the placeholder replaces any image drawn before this load.
        invalidateSelf()
    }


    /**
     * The group calls this for each old child before discarding it. Afterwards draw falls back to
     * the placeholder.
     */
    fun clearImage() {
        drawable = null
        Glide.with(context).clear(target)
    }

}
