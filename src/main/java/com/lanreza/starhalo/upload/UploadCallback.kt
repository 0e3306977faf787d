package com.lanreza.starhalo.upload

import com.lanreza.starhalo.entity.PostEntity

/**
 * Receives upload events: integer progress and status; onItemCreated gets the item id the server
 * gave the new post (UploadTask.notifyItemId).
 */
interface UploadCallback {
    fun onProgress(progress: Int)
    fun onStatusChanged(status: Int)
    fun onItemCreated(itemId: String)
    fun onPostSuccess(post: PostEntity)
}
