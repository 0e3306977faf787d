/*
 * Maps notice kinds to the four list tabs and back, and each tab to a message group; each
 * NoticeType belongs to exactly one tab, and getNoticeType lists exactly the kinds that
 * getNoticeListType sends to that tab.
 */
package com.ixnobex.feature.privatemessage.data

/**
 * The when has no else branch, so adding a NoticeType fails to compile until it is mapped here.
 */
fun getNoticeListType(type: NoticeType): NoticeListType {
    return when (type) {
        NoticeType.COMMENT_REPLY, NoticeType.CONTENT_COMMENT -> NoticeListType.COMMENT
        NoticeType.COMMENT_UP, NoticeType.CONTENT_UP -> NoticeListType.LIKE
        NoticeType.FOLLOWED -> NoticeListType.FOLLOW
        // Review results and info notices share the MANAGER tab, so NOTICE_INFO maps to MANAGER,
        // which maps back to both kinds.
        NoticeType.CONTENT_REVIEW -> NoticeListType.MANAGER
        NoticeType.NOTICE_INFO -> NoticeListType.MANAGER
    }
}

fun getNoticeType(listType: NoticeListType): List<NoticeType> {
    return when (listType) {
        NoticeListType.COMMENT -> listOf<NoticeType>(NoticeType.COMMENT_REPLY, NoticeType.CONTENT_COMMENT)
        NoticeListType.LIKE -> listOf<NoticeType>(NoticeType.COMMENT_UP, NoticeType.CONTENT_UP)
        NoticeListType.FOLLOW -> listOf<NoticeType>(NoticeType.FOLLOWED)
        NoticeListType.MANAGER -> listOf<NoticeType>(NoticeType.CONTENT_REVIEW, NoticeType.NOTICE_INFO)
    }
}

fun getMessageGroup(listType: NoticeListType): MessageGroup {
    return when (listType) {
        NoticeListType.COMMENT -> MessageGroup.Comment
        NoticeListType.LIKE -> MessageGroup.Like
        NoticeListType.FOLLOW -> MessageGroup.Follow
        // MANAGER is the one tab whose group name differs, mapping to Review.
        NoticeListType.MANAGER -> MessageGroup.Review
    }
}

/**
 * Kind of a system notice; typeStr is what the notice table stores.
 */
enum class NoticeType(val typeStr: String) {
    COMMENT_UP("comment_up"),
    COMMENT_REPLY("comment_reply"),
    CONTENT_COMMENT("content_comment"),
    CONTENT_UP("content_up"),
    CONTENT_REVIEW("content_review"),
    FOLLOWED("followed"),
    NOTICE_INFO("notice_info")
}
