package com.ixnobex.feature.common

/**
 * Hosts and endpoint paths the host app gives the private message feature; each path starts with
 * "/" and is relative to one of the hosts.
 */
interface ApiPaths {
    fun getRootHost(): String
    fun getApiHost(): String
    fun getBarrageHost(): String
    fun getStaticHost(): String
    fun getIpServerPath(): String
    fun getUploadByMetaPath(): String
    fun getReportSetPath(): String
    fun getProfilePath(): String
    fun getBlockListPath(): String
    fun getBlockAddPath(): String
    fun getBlockRemovePath(): String
    fun getRelationshipStatusPath(): String
    fun getSettingGetPath(): String
    fun getSettingSetPath(): String
}
