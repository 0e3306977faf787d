/*
 * Previews one image full screen and lets the user send it to a chat. Arguments from newInstance
 * supply the Image and chat id, and onViewCreated loads the small img as a Glide thumbnail under
 * the full img_big request into a PhotoView. A progress bar is shown for non-P_TYPE_PIC images and
 * hidden when the main request succeeds or fails. Pressing send posts the small image reference on
 * LiveEventBus and leaves the page, while back only leaves it. If no image argument is present,
 * the method returns before any views are wired.
 */
package com.ixnobex.feature.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.widget.ContentLoadingProgressBar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixnobex.feature.base.publish.ui.BaseFragment
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.ui.event.ImageSelectEvent
import com.ixnobex.library.base.entity.Image
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.widget.photoview.PhotoView

class ImageSendFragment : BaseFragment(), View.OnClickListener {
    private var image: Image? = null
    private var photoView: PhotoView? = null
    /**
     * Starts as an empty string but is overwritten from the arguments and may become null if the
     * key is absent.
     */
    private var chatId: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_send, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        image = arguments?.getParcelable(param_image)
        chatId = arguments?.getString(param_chat_id)
        // This returns before initViews runs, so photoView stays null and neither button gets a
        // click listener.
        if (image == null) return
        initViews(view)
        val options = RequestOptions().placeholder(R.drawable.comment_shape_image_loading)
            .error(R.drawable.comment_img_fail)

        // This lower-resolution request for img is only used as the thumbnail of the main request
        // below.
        val builder = Glide.with(this).load(image!!.img)
        val progressBar = view.findViewById<ContentLoadingProgressBar>(R.id.progress)
        // Example: any ptype other than P_TYPE_PIC shows the bar, which stays visible until the
        // listener hides it.
        if (Image.P_TYPE_PIC != image!!.ptype) {
            progressBar.visibility = View.VISIBLE
        }
        // The thumbnail is displayed until img_big arrives; the placeholder and error drawables
        // and the listener belong to this main request only.
        val requestBuilder = Glide.with(this).load(image!!.img_big).apply(options).thumbnail(builder)
            .listener(ProgressHideListener(progressBar))
        requestBuilder.into(photoView!!)
    }

    /**
     * Both callbacks return false, so Glide still sets the loaded image or error drawable on the
     * target; the bar is hidden on either outcome.
     */
    private class ProgressHideListener(private val bar: ContentLoadingProgressBar) : RequestListener<Drawable?> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
            bar.visibility = View.GONE
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            bar.visibility = View.GONE
            return false
        }
    }

    private fun initViews(view: View) {
        photoView = view.findViewById(R.id.photoView)
        val back = view.findViewById<View>(R.id.back)
        back.setOnClickListener(this)

        val send = requireView().findViewById<ImageView>(R.id.send)
        send.setOnClickListener(this)
    }

    /**
     * Send acts only with a non-empty chatId and a non-null img; otherwise the click does nothing
     * and the page stays open.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.send) {
            if(!chatId.isNullOrEmpty()) {
                val img = image?.img
                if (img != null) {
                    // The posted event carries img, the small image reference, not img_big.
                    LiveEventBus.get().with("PHOTO_SELECT_KEY").postValue(ImageSelectEvent(img))
                    activity?.onBackPressed()
                }
            }
        } else if (v.id == R.id.back) {
            activity?.onBackPressed()
        }
    }

    override fun getPageTag(): String? {
        return "s_img"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val param_image = "image"
        const val param_chat_id = "chatId"
        /**
         * prePageReferer is stored in the same bundle through BaseFragment before the image and
         * chat id are added under the keys above.
         */
        fun newInstance(image: Image, chatId: String, prePageReferer: String): ImageSendFragment {
            val args = Bundle()
            BaseFragment.setPrePageReferer(args, prePageReferer)
            args.putParcelable(param_image, image)
            args.putString(param_chat_id, chatId)
            val fragment = ImageSendFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
