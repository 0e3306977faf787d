/*
 * Declares hooks through which fetched messages with their statuses, and notices, are passed on to
 * be saved, loading state is reported, and a uid's block flag is set.
 */
package com.ixnobex.feature.privatemessage.core.request

import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.data.StatusEntity

interface PrivateMessageCallback {

    fun saveMessages(messages: List<BaseMessageEntity>, status: List<StatusEntity>, isRemoveAllMsgs: Boolean)

    fun saveNotices(items: List<NoticeEntity>, isRemoveAllMsgs: Boolean)

    fun setLoading(isLoading: Boolean)

    fun setBlockStatus(uid: Long, isBlock: Boolean)

}
