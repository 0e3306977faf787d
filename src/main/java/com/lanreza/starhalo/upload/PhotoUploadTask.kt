/*
 * Uploads a post's photos in rounds. start parses photosOpt into photoItems on the executor and
 * fills each entry's MD5 and size from disk. uploadOpt then posts that list to multiUploadByMeta
 * as Base64 JSON, and the reply pairs one check with each photo by index. If every check has
 * status 1, the filenames go to notifyUpload. Otherwise uploadPictures sends the status 206 files
 * through FileUploader and uploadOpt resends the metadata, now with filenames. photoItems and
 * requestCount are shared across these steps, and each failure ends in reportRejected with a short
 * reason.
 */
package com.lanreza.starhalo.upload

import com.google.gson.reflect.TypeToken
import com.lanreza.starhalo.utils.Base64Util
import com.ixnobex.library.base.util.ExecutorHolder
import com.ixnobex.library.base.util.FileMd5Utils
import com.ixnobex.library.base.util.GsonUtils
import com.ixnobex.library.base.util.ToastUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.db.ContentUpload
import com.lanreza.starhalo.entity.MultiUploadCheckEntity
import com.lanreza.starhalo.entity.PhotosUploadItem
import com.lanreza.starhalo.topic.TopicRepository
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException

class PhotoUploadTask(contentUpload: ContentUpload) : UploadTask(contentUpload) {

    /**
     * Parsed in start and then changed in place: fillMd5AndSize sets md5 and size, and the check
     * and upload steps set filename.
     */
    private var photoItems: List<PhotoUploadEntry>? = null
    private var requestCount = 0

    override fun start() {
        markUploading()
        requestCount = 0
        ExecutorHolder.execute(Runnable {
            // Gson returns null for a null or empty photosOpt, and the next check rejects that the
            // same way as an empty list.
            photoItems = GsonUtils.gson.fromJson(
                contentUpload.photosOpt,
                object : TypeToken<List<PhotoUploadEntry>>() {}.type,
            )
            if (photoItems.isNullOrEmpty()) {
                reportRejected("photos opt error", "${contentUpload.photosOpt}")
                ToastUtils.showLongAsync("photos opt item error")
                return@Runnable
            }
            // Must run before buildOptJson, whose payload carries filemd5 and filesize; a missing
            // file is caught separately so that only this case shows the file-none toast.
            try {
                fillMd5AndSize()
            } catch (filenone: FileNotFoundException) {
                reportRejected("filenone", filenone.toString())
                ToastUtils.showLongAsync(R.string.file_none_tips)
                return@Runnable
            } catch (e: Throwable) {
                reportRejected("calculate opt md5", e.toString())
                return@Runnable
            }
            val postJson = buildOptJson()
            uploadOpt(postJson)
        })
    }

    private fun uploadOpt(postJson: String) {
        if (cancelled) return
        // Trace: the first three calls raise requestCount from 0 to 3, so a fourth call (the third
        // resend) is rejected as overtime.
        if (requestCount > 2) {
            reportRejected("overtime", "requestTime over")
            return
        }
        requestCount++
        try {
            // execute() blocks until the reply arrives, which is why the whole round runs on the
            // executor thread.
            val response = TopicRepository.getService().multiUploadByMeta("i", Base64Util.encodeBase64(postJson)).execute()
            if (response.isSuccessful && response.body()?.isSuccess == true) {
                // 10 marks accepted metadata; uploadPictures then fills the range from 10 to 90
                // with file bytes.
                updateProgress(10)
                val requestEntity = response.body()?.data
                if (requestEntity == null) {
                    reportRejected("serverreject", "body=" + response.body() + ", response=" + response)
                    return
                }
                // When every check has status 1 the filenames are reported at once; otherwise,
                // after a successful uploadPictures, uploadOpt recurses with the filenames now in
                // the payload, and requestCount bounds the recursion.
                if (applyCheckResults(requestEntity)) {
                    val filenameJson = buildFilenameJson()
                    notifyUpload("", "", "", filenameJson)
                } else if (uploadPictures(requestEntity)) {
                    uploadOpt(buildOptJson())
                }
            } else {
                reportRejected("serverreject", "body=" + response.body() + ", response=" + response)
            }
        } catch (e: Exception) {
            reportRejected(UploadErrorClassifier.classifyError(e), e.toString())
            return
        }

    }

