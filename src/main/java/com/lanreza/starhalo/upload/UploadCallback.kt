package com.lanreza.starhalo.upload

import com.lanreza.starhalo.entity.PostEntity

/**
 * Receives upload events: integer progress and status; onFailed gets the item id the server gave
 * the new post (UploadTask.notifyItemId).
 */
interface UploadCallback {
    fun onProgress(progress: Int)
    fun onStatusChanged(status: Int)
    fun onFailed(reason: String)
    fun onPostSuccess(post: PostEntity)
}
