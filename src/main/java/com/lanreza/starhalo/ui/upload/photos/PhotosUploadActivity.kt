/*
 * Compresses the images it receives, shows them in a 3-column grid with a trailing empty add slot,
 * and pairs them with a title editor that shows a count against 500. initData must run before
 * initViews, because initViews reads imageList. Photos can be reordered by a long-press drag that
 * never moves the add slot. fillUpload writes the adapter's JSON and metadata into a
 * ContentUpload, and checkUploadDraft requires at least one photo. More photos arrive through
 * onActivityResult, and tapping a photo opens a preview built from every entry that has a path.
 */
package com.lanreza.starhalo.ui.upload.photos

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.ixnobex.feature.base.host.FragmentNavigator
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.comment.logic.loader.LocalMedia
import com.ixnobex.feature.picture.publish.ImagePublishView
import com.ixnobex.library.base.entity.Image
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.util.ToastUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.db.ContentUpload
import com.lanreza.starhalo.entity.PhotosUploadItem
import com.lanreza.starhalo.entity.TagChildEntity
import com.lanreza.starhalo.ui.base.BaseActivity
import com.lanreza.starhalo.ui.upload.BaseUploadActivity
import com.lanreza.starhalo.ui.upload.CheckResult
import com.lanreza.starhalo.ui.upload.UploadContract
import com.lanreza.starhalo.ui.upload.richtext.edit.RichEditText
import com.lanreza.starhalo.utils.AppUtils
import com.lanreza.starhalo.utils.ScreenUtil
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import android.widget.TextView
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban

