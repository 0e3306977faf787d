/*
 * Translates ImMsg protobuf enums into the app's data enums. The status and notice mappings return
 * null for values that have no counterpart, so callers can drop the entry. The channel and group
 * mappings fall back to an Unknown constant instead.
 */
package com.ixnobex.feature.privatemessage.core.request.convert

import com.ixnobex.feature.privatemessage.data.MessageChannel
import com.ixnobex.feature.privatemessage.data.MessageGroup
import com.ixnobex.feature.privatemessage.data.MessageStatus
import com.ixnobex.feature.privatemessage.data.NoticeType
import com.ixnobex.feature.privatemessage.proto.ImMsg
import com.ixnobex.feature.privatemessage.proto.ImMsg.SyncData.DataEntry

object EnumMapper {

    // A channel is recognised only when the payload case and the declared channel agree.
    @JvmStatic
    fun toChannel(data: DataEntry): MessageChannel {
        if (data.messageTypeCase == DataEntry.MessageTypeCase.IMMSGTYPE && data.channel == ImMsg.ChannelType.IMMsg) {
            return MessageChannel.InstantMessage
        } else if (data.messageTypeCase == DataEntry.MessageTypeCase.COMMANDTYPE && data.channel == ImMsg.ChannelType.CommandMsg) {
            return MessageChannel.Command
        } else if (data.messageTypeCase == DataEntry.MessageTypeCase.SYSTEMMSGTYPE && data.channel == ImMsg.ChannelType.SystemMsg) {
            return MessageChannel.System
        }
        // For example, an entry with payload case COMMANDTYPE but channel SystemMsg matches no
        // branch and ends here, and so does an entry whose payload case is not set.
        return MessageChannel.Unknown
    }

    @JvmStatic
    fun toMessageStatus(sysMsgType: ImMsg.CommandMsgType): MessageStatus? {
        return when (sysMsgType) {
            ImMsg.CommandMsgType.Read -> {
                MessageStatus.Read
            }

            ImMsg.CommandMsgType.Received -> {
                MessageStatus.Received
            }

            ImMsg.CommandMsgType.Cancel -> {
                MessageStatus.Canceled
            }

            ImMsg.CommandMsgType.Deleted -> {
                MessageStatus.Deleted
            }

            else -> {
                null
            }
        }
    }

    @JvmStatic
    fun toNoticeType(sysMsgType: ImMsg.SystemMsgType): NoticeType? {
        return when (sysMsgType) {
            ImMsg.SystemMsgType.CommentUp -> {
                NoticeType.COMMENT_UP
            }

            ImMsg.SystemMsgType.CommentReply -> {
                NoticeType.COMMENT_REPLY
            }

            ImMsg.SystemMsgType.ContentComment -> {
                NoticeType.CONTENT_COMMENT
            }

            ImMsg.SystemMsgType.ContentUp -> {
                NoticeType.CONTENT_UP
            }

            ImMsg.SystemMsgType.ContentReview -> {
                NoticeType.CONTENT_REVIEW
            }

            ImMsg.SystemMsgType.Followed -> {
                NoticeType.FOLLOWED
            }

            ImMsg.SystemMsgType.NoticeInfo -> {
                NoticeType.NOTICE_INFO
            }

            else -> {
                null
            }
        }
    }

    @JvmStatic
    fun toMessageGroup(group: ImMsg.MsgGroup): MessageGroup {
        return when (group) {
            ImMsg.MsgGroup.IM -> {
                MessageGroup.IM
            }

            ImMsg.MsgGroup.Comment -> {
                MessageGroup.Comment
            }

            ImMsg.MsgGroup.Up -> {
                MessageGroup.Like
            }

            ImMsg.MsgGroup.Follow -> {
                MessageGroup.Follow
            }

            ImMsg.MsgGroup.Review -> {
                MessageGroup.Review
            }

            else -> {
                MessageGroup.Unknown
            }
        }
    }
}
