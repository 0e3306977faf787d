/*
 * Hosts a media picker configured for multi-selection of up to 9 items, with the camera first and
 * no preview, and hands the chosen list to PhotosUploadActivity. The picker fragment comes from a
 * launcher obtained through ServiceLocator and is passed to setPendingFragment before
 * super.onCreate runs. A selection can arrive through the picker callback or as a
 * SelectedPictureEvent, and both paths go to openUpload. The activity closes when a start-upload
 * signal arrives on the LiveEventBus key "StartUploadEvent" or as a StartUploadEvent on the
 * greenrobot bus.
 */
package com.lanreza.starhalo.ui.upload.photos

import android.os.Bundle
import androidx.lifecycle.Observer
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.picture.event.SelectedPictureEvent
import com.ixnobex.feature.comment.logic.loader.LocalMedia
import com.ixnobex.feature.picture.publish.MediaPublishView
import com.ixnobex.feature.picture.publish.SelectConfig
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.lanreza.starhalo.entity.TagChildEntity
import com.lanreza.starhalo.event.StartUploadEvent
import com.lanreza.starhalo.ui.base.FragmentContainerActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhotosSelectedImagesActivity : FragmentContainerActivity() {

    /**
     * Read from the "tag" extra and passed unchanged to the upload screen; it may be null.
     */
    private var tagEntity: TagChildEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val pageReferer = intent.getStringExtra("pageRefer")
        tagEntity = intent.getParcelableExtra("tag")
        val launcher = ServiceLocator.get(MediaPublishView.MediaLauncher::class.java)
        val builder = SelectConfig.Builder()
        builder.setCameraFirst(true)
            .setDirectReturn(false)
            .setShowDuration(true)
            .setMultiSelect(true)
            .setMaxCount(9)
            .setShowPreview(false)
        // selectListener is declared further down, but property initializers run at construction,
        // before onCreate, so the callback is already set here.
        val fragment = launcher.start(pageReferer, builder.build(), selectListener).fragment
        FragmentContainerActivity.setPendingFragment(fragment)
        super.onCreate(savedInstanceState)
        // The observer is bound to this activity's lifecycle, and any value posted under this key
        // closes the picker.
        LiveEventBus.get().with("StartUploadEvent").observe(this, object :
            Observer<Any?> {
            override fun onChanged(o: Any?) {
                finish()
            }
        })
    }

    private fun openUpload(images: List<LocalMedia>) {
        PhotosUploadActivity.start(
            this,
            referer,
            tagEntity,
            images
        )
    }

    private val selectListener: MediaPublishView.SelectCallback =
        object : MediaPublishView.SelectCallback {
            // Single-item selections are ignored, so only the list callback opens the upload
            // screen.
            override fun onSelected(media: LocalMedia) {}
            override fun onSelected(medias: List<LocalMedia>) {
                openUpload(medias)
            }
        }

    /**
     * Runs on the main thread and closes this picker once an upload has started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: StartUploadEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SelectedPictureEvent) {
        openUpload(event.medias)
    }

}
