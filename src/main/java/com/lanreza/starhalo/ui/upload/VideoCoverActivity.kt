/*
 * Lets the user pick a video cover frame by dragging a thumb along a strip of seven frames. The
 * main player, videoView, is paused once prepared and seeks to positions mapped from the touch. A
 * second, muted player, videoView2, seeks through the video once and adds one captured TextureView
 * bitmap per slot to the strip. Seeks on the main player are serialized through seekStarted,
 * pendingSeek and seekRunnable. Once seeking settles and no touch is active, captureRunnable
 * copies the current frame into the thumb. Confirming saves that frame in the background, posts
 * its path on "upload_video_thumb_change", reports a statistic and finishes.
 */
package com.lanreza.starhalo.ui.upload

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.lanreza.starhalo.utils.ScreenUtil
import com.ixnobex.library.base.util.ExecutorHolder
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import com.lanreza.starhalo.R
import com.lanreza.starhalo.analytics.StatisticsReporter
import com.lanreza.starhalo.ui.base.BaseActivity
import com.kk.taurus.playerbase.widget.BaseVideoView
import androidx.appcompat.widget.Toolbar
import java.io.File

class VideoCoverActivity : BaseActivity(), View.OnClickListener {
    private val videoView by lazy { findViewById<BaseVideoView>(R.id.videoView) }
    private val videoView2 by lazy { findViewById<BaseVideoView>(R.id.videoView2) }
    private val ivThumb by lazy { findViewById<ImageView>(R.id.ivThumb) }
    private val imageContainer by lazy { findViewById<LinearLayout>(R.id.imageContainer) }
    private val tv_confirm by lazy { findViewById<View>(R.id.tv_confirm) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }


    /**
     * Read from the intent; when null or empty, neither player is started.
     */
    private var videoFilePath: String? = null

    /**
     * Taken from the "videoDuration" extra. startThumbStrip scales each seventh of it by 1000
     * before seeking, so a value of 14 gives strip frames every 2000.
     */
    private var videoDuration: Long = 0

    /**
     * True between a seekTo on the main player and its seek-complete event or seekRunnable run;
     * while it is set, new targets are deferred into pendingSeek.
     */
    private var seekStarted = false

    /**
     * True from ACTION_DOWN until ACTION_UP, so no frame capture is scheduled mid-drag.
     */
    private var touchActive = false

    /**
     * Counts strip captures; once it reaches 7, the second player is stopped instead of seeking
     * again.
     */
    var frameIndex = 0

    /**
     * -1 means no deferred seek; otherwise it holds only the most recent target, because earlier
     * ones are overwritten.
     */
    private var pendingSeek = -1

    // Runs a seek that arrived while another seek was in progress, or captures the frame once seeking settles
    private val seekRunnable = object : Runnable {
        override fun run() {
            // Clearing the flag first lets seekVideo issue seekTo directly rather than defer the
            // target again.
            seekStarted = false
            if (pendingSeek != -1) {
                val target = pendingSeek
                pendingSeek = -1
                seekVideo(target)
            } else if (!touchActive) {
                scheduleCapture()
            }
        }
    }

