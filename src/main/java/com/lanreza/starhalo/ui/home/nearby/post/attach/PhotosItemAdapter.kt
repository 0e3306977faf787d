/*
 * Shows the photos of a post's source in a three-column grid, one image per cell and a label on
 * GIFs. setAttachment takes the item list from the attachment's source and must be called after
 * the adapter is attached to a RecyclerView.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.AttachmentEntity
import com.lanreza.starhalo.utils.AppUtils

class PhotosItemAdapter(private val referer: String) : BaseQuickAdapter<AttachmentEntity, BaseViewHolder>(R.layout.post_item_photos_layout) {
    private lateinit var attachment: AttachmentEntity

    override fun convert(helper: BaseViewHolder?, o: AttachmentEntity?) {
        bindPhoto(helper, o)
    }

    protected fun bindPhoto(helper: BaseViewHolder?, item: AttachmentEntity?) {
        if (helper == null || item == null) {
            return
        }
        val iv = helper.getView(R.id.imageView) as ImageView
        // Cells show a light background color until the image loads.
        ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(mContext, iv, item.img, AppUtils.getLightThumbBgColor(0))

        // The label is shown only when ctype is exactly "gif". A null ctype hides it.
        if ("gif".equals(item.ctype)) {
            helper.setVisible(R.id.tvGifLabel, true)
        } else {
            helper.setVisible(R.id.tvGifLabel, false)
        }
    }

    fun setAttachment(attachment: AttachmentEntity) {
        this.attachment = attachment
        // When the source has no attachments, the adapter's data is cleared and the layout
        // manager is kept. Reads recyclerView, so that must already be set.
        if (attachment.getSrc() != null && attachment.getSrc().getAttachments() != null && !attachment.getSrc().getAttachments().isEmpty()) {
            // A new three-column manager is created and installed on every call that has photos.
            val lm = GridLayoutManager(recyclerView.getContext(), 3)
            recyclerView.setLayoutManager(lm)
            // The cells are the source's nested attachments, not the attachment passed in.
            this.setNewData(attachment.getSrc().getAttachments())
            notifyDataSetChanged()
        } else {
            this.setNewData(ArrayList<AttachmentEntity>())
        }
    }

}
