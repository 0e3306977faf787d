/*
 * Uploads a video file in steps: it computes the file's MD5 on a background thread, asks the
 * server through checkUpload whether the file is needed, uploads it to a PUT URL if so, and checks
 * again with the filename the server assigned. Progress goes from 10 when the upload URL arrives,
 * to 10–90 while sending, to 90 after the PUT, and to 95 when the server accepts the file, after
 * which notifyUpload publishes the post. The cancelled flag is checked between steps, and
 * retryCount limits a single start to three checkUpload calls.
 */
package com.lanreza.starhalo.upload

import android.text.TextUtils
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.util.ExecutorHolder
import com.ixnobex.library.base.util.FileDeleteUtils
import com.ixnobex.library.base.util.FileMd5Utils
import com.ixnobex.library.base.util.ToastUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.account.UserManager
import com.lanreza.starhalo.account.StatusLoader
import com.lanreza.starhalo.db.ContentUpload
import com.lanreza.starhalo.entity.CheckUploadExtEntity
import com.lanreza.starhalo.api.CheckUploadRequest
import java.io.File

class VideoUploadTask(contentUpload: ContentUpload) : UploadTask(contentUpload) {

    private var retryCount = 0

    /**
     * Resetting retryCount here gives every start, including a retry, its own budget of three
     * checks.
     */
    override fun start() {
        retryCount = 0
        ExecutorHolder.backgroundExecutor.execute(Runnable {
            val file = File(contentUpload.contentFilePath)
            if (!file.exists()) {
                reportRejected("filenone", "filePath=${contentUpload.contentFilePath}")
                ToastUtils.showLongAsync(R.string.file_none_tips)
                return@Runnable
            }
            // If hashing fails, the hash stays null and the check is still sent without one.
            var videoHash: String? = null
            try {
                videoHash = FileMd5Utils.getMd5(file)
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }
            markUploading()
            uploadFile(videoHash, null, file.length())
        })
    }

    /**
     * Also called again after a successful PUT. A normal run makes two calls: the first gets
     * status 206 with a PUT URL, and the second, with the server's filename, gets status 1. The
     * fourth call is rejected as overtime.
     */
    private fun uploadFile(fileHash: String?, filename: String?, fileSize: Long) {
        if (cancelled) {
            return
        }
        if (retryCount > 2) {
            reportRejected("overtime", "requestTime over")
            return
        }
        retryCount++;
        val accountManager = UserManager.getInstance()
        val uid: String? = accountManager.uid
        val contentFilePath = contentUpload.contentFilePath
        CheckUploadRequest.checkUpload(uid, getUploadType(contentFilePath),
                filename, fileHash, fileSize,
                object : NetworkRequest2.ResponseCallback<BaseRequestEntity<CheckUploadExtEntity>> {
                    override fun onSuccess(checkUploadEntity: BaseRequestEntity<CheckUploadExtEntity>, `object`: Any, localData: Boolean) {
                        if (cancelled) {
                            return
                        }
                        // Status 206 with data means the server wants the file. The PUT is done on
                        // the background executor because uploadToPutUrl blocks until it finishes.
                        if (checkUploadEntity.status == 206 && checkUploadEntity.data != null) {
                            updateProgress(10)
                            ExecutorHolder.backgroundExecutor.execute(Runnable {
                                val data = checkUploadEntity.data!!
                                if (!TextUtils.isEmpty(data.getUrl_put())) {
                                    val success: Boolean = uploadToPutUrl(data, contentUpload)
                                    if (cancelled) {
                                        return@Runnable
                                    }
                                    // When the PUT fails, nothing more happens here; the failure
                                    // was already reported through the uploader's onFailure.
                                    if (success) {
                                        updateProgress(90)
                                        uploadFile(fileHash, data.filename, fileSize)
                                    }
                                } else {
                                    reportRejected("put_url_empty", "")
                                }
                            })
                        } else if (checkUploadEntity.status == 1 && checkUploadEntity.data != null) {
                            updateProgress(95)
                            val filename = checkUploadEntity.data!!.filename
                            notifyUpload(filename, "", "", "")
                        } else {
                            reportRejected("serverreject", "checkUpload code:${checkUploadEntity.status} msg:${checkUploadEntity.msg}")
                        }
                    }

                    override fun onError(exception: Exception?, `object`: Any) {
                        reportRejected(UploadErrorClassifier.classifyError(exception), "checkUpload $exception")
                    }
                }).execute()
    }

    /**
     * Returns the uploader's result and blocks while it runs. Progress reported during the
     * transfer is mapped into the range between 10 and 90.
     */
    fun uploadToPutUrl(checkUploadExtEntity: CheckUploadExtEntity, contentUpload: ContentUpload): Boolean {
        if (cancelled) {
            return false
        }
        val videoPath = contentUpload.contentFilePath
        val putUrlUploader = FileUploader(checkUploadExtEntity, videoPath, object : FileUploader.ProgressListener {
            override fun onProgress(total: Long, speed: Long) {
                updateProgress((10 + total * 80 / speed).toInt())
            }

            override fun onFailure(reason: String, reasonExt: String) {
                reportRejected(reason, reasonExt)
            }
        })
        return putUrlUploader.upload()

    }

    /**
     * Only a path recognised as video gives "v"; every other path, image or not, gives "p".
     */
    private fun getUploadType(videoPath: String): String {
        if (StatusLoader.isVideoFile(videoPath)) {
            return "v";
        } else if (FileDeleteUtils.isImageFile(videoPath)) {
            return "p";
        }
        return "p";
    }
}
