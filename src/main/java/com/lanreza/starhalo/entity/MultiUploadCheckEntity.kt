/*
 * Mutable holder for a status code and optional CheckUploadExtEntity data.
 */
package com.lanreza.starhalo.entity

class MultiUploadCheckEntity {
    var status = 0
    var data: CheckUploadExtEntity? = null
    override fun toString(): String {
        return "MultiUploadCheckEntity->status=$status,data=$data"
    }
}
