/*
 * Mutable description of one upload; its cancelled flag stops streaming.
 */
package com.ixnobex.feature.privatemessage.core.request.upload

class UploadEntity {
    var id: Long = 0
    var filePath: String? = null
    var size: Int = 0
    var type: Int = 0
    var cancelled = false
    var offset = 0

    var totalSize = 0L
    var remoteName: String? = null
}
