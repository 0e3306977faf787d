/*
 * Binds an image message row on top of the shared base binding: a status or retry state, a picture
 * sized into a bounded box, a tap that opens the image in a new fragment, and a live upload
 * progress bar while the message is sending. Size limits are fixed in pixels when the holder is
 * built. The holder keeps at most one progress LiveData subscription and drops it at the start of
 * each bind that finds a progress view.
 */
package com.ixnobex.feature.ui.message_view_holder

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.request.RequestOptions
import com.ixnobex.feature.base.host.FragmentNavigator
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.picture.publish.ImagePublishView
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.ChatMessageSource
import com.ixnobex.feature.privatemessage.MessagePresenter
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.MessageStatus
import com.ixnobex.feature.privatemessage.data.msg.ImageMessageEntity
import com.ixnobex.feature.ui.Selectable
import com.ixnobex.feature.ui.view.UploadImageProgressView
import com.ixnobex.library.base.entity.Image
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.lanreza.starhalo.utils.ScreenUtil
import com.ixnobex.library.base.widget.RoundSelectorDrawable

class ImgMessageViewHolder(view: View) : BaseMessageViewHolder(view) {

    /**
     * Pixel limits: after scaling, no side exceeds maxSize, and a scaled side is raised to at
     * least minSize.
     */
    private val maxSize = ScreenUtil.dpToPx(itemView.context, 264F)
    private val minSize = ScreenUtil.dpToPx(itemView.context, 90F)

    /**
     * Holds the current subscription so the next bind can remove it before observing another
     * message.
     */
    private var progressLiveData: LiveData<ChatMessageSource.MessageProgress>? = null
    private var progressObserver: ProgressObserver? = null