    /**
     * Copies each check's filename onto the photo at the same index, even when that check's status
     * is not 1. Returns false at the first status other than 1, and true if all are 1 or the list
     * is empty.
     */
    private fun applyCheckResults(checks: List<MultiUploadCheckEntity>?): Boolean {
        if (checks == null) {
            return false
        }
        for ((index, optEntity) in checks.withIndex()) {
            val optItem = photoItems?.getOrNull(index)
            optItem?.filename = optEntity.data?.filename
            if (optEntity.status != 1) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true only when each check ends done: status 1 with data counts as finished, status
     * 206 with data is uploaded, and cancellation or any other check gives false.
     */
    private fun uploadPictures(multiCheckEntity: List<MultiUploadCheckEntity>?): Boolean {
        // finishedSize counts bytes of photos already finished, so progress does not restart per
        // file.
        var finishedSize = 0L
        var totalSize = 0L
        photoItems?.forEach { totalSize += it.filesize }
        if (multiCheckEntity == null) {
            return false
        }
        for ((multiIndex, multiItem) in multiCheckEntity.withIndex()) {
            if (cancelled) return false
            val optItem = photoItems?.get(multiIndex)
            if (optItem == null) {
                reportRejected(
                    "photos item index error",
                    "optItems=" + photoItems + " multiCheckEntity=" + multiCheckEntity
                )
                return false
            }
            if (multiItem.status == 1 && multiItem.data != null) {
                optItem.filename = multiItem.data?.filename
                finishedSize += optItem.filesize
                continue
            }
            if (multiItem.status != 206 || multiItem.data == null) {
                reportRejected("photos item pic upload", multiItem.toString())
                return false
            }
            // upload() hands back its result directly, so files go one at a time in list order.
            val result = FileUploader(
                multiItem.data!!,
                optItem.filePath!!,
                object : FileUploader.ProgressListener {
                    override fun onProgress(progress: Long, max: Long) {
                        // Example: totalSize 1000, finishedSize 400, progress 100 gives
                        // 10 + 500 * 80 / 1000 = 50.
                        updateProgress(((10 + (finishedSize + progress) * 80 / totalSize).toInt()))
                    }

                    override fun onFailure(stage: String, message: String) {
                        reportRejected(stage, message)
                    }
                }
            ).upload()
            if (!result) {
                return false
            } else {
                // Adding the size only after success makes the next file's progress start where
                // this one ended.
                finishedSize += optItem.filesize
            }
            optItem.filename = multiItem.data!!.filename
        }
        return true
    }

    @Throws(FileNotFoundException::class)
    private fun fillMd5AndSize() {
        for (optItem in photoItems!!) {
            val file = File(optItem.filePath)
            if (!file.exists()) {
                throw FileNotFoundException("file path = " + optItem.filePath + " not exists")
            } else {
                optItem.filemd5 = FileMd5Utils.getMd5(file)
                optItem.filesize = file.length()
            }
        }
    }

    /**
     * Builds one object per photo in list order, the order the server's checks are paired by.
     * filename is added only once it is set, so the first request has none and resends carry them.
     */
    private fun buildOptJson(): String {
        val array = photoItems ?: return "[]"
        val optStr = JSONArray()
        for (optItem in array) {
            val json = JSONObject()
            json.put("filemd5", optItem.filemd5)
            json.put("filesize", optItem.filesize)
            json.put("postfix", optItem.getType())
            if (!optItem.filename.isNullOrEmpty()) {
                json.put("filename", optItem.filename)
            }
            optStr.put(json)
        }
        return optStr.toString()
    }

    /**
     * Builds the final payload for notifyUpload; org.json drops a key put with a null value, so a
     * photo without a filename keeps only postfix.
     */
    private fun buildFilenameJson(): String {
        val array = photoItems ?: return "[]"
        val optStr = JSONArray()
        for (optItem in array) {
            val json = JSONObject()
            json.put("filename", optItem.filename)
            json.put("postfix", optItem.getType())
            optStr.put(json)
        }
        return optStr.toString()
    }

    /**
     * Gson builds these from photosOpt through the no-argument constructor; the three extra fields
     * start empty and are filled during the upload.
     */
    class PhotoUploadEntry protected constructor() : PhotosUploadItem(null, null, null) {
        var filemd5: String? = null
        var filesize: Long = 0
        var filename: String? = null
    }
}
