/*
 * Shows an image post's first attachment as a grid through PhotosItemAdapter, with a view count,
 * and opens an image viewer when a cell is tapped. The init block calls bindView, so the lateinit
 * views and adapter exist before any bindData call. bindData then stores the post that onItemClick
 * reads later. A tap turns the attachment's source list into Image objects, starts an
 * ImagePublishView at the tapped position through ServiceLocator, and opens its fragment through
 * FragmentNavigator.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixnobex.feature.base.host.FragmentNavigator
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.picture.publish.ImagePublishView
import com.ixnobex.library.base.entity.Image
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.login.R
import com.lanreza.starhalo.entity.AttachmentEntity
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener

class PhotosAttachView(
    context: Context,
    parentView: ViewGroup,
    statKeyProvider: StatKeyProvider,
    postCallbacks: PostActionListener?
) : BaseAttachViewHolder(context, parentView, statKeyProvider, postCallbacks),
    BaseQuickAdapter.OnItemClickListener {
    lateinit var recyclerView: RecyclerView
    lateinit var tvViewCount: TextView
    lateinit var adapter: PhotosItemAdapter

    override fun getLayoutResId(): Int = com.lanreza.starhalo.R.layout.view_post_photos_attach

    // 先默认第一个图片
    private var postEntity: PostEntity? = null
    private var listener: AttachCallback? = null

    interface AttachCallback {
    }

    fun setListener(listener: PhotosAttachView.AttachCallback?) {
        this.listener = listener
    }

    init {
        bindView(rootView)
    }

    fun bindView(v: View) {
        recyclerView = v.findViewById(R.id.recyclerView)
        tvViewCount = v.findViewById(com.lanreza.starhalo.R.id.viewCount)

        // The referer is read once here, so the adapter keeps the value statKeyProvider gives at
        // construction time.
        val s: String = statKeyProvider.getReferer()
        adapter = PhotosItemAdapter(s)
        adapter.bindToRecyclerView(recyclerView)

        adapter.setOnItemClickListener(this)
    }

    fun bindData(post: PostEntity?) {
        postEntity = post
        val attachmentEntity: AttachmentEntity? = post?.attachments?.getOrNull(0)
        // A null post, or a post without attachments, hides the whole holder instead of showing an
        // empty grid.
        if (attachmentEntity == null) {
            rootView.visibility = View.GONE
            return
        }
        rootView.visibility = View.VISIBLE
        adapter.setAttachment(attachmentEntity)

        // post!! cannot fail here, because a null post leaves attachmentEntity null and returns
        // above.
        tvViewCount.text = FormatUtils.formatCount(post!!.getView().toLong()) + " views"
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (postEntity == null || postEntity!!.attachments[0].src == null) {
            return
        }
        val launcher: ImagePublishView.Launcher = ServiceLocator.get(ImagePublishView.Launcher::class.java)
        // 构建 images
        val images: MutableList<Image> = java.util.ArrayList()
        val entity: AttachmentEntity.SrcEntity = postEntity!!.attachments[0].src
        // GIF entries use the gif field as the large image and are tagged "gif". Every other ctype
        // uses img_big and is tagged "jpg", so the list keeps one Image per source entry, in
        // order.
        for (i in entity.attachments) {
            if (i!!.ctype == "gif") {
                val image = Image()
                image.img = i.img
                image.img_big = i.gif
                image.ptype = "gif"
                images.add(image)
            } else {
                val image = Image()
                image.img = i.img
                image.img_big = i.img_big
                image.ptype = "jpg"
                images.add(image)
            }
        }
        // The tapped adapter position is passed as the starting index into images.
        val publishView: ImagePublishView = launcher.start(
            images,
            false,
            position,
            statKeyProvider.getReferer()
        )

        val options = FragmentNavigator.Options2()
        options.replace = true
        // The viewer fragment is opened with replace set, through the navigator looked up in
        // ServiceLocator.
        val navigator = ServiceLocator.get(FragmentNavigator::class.java)
        navigator.open(
            context, publishView.getFragment(), "",
            options
        )
        postCallbacks?.onPlayStateChanged(false)
    }
}
