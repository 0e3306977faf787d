/*
 * Poll upload presenter: prepareContent builds a fresh ContentUpload and passes it to the view's
 * showUpload. The record carries content type "poll" and a creation time in whole epoch seconds.
 */
package com.lanreza.starhalo.ui.upload.poll

import com.lanreza.starhalo.db.ContentUpload
import com.lanreza.starhalo.ui.upload.UploadContract
import com.lanreza.starhalo.ui.upload.UploadPresenterImpl

class PollUploadPresenter(private val uploadEditView: UploadContract.UploadView) : UploadPresenterImpl(uploadEditView, null) {

    override fun prepareContent() {

        val uploadContent = createPollUpload()
        uploadEditView.showUpload(uploadContent)
    }

    private fun createPollUpload(): ContentUpload {
        val contentUpload = ContentUpload()
        // Milliseconds divided by 1000, then narrowed to Int.
        contentUpload.createTime = (System.currentTimeMillis() / 1000).toInt()
        contentUpload.contentType = "poll"
        return contentUpload
    }
}