    private val captureRunnable = object : Runnable {
        override fun run() {
            // The cast assumes the main player renders into a TextureView.
            var bmp = (videoView.render.renderView as TextureView).bitmap
            showThumbnail(bmp)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_cover)
        videoFilePath = intent.getStringExtra("videoFilePath")
        videoDuration = intent.getLongExtra("videoDuration", 0)
        startMainPlayback()
        startThumbStrip()


        tv_confirm.setOnClickListener(this)
        // Dragging moves ivThumb over the strip and seeks the main player to the matching
        // position.
        imageContainer.setOnTouchListener(object : View.OnTouchListener {

            // Cached from the first in-range event and reused for the listener's lifetime.
            private var duration: Int = 0

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (!videoView.isInPlaybackState) {
                    return false
                }
                event?.run {
                    // Outside the strip no seek happens, but an ACTION_UP still ends the drag and
                    // schedules a capture.
                    if (x < 0 || x > imageContainer.width) {
                        if (action == MotionEvent.ACTION_UP) {
                            touchActive = false
                            scheduleCapture()
                        }
                        return false
                    }
                    if (duration == 0) duration = videoView.duration

                    // Centres the thumb on the finger, then clamps it into the strip; with width
                    // 700 and thumb 100, x=30 gives 0 and x=690 gives 600.
                    var left: Int = x.toInt() - ivThumb.width / 2
                    if (left > imageContainer.width - ivThumb.width) {
                        left = imageContainer.width - ivThumb.width
                    } else if (left < 0) {
                        left = 0
                    }
                    val lp = ivThumb.layoutParams as ViewGroup.MarginLayoutParams
                    lp.leftMargin = left

                    ivThumb.requestLayout()
                    // Map the thumb position on the strip to a playback position
                    var currPosition = (left.toLong() * duration / (imageContainer.width - ivThumb.width)).toInt()
                    // The rightmost thumb maps exactly to duration (600*60000/600 = 60000), so it
                    // is pulled back to 59999.
                    if (currPosition >= duration) {
                        currPosition = duration - 1
                    }
                    if (currPosition < 0) currPosition = 0
                    seekVideo(currPosition)

                    if (action == MotionEvent.ACTION_DOWN) {
                        touchActive = true
                    } else if (action == MotionEvent.ACTION_UP) {
                        touchActive = false
                        scheduleCapture()
                    }

                    return true
                }
                return false
            }

        })

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
    }

    private fun startMainPlayback() {

        if (videoFilePath.isNullOrEmpty()) return
        videoView.setEventHandler(com.kk.taurus.playerbase.assist.OnVideoViewEventHandler())
        videoView.setDataSource(DataSource(videoFilePath))
        videoView.start()

        videoView.setOnPlayerEventListener { eventCode, _ ->
            when (eventCode) {
                // Pausing right after preparation leaves a still frame for seeking and capturing.
                OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED -> {
                    videoView.pause()
                }
                OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE -> {
                    seekStarted = false
                    // Drops any delayed post from seekVideo so seekRunnable runs once, right after
                    // the seek completes.
                    videoView.removeCallbacks(seekRunnable)
                    videoView.post(seekRunnable)
                }
            }
        }

    }

    private fun startThumbStrip() {
        if (videoFilePath.isNullOrEmpty()) return

        // Strip width is the screen minus 12dp on each side, divided into 7 equal slots.
        var span = 7
        var totalWidth = ScreenUtil.getScreenWidth(this) - ScreenUtil.dpToPx(this, 12f) * 2
        var singleWidth = totalWidth * 1.0f / span

        var singleTime = (videoDuration * 1.0f / span) * 1000
        // A zero or negative duration abandons the strip setup entirely.
        if (singleTime <= 0) return

        // The thumb is 8dp wider than one strip slot.
        ivThumb.layoutParams.width = singleWidth.toInt() + ScreenUtil.dpToPx(this, 8f)
        videoView2.layoutParams.width = singleWidth.toInt()

        videoView2.setVolume(0.0f, 0.0f)
        videoView2.setEventHandler(com.kk.taurus.playerbase.assist.OnVideoViewEventHandler())
        videoView2.setDataSource(DataSource(videoFilePath))
        videoView2.start()
        // The first capture waits 100ms after preparation; each later one runs as soon as the seek
        // issued by the previous capture completes.
        videoView2.setOnPlayerEventListener { code, _ ->
            when (code) {
                OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED -> {
                    captureFrames(singleWidth, singleTime, 100)
                }
                OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE -> {
                    captureFrames(singleWidth, singleTime, 0)
                }
            }
        }

    }

    private fun seekVideo(currPosition: Int) {
        // Ignores targets equal to the pending one or the current position, and does nothing
        // before the player is in a playback state.
        if (!videoView.isInPlaybackState || currPosition == pendingSeek || currPosition == videoView.currentPosition) return
        if (seekStarted) {
            pendingSeek = currPosition
            videoView.removeCallbacks(seekRunnable)
            // The 500ms post also runs the pending seek if no seek-complete event comes first.
            videoView.postDelayed(seekRunnable, 500)
        } else {
            videoView.seekTo(currPosition)
            seekStarted = true
        }
    }

    /**
     * Each run adds one frame slot, advances frameIndex, and seeks to frameIndex*singleTime, which
     * chains the next capture.
     */
    private fun captureFrames(singleWidth: Float, singleTime: Float, delayed: Long) {
        videoView2.postDelayed(object : Runnable {
            override fun run() {
                var bmp = videoView2.render?.renderView?.let {
                    (it as TextureView).bitmap
                }
                // A missing bitmap leaves no slot, but the index still advances.
                if (bmp != null) {
                    var imageView = ImageView(this@VideoCoverActivity.context)
                    imageView.setImageBitmap(bmp)
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageContainer.addView(imageView, singleWidth.toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
                }

                frameIndex++
                if (frameIndex < 7) {
                    videoView2.seekTo((frameIndex * singleTime).toInt())
                } else {
                    videoView2.stopPlayback()
                }
                // The first captured strip frame seeds the thumb while it is still hidden.
                if (ivThumb.visibility == View.GONE) {
                    showThumbnail(bmp)
                }
            }
        }, delayed)


    }

    /**
     * Debounces captures: each call resets the 200ms delay.
     */
    private fun scheduleCapture() {
        videoView.removeCallbacks(captureRunnable)
        videoView.postDelayed(captureRunnable, 200)
    }

    private fun showThumbnail(bitmap: Bitmap?) {
        if (bitmap == null) return
        ivThumb.visibility = View.VISIBLE
        ivThumb.setImageBitmap(bitmap)
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
        // The strip player may already be stopped once all frames are taken.
        if (videoView2.isInPlaybackState) {
            videoView2.pause()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView.stopPlayback()
        videoView2.stopPlayback()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_confirm -> {

                // The first Runnable is given to the background executor; the second reports the
                // statistic and finishes the activity.
                ExecutorHolder.BackgroundExecutor.execute(object : Runnable {
                    override fun run() {
                        var bitmap: Bitmap? = null
                        var file: File? = null
                        try {
                            // With no frame available, nothing is saved or posted.
                            bitmap = (videoView.render.renderView as TextureView).bitmap ?: return
                            file = UploadPresenterImpl.saveBitmapToFile(bitmap)
                            bitmap?.recycle()
                            file?.run {
                                LiveEventBus.get().with("upload_video_thumb_change").postValue(absolutePath)
                            }

                        } catch (e: Throwable) {
                            Logger.logDebug("VideoCoverActivity", e.toString())
                        } finally {
                            // Recycles the bitmap if saving threw before the earlier recycle.
                            if (bitmap != null && !bitmap!!.isRecycled) {
                                bitmap?.recycle()
                            }

                        }
                    }
                }, object : Runnable {
                    override fun run() {
                        StatisticsReporter.getHost("video_post_cover_save")
                                .put("referer", getReferer())
                                .report()
                        finish()
                    }

                })

            }
        }
    }

    companion object Launcher {
        /**
         * Writes the extras that onCreate reads back under the same keys.
         */
        fun start(context: Context, videoFilePath: String, videoDuration: Long, pageReferer: String) {
            var intent = Intent(context, VideoCoverActivity::class.java)
            setPrePageReferer(intent, pageReferer)
            intent.putExtra("videoFilePath", videoFilePath)
            intent.putExtra("videoDuration", videoDuration)
            context.startActivity(intent)
        }
    }
}
