/*
 * Draws an upload indicator: while the status is uploading, a rounded-rectangle track is drawn
 * into an offscreen layer, and a filled pie wedge starting at twelve o'clock is blended onto it
 * with SRC_ATOP, so only the track's pixels take the progress colour; a drawable is then painted
 * on top. Paints, sizes and colours are read once in init, while the track rectangle, sweep
 * bounds, drawable bounds and optional vertical gradient are set in onMeasure, which must run
 * before onDraw. setStatus and setCurProgress keep status and progress consistent with each other.
 * While attached, the view also takes its status and progress from EventBus ProgressEvents whose
 * tag equals its own String tag.
 */
package com.ixnobex.feature.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.ui.event.ProgressEvent
import com.lanreza.starhalo.utils.ScreenUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadImageProgressView : View {

    companion object {
        private const val STATUS_NOT_START = 0
        /**
         * Reachable from outside only through getStatusUploading, so other code can fill or
         * compare ProgressEvent.status with it.
         */
        private var STATUS_UPLOADING = 1
        private var STATUS_FINISH = 2

        fun getStatusUploading() : Int{
            return STATUS_UPLOADING
        }
    }

    private var startProgressColor = 0
    private var endProgressColor = 0
    private var status = STATUS_NOT_START
    private var curProgress = 0
    /**
     * Degrees from 0 to 360, always recomputed from curProgress in setCurProgress.
     */
    private var sweepAngle = 0
    private var downloadingDrawable: Drawable? = null
    private var trackPaint: Paint? = null
    private var progressPaint: Paint? = null
    private var strokeWidth = 0
    private var rectF: RectF? = null
    private var radius = 0
    private var xfermode: PorterDuffXfermode? = null
    private var sweepRect: RectF? = null

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Default sizes in pixels, used when the attributes leave them out.
        strokeWidth = ScreenUtil.dpToPx(context,2f)
        radius = ScreenUtil.dpToPx(context,10f)
        // SRC_ATOP draws the source only where the layer already has pixels, so the wedge shows
        // only over the stroked track.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        rectF = RectF()
        sweepRect = RectF()
        var progressingColor = Color.parseColor("#F0533C")
        var unProgressColor = Color.parseColor("#ffececec")
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressView, defStyleAttr, 0)
            downloadingDrawable = getDrawableFromResource(
                typedArray,
                R.styleable.DownloadProgressView_dpv_c_downloading
            )
            progressingColor = typedArray.getColor(
                R.styleable.DownloadProgressView_dpv_g_progressColor,
                progressingColor
            )
            unProgressColor = typedArray.getColor(
                R.styleable.DownloadProgressView_dpv_j_backColor,
                unProgressColor
            )
            // -0x1 (the same int as opaque white) means unset. Only when both ends are set does
            // progressPaint get the gradient built in onMeasure; otherwise it uses progressingColor.
            startProgressColor = typedArray.getColor(R.styleable.DownloadProgressView_dpv_h_progressStart, -0x1)
            endProgressColor = typedArray.getColor(R.styleable.DownloadProgressView_dpv_d_progressEnd, -0x1)

            strokeWidth = typedArray.getDimensionPixelOffset(
                R.styleable.DownloadProgressView_dpv_f_strokeWidth,
                strokeWidth
            )
            radius = typedArray.getDimensionPixelOffset(
                R.styleable.DownloadProgressView_dpv_e_radius,
                radius
            )
            typedArray.recycle()
        }
        // A fallback drawable keeps downloadingDrawable non-null for the non-null assertions in
        // onMeasure and onDraw.
        if (downloadingDrawable == null) {
            downloadingDrawable = resources.getDrawable(R.drawable.icon_detail_download_close)
        }
        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        trackPaint!!.color = unProgressColor
        trackPaint!!.strokeWidth = strokeWidth.toFloat()
        trackPaint!!.style = Paint.Style.STROKE
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        if (startProgressColor == -0x1 || endProgressColor == -0x1) {
            progressPaint!!.color = progressingColor
        }

        // FILL because drawArc is called with useCenter true, which makes a solid wedge; the
        // xfermode cuts it down to the track.
        progressPaint!!.style = Paint.Style.FILL
    }

    private fun getDrawableFromResource(
        typedArray: TypedArray,
        styleableIndexId: Int
    ): Drawable? {
        // -1 marks an attribute that was not set, and in that case null is returned.
        val resourceId = typedArray.getResourceId(styleableIndexId, -1)
        return if (-1 != resourceId) ContextCompat.getDrawable(context, resourceId) else null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Inset by the full stroke width so the stroke, which is centred on the path, stays inside
        // the padding; for example, a 40px view with no padding and a 2px stroke gives a rect from
        // 2 to 38.
        rectF!!.set(
            (paddingLeft + strokeWidth).toFloat(), (paddingTop + strokeWidth).toFloat(),
            (measuredWidth - paddingRight - strokeWidth).toFloat(),
            (measuredHeight - paddingBottom - strokeWidth).toFloat()
        )
        // Reaches 200px past every edge so the wedge covers the whole rounded rect at any angle;
        // the same bounds are used for saveLayer.
        sweepRect!!.set(
            -200F,
            -200F,
            (measuredWidth+200).toFloat(),
            (measuredHeight+200).toFloat()
        )
        downloadingDrawable!!.setBounds(
            paddingLeft,
            paddingTop,
            measuredWidth - paddingRight,
            measuredHeight - paddingBottom
        )
        //渐变色效果
        if (startProgressColor != -0x1 && endProgressColor != -0x1) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // The gradient runs from the top of the track to its bottom along its centre line,
                // and CLAMP keeps the end colours beyond that range.
                val shader = LinearGradient(
                    rectF!!.centerX(), rectF!!.top, rectF!!.centerX(), rectF!!.bottom,
                    startProgressColor, endProgressColor, Shader.TileMode.CLAMP
                )
                progressPaint!!.shader = shader
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn in the not-started and finished states.
        if (status == STATUS_UPLOADING) {
            // The separate layer makes SRC_ATOP blend only against the track, not against whatever
            // lies under the view.
            var count = canvas.saveLayer(
                sweepRect!!.left,
                sweepRect!!.top,
                sweepRect!!.right,
                sweepRect!!.bottom,
                null,
                Canvas.ALL_SAVE_FLAG
            )
            trackPaint!!.xfermode = null
            canvas.drawRoundRect(rectF!!, radius.toFloat(), radius.toFloat(), trackPaint!!)
            progressPaint!!.xfermode = xfermode!!
            // A start angle of -90 is the top; the wedge sweeps clockwise by sweepAngle.
            canvas.drawArc(sweepRect!!, -90f, sweepAngle.toFloat(), true, progressPaint!!)
            canvas.restoreToCount(count)
            // Drawn after the layer is restored, so the xfermode does not affect the drawable.
            downloadingDrawable!!.draw(canvas)
        }
    }

    /**
     * set upload status
     */
    fun setStatus(status: Int) {
        this.status = status
        // Finish forces progress to 100 and not-started forces it to 0; setCurProgress may then
        // reassign the status.
        if (this.status == STATUS_FINISH) {
            setCurProgress(100)
        } else if (this.status == STATUS_NOT_START) {
            setCurProgress(0)
        }
        invalidate()
    }

    /**
     * get upload status
     */
    fun getStatus() = status

    /**
     * set current upload progress
     *
     * @param curProgress [0-100]
     */
    fun setCurProgress(curProgress: Int) {
        // With status not started, progress stays 0 whatever is passed; otherwise 100 moves the
        // status to finished and any other value moves it to uploading.
        if (this.status == STATUS_NOT_START) {
            this.curProgress = 0
        } else {
            this.curProgress = curProgress
            if (this.curProgress == 100) {
                this.status = STATUS_FINISH
            } else {
                this.status = STATUS_UPLOADING
            }
        }
        // For example, 37 gives 0.37 × 360 = 133.2, which is truncated to 133 degrees.
        val fraction = this.curProgress.toFloat() / 100.toFloat()
        sweepAngle = (360 * fraction).toInt()
        invalidate()
    }

    /**
     * get upload progress
     */
    fun getCurProgress() = curProgress

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering here and unregistering on detach limits event delivery to while the view is
        // attached.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because the handler changes view state and calls invalidate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProgressEvent) {
        val tag = this.tag
        // Only a view whose tag is a String equal to event.tag reacts.
        if (tag is String) {
            if (tag == event.tag) {
                if (event.status == STATUS_UPLOADING) {
                    // The status is switched first because setCurProgress pins progress to 0 while
                    // the status is not started.
                    if (status != STATUS_UPLOADING) {
                        setStatus(STATUS_UPLOADING)
                    }
                    setCurProgress(event.progress)
                } else {
                    // Any other status goes through setStatus, which also sets progress for the
                    // finished and not-started states.
                    setStatus(event.status)
                }
            }
        }
    }
}
