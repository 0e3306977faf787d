/*
 * Uploads a poll's options. start parses pollOpt into pollItems on the executor, then branches on
 * contentUpload.pollType. A "text" poll waits 500 ms and passes the options JSON to notifyUpload.
 * A "picture" poll reads each image's MD5 and size and runs a metadata round: uploadOpt posts
 * Base64 JSON to multiUploadByMeta, uploadPictures sends the status 206 images through
 * FileUploader, and the metadata is resent within the request cap. Once every check has status 1,
 * notifyUpload gets the options JSON, which now includes the image filenames.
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
import com.lanreza.starhalo.entity.PollCreateItem
import com.lanreza.starhalo.topic.TopicRepository
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException

class PollUploadTask(contentUpload: ContentUpload) : UploadTask(contentUpload) {

    /**
     * Parsed from pollOpt in start; for picture polls the upload steps fill filemd5, filesize and
     * filename in place.
     */
    private var pollItems: List<PollUploadEntry>? = null
    private var requestCount = 0

    override fun start() {
        markUploading()
        requestCount = 0
        ExecutorHolder.execute(Runnable {
            pollItems = GsonUtils.gson.fromJson(
                contentUpload.pollOpt,
                object : TypeToken<List<PollUploadEntry>>() {}.type,
            )
            if (pollItems.isNullOrEmpty()) {
                reportRejected("poll opt error", "${contentUpload.pollOpt}")
                ToastUtils.showLongAsync("poll opt item error")
                return@Runnable
            }
            // Only picture and text are handled; for any other pollType the runnable ends here
            // with no notify or reject call.
            if (contentUpload.pollType == "picture") {
                try {
                    // Only picture polls have files; the MD5 and size set here go into the first
                    // payload from buildOptJson.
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
            } else if (contentUpload.pollType == "text") {
                // The text branch sends nothing to the server; after the pause it reports the
                // options JSON with no img fields.
                try {
                    Thread.sleep(500);
                } catch (e: Exception) {
                }
                notifyUpload("", buildOptionsJson(), "", "")
            }
        })
    }

    private fun uploadOpt(postJson: String) {
        if (cancelled) return
        // Trace: the first three calls take requestCount from 0 to 3, so a fourth call is rejected
        // as overtime before anything is sent.
        if (requestCount > 2) {
            reportRejected("overtime", "requestTime over")
            return
        }
        requestCount++
        try {
            // The blocking execute() keeps the whole round on the executor thread.
            val response = TopicRepository.getService().multiUploadByMeta("o", Base64Util.encodeBase64(postJson)).execute()
            if (response.isSuccessful && response.body()?.isSuccess == true) {
                updateProgress(10)
                // A null data makes applyCheckResults return false, so uploadPictures then reports
                // it as poll check data.
                val requestEntity = response.body()?.data
                // When all checks are at status 1, every option already has its filename and the
                // options JSON is final; otherwise a successful image round triggers one more
                // metadata request.
                if (applyCheckResults(requestEntity)) {
                    notifyUpload("", buildOptionsJson(), "", "")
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
     * Pairs check i with option i and copies its filename even when the status is not 1. Returns
     * false at the first such status, and true if all are 1 or the list is empty.
     */
    private fun applyCheckResults(checks: List<MultiUploadCheckEntity>?): Boolean {
        if (checks == null) {
            return false
        }
        for ((index, optEntity) in checks.withIndex()) {
            val optItem = pollItems?.getOrNull(index)
            optItem?.filename = optEntity.data?.filename
            if (optEntity.status != 1) {
                return false
            }
        }
        return true
    }

    /**
     * Follows the same rules as the photo upload: status 1 with data is done, status 206 with data
     * is uploaded, and any other check rejects the task.
     */
    private fun uploadPictures(multiCheckEntity: List<MultiUploadCheckEntity>?): Boolean {
        // finishedSize counts bytes of images already finished.
        var finishedSize = 0L
        var totalSize = 0L
        pollItems?.forEach { totalSize += it.filesize }
        if (multiCheckEntity == null) {
            reportRejected("poll check data", "multiCheckEntity=null optItems=" + pollItems)
            return false
        }
        for ((multiIndex, multiItem) in multiCheckEntity.withIndex()) {
            if (cancelled) return false
            val optItem = pollItems?.get(multiIndex)
            if (optItem == null) {
                reportRejected(
                    "poll item index error",
                    "optItems=" + pollItems + " multiCheckEntity=" + multiCheckEntity
                )
                return false
            }
            if (multiItem.status == 1 && multiItem.data != null) {
                optItem.filename = multiItem.data?.filename
                finishedSize += optItem.filesize
                continue
            }
            if (multiItem.status != 206 || multiItem.data == null) {
                reportRejected("poll item pic upload", multiItem.toString())
                return false
            }
            // Uploads the image at optItem.img to the target the server returned; upload() hands
            // back its result, so images go in order.
            val result = FileUploader(
                multiItem.data!!,
                optItem.img!!,
                object : FileUploader.ProgressListener {
                    override fun onProgress(progress: Long, max: Long) {
                        // Example: totalSize 2000, finishedSize 1000, progress 500 gives
                        // 10 + 1500 * 80 / 2000 = 70.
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
                finishedSize += optItem.filesize
            }
            optItem.filename = multiItem.data!!.filename
        }
        return true
    }

    /**
     * Reads every image before any request is made; the first missing path aborts with
     * FileNotFoundException.
     */
    @Throws(FileNotFoundException::class)
    private fun fillMd5AndSize() {
        for (optItem in pollItems!!) {
            val file = File(optItem.img)
            if (!file.exists()) {
                throw FileNotFoundException("file path = " + optItem.img + " not exists")
            } else {
                optItem.filemd5 = FileMd5Utils.getMd5(file)
                optItem.filesize = file.length()
            }
        }
    }

    /**
     * Unlike the photo payload, this one carries no postfix. filename appears only after the
     * server has named an image, so resends identify those files by name.
     */
    private fun buildOptJson(): String {
        val array = pollItems ?: return "[]"
        val optStr = JSONArray()
        for (optItem in array) {
            val json = JSONObject()
            json.put("filemd5", optItem.filemd5)
            json.put("filesize", optItem.filesize)
            if (!optItem.filename.isNullOrEmpty()) {
                json.put("filename", optItem.filename)
            }
            optStr.put(json)
        }
        return optStr.toString()
    }

    /**
     * Builds the poll options that notifyUpload receives. An empty text becomes Option plus a
     * 1-based index, so a third option without text becomes Option 3. img holds the filename only
     * for picture polls.
     */
    private fun buildOptionsJson(): String {
        val array = pollItems ?: return "[]"
        val isPicture = contentUpload.pollType == "picture"
        val optStr = JSONArray()
        for ((index, optItem) in array.withIndex()) {
            val json = JSONObject()
            if (optItem.text.isNullOrEmpty()) {
                json.put("text", "Option ${index + 1}")
            } else {
                json.put("text", optItem.text)
            }
            if (isPicture) {
                json.put("img", optItem.filename)
            }
            optStr.put(json)
        }
        return optStr.toString()
    }

    /**
     * Gson creates these from pollOpt through the no-argument constructor; the extra fields start
     * empty.
     */
    class PollUploadEntry protected constructor() : PollCreateItem(null, null) {
        var filemd5: String? = null
        var filesize: Long = 0
        var filename: String? = null
    }
}
