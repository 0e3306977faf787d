package com.ixnobex.feature.privatemessage.core.request.upload.entity

/**
 * Server answer to an upload call: the PUT url for the file (status 206), then the stored file name
 * (status 1).
 */
class UploadResultEntity {
    var url_put: String? = null
    var filename: String? = null
}
