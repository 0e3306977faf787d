/*
 * Drives a grid of up to nine photo slots, where the last item with an empty tmpFilePath is a
 * blank slot drawn as the add button. Tapping it opens the media picker; onImageSelected, given a
 * picked path, compresses the image with Luban, fills the blank slot and appends a new one while
 * fewer than nine items exist. Deleting from a full grid brings the blank slot back.
 * OnPhotoActionListener is told of each change and photo tap, and toJson serialises only filled
 * slots.
 */
package com.lanreza.starhalo.ui.upload.photos

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.host.FragmentNavigator
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.picture.publish.MediaPublishView
import com.ixnobex.feature.picture.publish.SelectConfig
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.util.GsonUtils
import com.ixnobex.library.base.util.ToastUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.PhotosUploadItem
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.utils.AppUtils
import top.zibin.luban.Luban
import java.io.File

class PhotosUploadItemAdapter(private val activity: FragmentActivity, private val referer: String) : BaseQuickAdapter<PhotosUploadItem, BaseViewHolder>(R.layout.item_photos_upload_view), BaseQuickAdapter.OnItemChildClickListener {

    companion object

    private var clickedPosition = 0
    /**
     * Created on the first add or delete click, then reused for every later report.
     */
    private var reporter: FeedReporter? = null


    private var listener: OnPhotoActionListener? = null


    init {
        onItemChildClickListener = this
    }

    override fun convert(helper: BaseViewHolder, item: PhotosUploadItem) {
        bindItem(helper, item)
    }

    fun setListener(listener: OnPhotoActionListener?) {
        this.listener = listener
    }


    /**
     * A slot with an empty tmpFilePath shows only the add button; otherwise it shows the photo,
     * its delete icon and, for type "gif", the GIF label.
     */
    protected fun bindItem(helper: BaseViewHolder?, item: PhotosUploadItem?) {
        helper?.run {
            item?.run {
                addOnClickListener(R.id.ivDelete)
                addOnClickListener(R.id.flAddBtn)
                addOnClickListener(R.id.imageView)
                val imageView = getView<ImageView>(R.id.imageView)
                if (TextUtils.isEmpty(tmpFilePath)) {
                    setVisible(R.id.flAddBtn, true)
                    setVisible(R.id.ivDelete, false)
                    setVisible(R.id.imageView, false)
                    setVisible(R.id.tvGifLabel, false)
                } else {
                    setVisible(R.id.flAddBtn, false)
                    setVisible(R.id.ivDelete, true)
                    setVisible(R.id.imageView, true)
                    setVisible(R.id.tvGifLabel, type == "gif")
                    // For a GIF this previews the compressed copy, not the original file.
                    ImageLoaderHolder.getInstance().loader.displayPlaceholder(activity, imageView, tmpFilePath, 0)
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                }

            }
        }


    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.imageView -> {
                listener?.onPhotoClicked(position);
            }
            R.id.ivDelete -> {
                remove(position)
                // From a full grid of nine photos, a delete leaves eight items whose last still
                // has a file, so a blank slot is appended; if a blank slot already existed it
                // stays last and nothing is added.
                if (itemCount == 8) {
                    val lastItem = getItem(7);
                    if (lastItem?.filePath != null) {
                        addData(PhotosUploadItem(null, null, null))
                    }

                }
                listener?.onItemsChanged()
                if (reporter == null) {
                    reporter = FeedReporter()
                }
                reporter?.reportPhotosUploadClickDelete(referer)
            }
            R.id.flAddBtn -> {
                clickedPosition = position;
                launchPicker()
                if (reporter == null) {
                    reporter = FeedReporter()
                }
                reporter?.reportPhotosUploadClickAdd(referer)
            }
        }
    }

    /**
     * Fills the last item, expected to be the blank slot. Luban writes into the app cache
     * directory and skips images under its 200 KB threshold. If compression throws or yields null
     * the grid is unchanged, and only an out-of-space error shows a toast.
     */
    fun onImageSelected(imagePath: String) {
        var addBtn = getItem(itemCount - 1)
        var thumb: File? = null
        try {
            val cacheDir = AppUtils.getAppCacheDir()

            thumb = Luban.with(mContext)
                .setTargetDir(cacheDir.absolutePath)
                .ignoreBy(200)
                .filter(NonEmptyPathFilter)
                .get(imagePath)
        } catch (ex: java.lang.Exception) {
            if (ex.message?.contains("No space left on device") == true) {
                ToastUtils.showLongAsync("Not enough storage space")
            }
        }
        if (thumb != null) {
            // A GIF keeps its original path as filePath, so toJson reports the original file, and
            // the compressed copy serves only as the preview.
            if (imagePath.lowercase().endsWith(".gif")) {
                addBtn?.filePath = imagePath
                addBtn?.tmpFilePath = thumb.absolutePath
                addBtn?.type = "gif"
            } else {
                addBtn?.filePath = thumb.absolutePath
                addBtn?.tmpFilePath = thumb.absolutePath
                addBtn?.type = "jpg"
            }

            // With eight photos plus the blank slot, filling it leaves nine items and no new slot
            // is added.
            if (itemCount < 9) {
                addData(PhotosUploadItem(null, null, null))
            }
            notifyDataSetChanged()
            listener?.onItemsChanged()
        }
    }

    /**
     * The limit of 10 minus itemCount is the number of photos still allowed: three photos plus the
     * blank slot give 4 items and a limit of 6, nine in total.
     */
    private fun launchPicker() {
        val launcher = ServiceLocator.get(MediaPublishView.MediaLauncher::class.java);
        val options = SelectConfig.Builder()
            .setCameraFirst(true)
            .setDirectReturn(false)
            .setShowDuration(true)
            .setMultiSelect(true)
            .setMaxCount(10 - itemCount)
            .build();

        val view = launcher.start(
            referer,
            options,
            null
        )

        ServiceLocator.get(FragmentNavigator::class.java)
            .open(
                activity,
                view.fragment,
                referer,
                FragmentNavigator.Options2().apply {
                    enterAnim = 1007
                    addToBackStack = true
                }
            )
    }

    fun hasPhotos(): Boolean {
        // More than one item means at least one photo, given a single blank slot or a full grid.
        return itemCount > 1
    }


    fun toJson(): String {
        // Skips items without filePath, including the blank slot.
        val items = data.filter { !it.filePath.isNullOrEmpty() }
        if (items.isEmpty()) return "[]"
        return GsonUtils.gson.toJson(items)
    }


    interface OnPhotoActionListener {
        fun onItemsChanged()
        fun onPhotoClicked(position: Int)
    }

}
