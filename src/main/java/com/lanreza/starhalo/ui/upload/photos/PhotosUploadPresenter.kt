/*
 * Starts a picture upload: prepareContent builds a ContentUpload of type "picture", stamped with
 * the current time in whole seconds as an Int, and hands it to the view.
 */
package com.lanreza.starhalo.ui.upload.photos

import com.lanreza.starhalo.db.ContentUpload
import com.lanreza.starhalo.ui.upload.UploadContract
import com.lanreza.starhalo.ui.upload.UploadPresenterImpl

class PhotosUploadPresenter(private val uploadEditView: UploadContract.UploadView) : UploadPresenterImpl(uploadEditView, null) {

    override fun prepareContent() {
        val item = ContentUpload();
        item.contentType = "picture"
        item.createTime = (System.currentTimeMillis() / 1000).toInt()
        uploadEditView.showUpload(item)
    }


}
