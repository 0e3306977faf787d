/*
 * Turns a JSON share request from web content into an Android share action. share parses the
 * request into JsShareData and uses the first non-empty source it finds. The sources are a remote
 * file URL that is downloaded once storage permissions are granted, a base64 data URL that is
 * decoded to a file, or plain text. File work runs on ExecutorHolder's background executor.
 * Results return to the main thread before the share sheet opens and ShareCallback hears the
 * outcome. Saved files go to the PictureStorage directory, are passed to the media scanner and are
 * shared through the Uri built by getFileUri.
 */
package com.lanreza.starhalo.jsbridge

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import androidx.core.content.FileProvider
import com.download.library.DownloadImpl
import com.ixnobex.library.base.util.ExecutorHolder
import com.ixnobex.library.base.util.FileDeleteUtils
import com.ixnobex.library.base.util.GsonUtils
import com.ixnobex.library.base.util.PermissionUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.JsShareData
import com.lanreza.starhalo.share.Share2
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.picture.storage.PictureStorage
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class ShareHelper(private val activity: Activity) {

    private val extra = ""

    fun getActivity(): Activity {
        return activity
    }

    fun shareUrl(url: String) {
        shareText(url)
    }

    /**
     * With shouldShare false the file is still downloaded or decoded and success is still
     * reported; only the share sheet is skipped. Sources are tried in the order file URL, base64,
     * text. Each file branch returns once its permission request starts, so later fields are
     * ignored. If all three are null or empty the method ends without calling the callback.
     */
    fun share(shareDataString: String, shouldShare: Boolean, callback: ShareCallback?) {
        // A parse exception and a null result are both treated as failure. An empty input string
        // reports "share data empty" and anything else reports "parse object error".
        val shareData = try {
            GsonUtils.fromJson(shareDataString, JsShareData::class.java)
        } catch (e: Exception) {
            null
        } ?: run {
            callback?.onShareResult(false, if (shareDataString.isEmpty()) "share data empty" else "parse object error")
            return
        }

        // 文件下载分享
        shareData.fileUrl?.takeIf { it.isNotEmpty() }?.let { fileUrl ->
            PermissionUtils.requestPermissionsWithCallback(
                activity,
                0,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        // The download call blocks until the file is fetched, so it runs off the
                        // main thread.
                        ExecutorHolder.BackgroundExecutor.runInBackground(object : Runnable {
                            override fun run() {
                                // A null from get() counts as a failed download. The target path
                                // comes from createDownloadFile.
                                val file = DownloadImpl.getInstance().with(activity).url(fileUrl).target(createDownloadFile(fileUrl)).get()
                                if (file == null) {
                                    ExecutorHolder.BackgroundExecutor.runOnMainThread(object : Runnable {
                                        override fun run() {
                                            callback?.onShareResult(false, "download file fail")
                                        }
                                    })
                                    return
                                }

                                notifyMediaScanner(file)
                                val filePath = file.absolutePath
                                // The MIME type is chosen from the saved path: image types are
                                // checked first, other media is sent as video, and anything else
                                // gets the generic file type.
                                val type = when {
                                    FileDeleteUtils.isImageFile(filePath) -> Share2.ShareBuilder.MIME_TYPE_ALL_IMAGE
                                    FileDeleteUtils.isMediaFile(filePath) -> Share2.ShareBuilder.MIME_TYPE_ALL_VIDEO
                                    else -> Share2.ShareBuilder.MIME_TYPE_ALL_FILE
                                }
                                // The share sheet and the callback both run on the main thread.
                                ExecutorHolder.BackgroundExecutor.runOnMainThread(object : Runnable {
                                    override fun run() {
                                        if (shouldShare) shareFileWithType(file, type, shareData.text)
                                        callback?.onShareResult(true, null)
                                    }
                                })
                            }
                        })
                    }
                    // Any denied permission fails the whole request, and nothing is downloaded.
                    override fun onDenied(deniedPermissions: Array<String>?, shouldShowRequestPermissionRationale: Boolean) {
                        callback?.onShareResult(false, "Permission denied")
                    }
                }
            )
            return
        }

        // Base64 图片分享
        shareData.fileBase64?.takeIf { it.isNotEmpty() }?.let { fileBase64 ->
            PermissionUtils.requestPermissionsWithCallback(
                activity,
                0,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        ExecutorHolder.BackgroundExecutor.runInBackground(object : Runnable {
                            override fun run() {
                                val file = writeBase64Image(fileBase64)
                                // Failure covers both a null from writeBase64Image and a file that
                                // was never created.
                                if (file == null || !file.exists()) {
                                    ExecutorHolder.BackgroundExecutor.runOnMainThread(object : Runnable {
                                        override fun run() {
                                            callback?.onShareResult(false, "base64 data error or save error")
                                        }
                                    })
                                    return
                                }

                                ExecutorHolder.BackgroundExecutor.runOnMainThread(object : Runnable {
                                    override fun run() {
                                        if (shouldShare) {
                                            // This branch uses literal MIME strings and has no
                                            // video case, unlike the URL branch.
                                            val type = if (FileDeleteUtils.isImageFile(file.absolutePath)) "image/*" else "*/*"
                                            shareFileWithType(file, type, shareData.text)
                                        }
                                        callback?.onShareResult(true, null)
                                    }
                                })
                            }
                        })
                    }
                    override fun onDenied(deniedPermissions: Array<String>?, shouldShowRequestPermissionRationale: Boolean) {
                        callback?.onShareResult(false, "Permission denied")
                    }
                }
            )
            return
        }

        // 文本分享
        shareData.text?.takeIf { it.isNotEmpty() }?.let { text ->
            if (shouldShare) shareText(text)
            callback?.onShareResult(true, null)
        }
    }

    private fun writeBase64Image(base64Data: String): File? {
        // A data URL such as data:image/png;base64,AAAA splits into the header data:image/png; and
        // the payload AAAA. Input that does not split into exactly two parts returns null.
        val strings = base64Data.split("base64,")
        if (strings.size == 2) {
            // Only JPEG, GIF and PNG headers get an extension, matched ignoring case. Any other
            // header gives a file with no extension.
            val extType = when {
                "data:image/jpeg;".equals(strings[0], true) -> ".jpg"
                "data:image/gif;".equals(strings[0], true) -> ".gif"
                "data:image/png;".equals(strings[0], true) -> ".png"
                else -> ""
            }
            val file = createMediaFile(extType)

            // Decoding happens before the output file is opened, so invalid base64 returns null
            // without creating a file. A write error also returns null.
            try {
                val decode = Base64.decode(strings[1], Base64.DEFAULT)
                FileOutputStream(file).apply {
                    write(decode)
                    close()
                }
            } catch (e: Throwable) {
                return null
            }
            // The file is scanned only after a successful write.
            notifyMediaScanner(file)
            return file
        }
        return null
    }

    private fun shareText(text: String?) {
        Share2.ShareBuilder(activity)
            .setTitle(activity.getString(R.string.app_name))
            .setContentType("text/plain")
            .setText(text)
            .build()
            .share()
    }

    private fun shareFileWithType(file: File, type: String, text: String?) {
        Share2.ShareBuilder(activity)
            .setTitle(activity.getString(R.string.app_name))
            .setContentType(type)
            .setText(text)
            .setUri(getFileUri(file, activity))
            .build()
            .share()
    }

    private fun getFileUri(file: File, context: Context): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, "${context.packageName}.swof_provider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    private fun createDownloadFile(url: String): File {
        // The random UUID keeps each download name unique. The UUID plus the suffix is 43
        // characters, so a URL file name over 21 characters pushes the total past 64. For example,
        // a 30-character name gives 73 characters, and the cut keeps the last 64: it drops the
        // first 9 UUID characters but keeps the extension.
        var fileName = UUID.randomUUID().toString() + "_welike" + FileDeleteUtils.getFileName(url)
        if (!TextUtils.isEmpty(fileName) && fileName.length > 64) {
            fileName = fileName.substring(fileName.length - 64, fileName.length)
        }
        // Quotes and path separators are stripped after the cut, so the final name can be shorter
        // than 64 and cannot point into a subdirectory.
        if (fileName.contains("\"")) {
            fileName = fileName.replace("\"", "")
        }
        if (fileName.contains(File.separator)) {
            fileName = fileName.replace(File.separator, "")
        }
        val mediaDir = ServiceLocator.get(PictureStorage::class.java).storageDir
        val downloadFilePath = StringBuilder().apply {
            append(mediaDir.absolutePath)
            append(File.separator)
            append(fileName)
        }.toString()
        return File(downloadFilePath)
    }

    /**
     * The name is the UUID, the suffix, then the extension passed by writeBase64Image, which can
     * be empty.
     */
    private fun createMediaFile(fileExt: String): File {
        val dir = ServiceLocator.get(PictureStorage::class.java).storageDir
        val fp = StringBuilder().apply {
            append(dir.absolutePath)
            append(File.separator)
            append(UUID.randomUUID().toString())
            append("_welike")
            append(fileExt)
        }.toString()
        return File(fp)
    }

    /**
     * Both scanFile overloads of FileDeleteUtils are called, one with the File and one with its
     * absolute path.
     */
    private fun notifyMediaScanner(file: File) {
        FileDeleteUtils.scanFile(activity, file)
        FileDeleteUtils.scanFile(activity, file.absolutePath, null)
    }

    /**
     * success is true with a null message, or false with a short reason text.
     */
    interface ShareCallback {
        fun onShareResult(success: Boolean, message: String?)
    }
}