    fun bindImage(
        entity: ImageMessageEntity?,
        selectMode: Boolean,
        selectPresenter: Selectable<BaseMessageEntity>,
        referrer: String
    ) {
        // A null entity leaves the row untouched, including any running progress observer.
        entity?.run {
            super.bind(this, selectMode, selectPresenter, referrer)

            // Sending hides the status icon. Failed or canceled sends hide it too and show retry,
            // registered as a child click for the adapter. Other statuses go through bindStatus.
            if (entity.status == MessageStatus.Sending) {
                setGone(R.id.status, false)
            } else if (entity.status == MessageStatus.SendFail || entity.status == MessageStatus.Canceled) {
                setGone(R.id.status, false)
                setVisible(R.id.retry, true).addOnClickListener(R.id.retry)
                setGone(R.id.time, true)
            } else {
                bindStatus(this)
            }

            // A non-empty local path wins over imageUrl. If both are missing, an empty string is
            // passed to the loader.
            var url: String? = entity.path
            if (TextUtils.isEmpty(url)) {
                url = entity.imageUrl
            }

            val iv = getView<ImageView>(R.id.image)

            // This Image carries the size used for layout and the cover and full URLs handed to
            // the viewer on tap.
            val image = Image().apply {
                height = entity.height
                width = entity.width
                img = entity.coverUrl
                img_big = url
            }

            applyImageSize(iv, image)

            val options = RequestOptions.centerCropTransform()
                .error(R.drawable.img_error)

            ImageLoaderHolder.getInstance().getLoader().display(iv.context, iv, url ?: "", options)
            // In select mode the picture toggles selection instead of opening the viewer.
            if (selectMode) {
                iv.setOnClickListener {toggleSelection(entity)}
            } else {
                // The viewer fragment comes from the ImagePublishView launcher and is opened
                // through FragmentNavigator with replace set. Both services are looked up on each
                // tap.
                iv.setOnClickListener {
                    val imgPublish = ServiceLocator.get(ImagePublishView.Launcher::class.java).start(image, false, referrer)
                    val option = FragmentNavigator.Options2()
                    option.replace = true
                    ServiceLocator.get(FragmentNavigator::class.java).open(itemView.context, imgPublish.getFragment(), "", option)
                }
            }

            // 发送失败重试按钮使用渐变色图片
            val retryView = getView<View>(R.id.retry)
            // A new gradient background is built on every bind. The version check guards
            // View.setBackground, which exists from API 16.
            if (retryView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    retryView.background = createRetryBackground(iv.context)
                }
            }

            // 发送中显示进度
            val progressView = getView<UploadImageProgressView>(R.id.progress)
            if (progressView != null) {
                // The previous subscription is detached first; otherwise a recycled holder would
                // keep updating this view with another message's upload.
                progressObserver?.let { progressLiveData?.removeObserver(it) }
                progressObserver = null
                progressLiveData = null
                // Progress is observed per msgId from the shared MessagePresenter, and the
                // progress view is also registered as a child click.
                if (entity.status == MessageStatus.Sending) {
                    progressView.visibility = View.VISIBLE
                    // The cast requires the row's context to be an AppCompatActivity. The
                    // observation lasts until this holder is bound again or the activity ends.
                    val observer = ProgressObserver(progressView)
                    val liveData = MessagePresenter.instance
                        .observeUploadProgress(entity.msgId)
                    liveData.observe(progressView.context as AppCompatActivity, observer)
                    progressLiveData = liveData
                    progressObserver = observer
                    addOnClickListener(R.id.progress)
                } else {
                    progressView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Builds the gradient from two theme colors, plus a 1.5dp size and a fixed ARGB color.
     */
    private fun createRetryBackground(context: Context): Drawable {
        val colorStart = context.resources.getColor(R.color.base_gradient_start_color)
        val colorEnd = context.resources.getColor(R.color.base_gradient_end_color)
        return RoundSelectorDrawable(
            colorStart,
            colorEnd,
            ScreenUtil.dpToPx(context, 1.5f),
            Color.parseColor("#20FF9B00")
        )
    }

    /**
     * Writes the computed pixel size into the existing layout params and requests a new layout. A
     * null image leaves the view's size unchanged.
     */
    private fun applyImageSize(iv: ImageView, image: Image?) {
        if (image == null) {
            return
        }

        val imageSize = computeImageSize(image)

        iv.layoutParams.width = imageSize[0]
        iv.layoutParams.height = imageSize[1]
        iv.requestLayout()
    }

    private fun computeImageSize(image: Image): IntArray {
        // Returns [width, height] in pixels. An unknown size gives a maxSize square.
        if (image.width == 0 || image.height == 0) {
            return intArrayOf(maxSize, maxSize)
        } else {
            val size = intArrayOf(0, 0)
            val w = image.width
            val h = image.height
            // When isAutoGif is set and both sides fit, the original size is kept, with each side
            // raised to at least minSize.
            if (image.isAutoGif && w <= maxSize && h <= maxSize) {
                size[0] = if (w < minSize) minSize else w
                size[1] = if (h < minSize) minSize else h
                return size
            } else {
                // Otherwise the longer side becomes maxSize and the other side scales by aspect
                // ratio, then is clamped up to minSize. For example, with maxSize 792 and minSize
                // 270, a 1000x500 image gives 792x396, a 1000x100 image gives 792x270, and a
                // square image gives a maxSize square.
                if (w > h) {
                    size[0] = maxSize
                    size[1] = (maxSize * (image.height.toFloat() / image.width)).toInt()
                    if (size[1] < minSize) {
                        size[1] = minSize
                    }
                } else {
                    size[1] = maxSize
                    size[0] = (maxSize * (image.width.toFloat() / image.height)).toInt()
                    if (size[0] < minSize) {
                        size[0] = minSize
                    }
                }

                return size
            }
        }
    }

    /**
     * Shows each update as the uploading status with its progress truncated to Int. Null updates
     * are ignored.
     */
    private class ProgressObserver(private val progressView: UploadImageProgressView) : Observer<ChatMessageSource.MessageProgress?> {
        override fun onChanged(e: ChatMessageSource.MessageProgress?) {
            updateProgress(e)
        }

        fun updateProgress(e: ChatMessageSource.MessageProgress?) {
            e?.run {
                progressView.setStatus(UploadImageProgressView.getStatusUploading())
                progressView.setCurProgress(progress.toInt())
            }
        }
    }
}
