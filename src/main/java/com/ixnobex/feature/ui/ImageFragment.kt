/*
 * Shows a full-screen preview of one image before it is sent into a chat. newInstance packs the
 * Image and chat id into arguments, and onViewCreated reads them back. The large image loads into
 * a PhotoView, with the small image as a Glide thumbnail, and a progress bar is hidden by the load
 * listener on success or failure. Send posts a PhotoSelectEvent on the LiveEventBus channel
 * "PHOTO_SELECT_KEY" and then goes back; Back only goes back.
 */
package com.ixnobex.feature.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.ContentLoadingProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.ui.event.PhotoSelectEvent
import com.ixnobex.library.base.entity.Image
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.widget.photoview.PhotoView

class ImageFragment : PageTrackFragment(), View.OnClickListener {
    private var photoView: PhotoView? = null
    private var image: Image? = null
    /**
     * The initial empty string is replaced in onViewCreated and may become null there.
     */
    private var chatId: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_send, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        image = arguments?.getParcelable(KEY_IMAGE)
        chatId = arguments?.getString(KEY_CHAT_ID)

        // Without an image, initViews never runs: neither button gets a click listener and nothing
        // is loaded.
        if (image == null) {
            return
        }

        initViews(view)

        val options = RequestOptions()
                .placeholder(R.drawable.comment_shape_image_loading)
                .error(R.drawable.comment_img_fail)

        // The small img request is shown as the thumbnail while img_big loads.
        val thumbnail = Glide.with(this).load(image!!.img)

        val progress = view.findViewById<ContentLoadingProgressBar>(R.id.progress)

        // For P_TYPE_PIC the bar keeps whatever visibility the layout gives it.
        if (Image.P_TYPE_PIC != image!!.ptype) {
            progress.visibility = View.VISIBLE
        }

        Glide.with(this)
                .load(image!!.img_big)
                .apply(options)
                .thumbnail(thumbnail)
                .listener(ImageLoadListener(progress))
                .into(photoView!!)
    }


    private fun initViews(view: View) {
        photoView = view.findViewById(R.id.photoView)
        view.findViewById<View>(R.id.back).setOnClickListener(this)
        // The view already exists here, so requireView returns the same view that was passed in.
        requireView().findViewById<ImageView>(R.id.send).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.send) {
            // Without a non-empty chat id and a non-null img, a tap on Send is ignored and the
            // screen stays open.
            if (!chatId.isNullOrEmpty() && image != null && image!!.img != null) {
                // The event carries the small img URL, not img_big.
                LiveEventBus.get().with("PHOTO_SELECT_KEY")
                    .postValue(PhotoSelectEvent(image!!.img!!))
                activity?.onBackPressed()
            }
        } else if (v.id == R.id.back) {
            activity?.onBackPressed()
        }
    }

    companion object FACTORY {

        private const val KEY_IMAGE = "image"
        private const val KEY_CHAT_ID = "chatId"

        /**
         * Writes exactly the two keys that onViewCreated reads, plus the referer.
         */
        fun newInstance(image: Image, chatId: String, prePageReferer: String): ImageFragment {

            val args = Bundle()
            PageTrackFragment.setPrePageReferer(args, prePageReferer)
            args.putParcelable(KEY_IMAGE, image)
            args.putString(KEY_CHAT_ID, chatId)

            val fragment = ImageFragment()
            fragment.arguments = args

            return fragment
        }
    }

    internal class ImageLoadListener(private val bar: ContentLoadingProgressBar) : RequestListener<Drawable> {

        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            // Returning false lets Glide continue as usual, so the error drawable is still shown.
            bar?.run { visibility = View.GONE }
            return false
        }

        /**
         * Hides the bar; it returns false, so Glide still sets the drawable on the PhotoView.
         */
        private fun hideProgressBar(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            bar?.run { visibility = View.GONE }
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            return hideProgressBar(resource, model, target, dataSource, isFirstResource)
        }
    }

    override fun getReferrerSuffix(): String {
        // The suffix this page adds to referrer tracking.
        return "s_img"
    }
}