class PhotosUploadActivity : BaseUploadActivity(), PhotosUploadItemAdapter.OnPhotoActionListener {
    private val tvToolbarTitle by lazy { findViewById<TextView>(R.id.tvToolbarTitle) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val titleEdit by lazy { findViewById<RichEditText>(R.id.titleEdit) }
    private val tvTitleNum by lazy { findViewById<TextView>(R.id.tvTitleNum) }


    /**
     * Both properties are assigned in initData; the `!!` on the "imageList" extra throws if the
     * launching intent lacks it.
     */
    lateinit var presenter: UploadContract.UploadPresenter
    lateinit var imageList: List<LocalMedia>
    override fun initData() {
        super.initData()
        imageList = intent.getParcelableArrayListExtra<LocalMedia>("imageList")!!
        presenter = PhotosUploadPresenter(this)
    }

    /**
     * Assigned in initViews; later methods dereference it with `!!` and rely on that order.
     */
    private var photosAdapter: PhotosUploadItemAdapter? = null

    override fun initViews() {
        super.initViews()
        // 4 dp is converted to pixels for the toolbar shadow.
        ViewCompat.setElevation(toolbar, ScreenUtil.dpToPx(this, 4f).toFloat())
        toolbar.setNavigationIcon(R.drawable.icon_nav_back_gray)
        toolbar.setBackgroundResource(R.color.white)
        tvToolbarTitle.visibility = View.VISIBLE
        tvToolbarTitle.text = resources.getString(R.string.add_detail)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        photosAdapter = PhotosUploadItemAdapter(this, referer)
        photosAdapter!!.bindToRecyclerView(recyclerView)
        titleEdit.addTextChangedListener(object : TextWatcher {
            // Only recolours and updates the counter, for example "12/500" in gray or "500/500" in
            // red, and does not limit input length; a null text shows "0/500".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.run {
                    if (s.length >= 500){
                        tvTitleNum.setTextColor(resources.getColor(R.color.text_color_red))
                    }else{
                        tvTitleNum.setTextColor(resources.getColor(R.color.text_color_gray_3))
                    }
                    tvTitleNum.text = "${s.length}/500"
                }?: kotlin.run {
                    tvTitleNum.setTextColor(resources.getColor(R.color.text_color_gray_3))
                    tvTitleNum.text = "0/500"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        if (imageList.isNotEmpty()){
            for (media in imageList) {
                var mediaPath = media.path
                // Starts with all fields null and is added only if compression yields a file.
                var photosUploadItem = PhotosUploadItem(null, null, null)
                // Compress the picture into the cache dir, skipping empty paths
                val tmpPhoto: File? = try {
                    // Luban writes the result into the app cache dir, ignoreBy(200) sets its size
                    // threshold in KB, and NotEmptyPathPredicate excludes empty paths.
                    Luban.with(this).setTargetDir(AppUtils.getAppCacheDir().absolutePath)
                        .ignoreBy(200)
                        .filter(NotEmptyPathPredicate).get(mediaPath)
                } catch (e: Exception) {
                    // Only out-of-space failures show a toast; any other failure just leaves
                    // tmpPhoto null, so that image is skipped without notice.
                    if (e.message?.contains("No space left on device") == true) {
                        ToastUtils.showLongAsync("Not enough storage space")
                    }
                    null
                }
                if (tmpPhoto != null) {
                    // The match ignores case, so "a.GIF" counts. A GIF keeps its original path in
                    // filePath with the compressed copy in tmpFilePath; any other file uses the
                    // compressed copy for both and is typed "jpg".
                    if (mediaPath.lowercase(Locale.getDefault()).endsWith(".gif")){
                        photosUploadItem.filePath = mediaPath
                        photosUploadItem.tmpFilePath = tmpPhoto.absolutePath
                        photosUploadItem.type = "gif"
                    }else{
                        photosUploadItem.filePath = tmpPhoto.absolutePath
                        photosUploadItem.tmpFilePath = tmpPhoto.absolutePath
                        photosUploadItem.type = "jpg"
                    }
                    photosAdapter!!.addData(photosUploadItem)
                }
            }
        }

        // Empty item that lets the user add more photos
        if (!imageList.isNotEmpty() || imageList.size < 9) {
            // Adds the add slot when fewer than 9 images were passed in, for example 3 images give
            // 3 items plus the slot and 9 give none. The count is taken from the input list, not
            // from the items that compressed.
            photosAdapter!!.addData(PhotosUploadItem(null, null, null))
        }
        photosAdapter!!.setListener(this)
        val itemTouchHelper =  ItemTouchHelper(object: ItemTouchHelper.Callback(){
            override fun getMovementFlags(recyclerView: RecyclerView,
                                          viewHolder: RecyclerView.ViewHolder): Int {
               // Entries with an empty filePath, such as the add slot, cannot be dragged; other
               // entries move in any of the four directions, and swiping is off.
               if (photosAdapter?.getItem(viewHolder.adapterPosition)?.filePath.isNullOrEmpty()){
                   return ItemTouchHelper.Callback.makeMovementFlags(0, 0)
               }else{
                   return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
               }
            }
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Refusing a drop onto an entry without a path keeps the add slot from being
                // displaced.
                return if (photosAdapter?.getItem(target.adapterPosition)?.filePath.isNullOrEmpty()){
                    false
                }else{
                    val fromPosition = viewHolder.adapterPosition //得到拖动ViewHolder的position
                    val toPosition = target.adapterPosition //得到目标ViewHolder的position
                    // Shifts the item by adjacent swaps so the rest keep their order; moving from
                    // 0 to 2 swaps (0,1) and then (1,2), and the items that were at 1 and 2 each
                    // move back one place.
                    if (fromPosition < toPosition) {
                        for (i in fromPosition until toPosition) {
                            Collections.swap(photosAdapter!!.data, i, i + 1)
                        }
                    } else {
                        for (i in fromPosition downTo toPosition + 1) {
                            Collections.swap(photosAdapter!!.data, i, i - 1)
                        }
                    }
                    true
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            override fun onMoved(recyclerView: RecyclerView,
                                 viewHolder: RecyclerView.ViewHolder, fromPos: Int, target: RecyclerView.ViewHolder,
                                 toPos: Int, x: Int, y: Int) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
                // The data was already reordered in onMove, so only the view is notified here.
                photosAdapter!!.notifyItemMoved(viewHolder.adapterPosition,target.adapterPosition)
            }

            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return false
            }
        })
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun getTagEditor(): RichEditText = titleEdit

    override fun getUploadPresenter(): UploadContract.UploadPresenter = presenter

    override fun fillUpload(upload: ContentUpload?) {
        if (upload == null) {
            return
        }
        // createTime is stored in whole seconds, truncated to Int.
        upload.photosOpt = photosAdapter!!.toJson()
        upload.createTime = (System.currentTimeMillis() / 1000L).toInt()
        upload.contentType = "picture"
        // When the list holds exactly two entries, for example one photo followed by the add slot,
        // the size and dimensions of entry 0 are recorded; the `!!` throws if that entry has no
        // path.
        if (photosAdapter!!.data.size == 2) {
            val filePath: String = photosAdapter!!.data.get(0).filePath!!
            fillFileInfo(filePath, upload)
        }
    }

    /**
     * inJustDecodeBounds reads only the image header into outWidth and outHeight without
     * allocating pixels; for a missing file, length() gives 0, and for an undecodable one the
     * dimensions stay -1.
     */
    private fun fillFileInfo(localPath: String, upload: ContentUpload) {
        val file = File(localPath)
        val size = file.length()
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(localPath, options)
        val width = options.outWidth
        val height = options.outHeight
        upload.file_size = size
        upload.width = width
        upload.height = height
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles result code 1007; each returned media path that is not empty is passed to the
        // adapter, and empty ones are skipped.
        if (requestCode == 1007 && resultCode == RESULT_OK) {
            if (data != null) {
                val mediaFiles = data.getParcelableArrayListExtra<LocalMedia>("extra_result_media_list")
                if (mediaFiles != null) {
                    if (mediaFiles.size > 0) {
                        for (mediaFile in mediaFiles) {
                            val mPath = mediaFile.path
                            if (FormatUtils.isEmpty(mPath)) {
                                continue
                            }
                            photosAdapter!!.onImageSelected(mPath)
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the adapter when its items change, so the submit button state stays in step with
     * the photos.
     */
    override fun onItemsChanged() {
        updateSubmitButton()
    }

    override fun onPhotoClicked(position: Int) {
        if (photosAdapter!!.data.isEmpty()) {
            return
        }

        val launcher = ServiceLocator.get(ImagePublishView.Launcher::class.java)
        val params = ArrayList<Image>()
        val photos: List<PhotosUploadItem> = photosAdapter!!.data
        // Entries without a path, such as the add slot, are left out of the preview list; the
        // tapped adapter position is passed to the launcher unchanged.
        for (i in photos.indices) {
            val photo = photos[i]
            if (photo.filePath.isNullOrEmpty()) {
                continue
            }

            val image = Image()
            image.img_big = photo.filePath
            image.ptype = photo.type
            params.add(image)
        }

        val publishView = launcher.start(params, true, position, referer)
        val options = FragmentNavigator.Options2()
        // The preview fragment replaces the current one instead of being stacked on it.
        options.replace = true

        ServiceLocator.get(FragmentNavigator::class.java)
            .open(this, publishView.fragment, "", options)
    }

    override fun checkUploadDraft(): CheckResult {
        // Drafts are accepted only when the adapter reports photos; otherwise the empty-photos
        // message becomes the failure reason.
        return if (photosAdapter!!.hasPhotos()) CheckResult(true, "") else CheckResult(false, getString(R.string.empty_photos_tips))
    }

    override fun getUploadType(): String = "picture"
    override fun getLayoutId(): Int = R.layout.activity_upload_photos

    /**
     * Used as Luban's filter, so compression runs only for paths that are neither null nor empty.
     */
    private object NotEmptyPathPredicate : CompressionPredicate {
        override fun apply(path: String?): Boolean {
            return !TextUtils.isEmpty(path)
        }
    }

    companion object {
        /**
         * Copies the images into an ArrayList because putParcelableArrayListExtra accepts only
         * that type; the referer and tag are attached through the base-class helpers.
         */
        fun start(context: Context, referer: String, tagEntity: TagChildEntity?, images: List<LocalMedia>) {
            val intent = Intent(context, PhotosUploadActivity::class.java)
            BaseActivity.setPrePageReferer(intent, referer)
            BaseUploadActivity.putTagExtra(intent, tagEntity)
            val list = ArrayList<LocalMedia>()
            for (media in images) {
                list.add(media)
            }
            intent.putParcelableArrayListExtra("imageList", list)
            context.startActivity(intent)
        }
    }
}
