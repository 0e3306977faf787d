/*
 * Supplies the hosts and relative endpoint paths that the private messaging feature reads through
 * the ApiPaths interface. Hosts are fetched from ServerHosts on every call, so they follow
 * whatever ServerHosts returns at that moment, while every path is a fixed literal.
 */
package com.lanreza.starhalo.private_message

import com.ixnobex.feature.common.ApiPaths
import com.lanreza.starhalo.domain.ServerHosts

class ApiPathProvider : ApiPaths {

    /**
     * Root and static host both return the API host, so changing ServerHosts.getApiHost moves all
     * three together.
     */
    override fun getRootHost(): String {
        return ServerHosts.getApiHost()
    }

    override fun getApiHost(): String {
        return ServerHosts.getApiHost()
    }

    /**
     * The barrage host is the only one read from its own ServerHosts getter.
     */
    override fun getBarrageHost(): String {
        return ServerHosts.getBarrageHost()
    }

    override fun getStaticHost(): String {
        return ServerHosts.getApiHost()
    }

    /**
     * Each path begins with a slash and holds no host part.
     */
    override fun getIpServerPath(): String {
        return "/api/imserver/ip_server/get_server"
    }

    override fun getUploadByMetaPath(): String {
        return "/api/media/mw/upload_by_meta"
    }

    override fun getReportSetPath(): String {
        return "/api/imserver/report/set"
    }

    override fun getProfilePath(): String {
        return "/api/hub/user_info/profile"
    }

    override fun getBlockListPath(): String {
        return "/api/hub/block/list"
    }

    override fun getBlockAddPath(): String {
        return "/api/hub/block/add"
    }

    override fun getBlockRemovePath(): String {
        return "/api/hub/block/remove"
    }

    override fun getRelationshipStatusPath(): String {
        return "/api/hub/relationship/status"
    }

    override fun getSettingGetPath(): String {
        return "/api/imserver/setting/get"
    }

    override fun getSettingSetPath(): String {
        return "/api/imserver/setting/set"
    }
}
