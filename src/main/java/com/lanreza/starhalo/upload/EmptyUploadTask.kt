/*
 * Finishes an upload that has no media: marks it uploading, then calls notifyUpload with empty
 * strings after 500 ms.
 */
package com.lanreza.starhalo.upload

import com.ixnobex.library.base.util.ExecutorHolder
import com.lanreza.starhalo.db.ContentUpload

class EmptyUploadTask(contentUpload: ContentUpload) : UploadTask(contentUpload) {
    override fun start() {
        ExecutorHolder.executeDelayed(Runnable {
            notifyUpload("", "", "", "")
        }, 500)
        markUploading()
    }

}
