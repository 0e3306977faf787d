/*
 * Starts a file download through the system DownloadManager into the public Downloads folder.
 * requestDownload asks for storage read and write permissions first and calls enqueueDownload only
 * once they are granted; a denial does nothing. enqueueDownload builds the file name from the URL,
 * sets the title, description, completion notification and MIME type, then hands the request to
 * the download service and returns its id.
 */
package com.lanreza.starhalo.helper

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import com.ixnobex.library.base.util.FileDeleteUtils
import com.ixnobex.library.base.util.PermissionUtils
import java.util.UUID

object FileDownloader {

    @JvmStatic
    fun requestDownload(activity: Context, url: String) {
        PermissionUtils.requestPermissionsWithCallback(
                activity,
                0,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                object : PermissionUtils.PermissionCallback {

                    override fun onGranted() {
                        enqueueDownload(activity, url)
                    }

                    override fun onDenied(permissions: Array<out String>?, isDeniedForever: Boolean) {
                    }
                }
        )

    }


    @JvmStatic
    fun enqueueDownload(context: Context, url: String?): Long {
        // Returns -1 for a null URL, the same value used below when no download service is
        // available, so callers see one failure id.
        if (url == null) return -1
        val extension = FileDeleteUtils.getFileExtension(url)
        var name = FileDeleteUtils.getFileName(url)
        // A missing or empty name is replaced by a random UUID, so the saved file still gets a
        // unique base name before the extension is appended.
        if (name.isNullOrEmpty()) {
            name = UUID.randomUUID().toString()
        }
        val fileName = "${name}.$extension"
        val request = DownloadManager.Request(Uri.parse(url))
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI
        )
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        request.setTitle(fileName)
        request.setDescription(url)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The MIME type comes from the URL's own extension. Any lookup exception is swallowed, and
        // the request is then sent without a MIME type.
        var mimeType: String? = null
        try {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(url))
        } catch (e: Exception) {
            // ignore
        }
        if (mimeType != null) request.setMimeType(mimeType)
        // The cast is nullable, so a missing service yields -1 instead of a crash.
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        return downloadManager?.enqueue(request) ?: -1
    }
}
