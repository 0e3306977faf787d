/*
 * Builds the metadata request that tells the upload service about a file, both before its bytes
 * are sent and after. The Factory reads the host and path from ApiPaths and fills the common
 * parameter map with the user id, file extension, optional name, MD5 and size. It then wraps the
 * builder in an UploadCall whose reply is parsed as an UploadResultEntity. UploadRequest calls
 * build first with no file name, then again with the name the server returned.
 */
package com.ixnobex.feature.privatemessage.core.request.upload

import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.ApiPaths
import com.ixnobex.feature.network.manager.DataRequest
import com.ixnobex.feature.network.okhttp.CacheControls
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.network.okhttp.ParamsRequest
import com.ixnobex.feature.privatemessage.core.request.upload.entity.UploadResultEntity
import com.ixnobex.library.base.entity.BaseRequestEntity

class UploadCall private constructor(builder: ParamsRequest.RequestBuilder2<BaseRequestEntity<UploadResultEntity>>) :
        DataRequest<BaseRequestEntity<UploadResultEntity>>(builder) {


    override fun shouldDecrypt(): Boolean {
        return true
    }

    companion object Factory {

        /**
         * The same map returned by getCommonHeaders gets these keys and is then handed to
         * setParams.
         */
        fun build(uid: String, postfix: String, fileName: String?, md5: String?,
                  fileSize: Long,
                  listener: NetworkRequest2.ResponseCallback<BaseRequestEntity<UploadResultEntity>>): UploadCall {
            val builder = ParamsRequest.RequestBuilder2<BaseRequestEntity<UploadResultEntity>>()
            val config = ServiceLocator.get(ApiPaths::class.java)
            builder.setBaseUrl(config.getApiHost())
                    .setPath(config.getUploadByMetaPath())

            builder.setMethod(2)
            builder.setCallback(listener)
            builder.setSigned(false)
            val headers = DataRequest.getCommonHeaders()
            headers.put("sapp", "im")
            headers.put("uid", uid)
            // An empty extension sends no postfix key; otherwise a dot is prefixed, so "png"
            // becomes ".png".
            if (postfix.isNotEmpty()) {
                headers.put("postfix", ".$postfix")
            }
            // The first round passes null, so filename is sent only once the server has named the
            // file.
            if (!fileName.isNullOrEmpty()) {
                headers.put("filename", fileName)
            }
            headers.put("filemd5", md5)
            headers.put("filesize", fileSize.toString() + "")

            builder.setParams(headers)
            builder.setCacheControl(CacheControls.noCacheBuilder())
            return UploadCall(builder)
        }
    }

}
