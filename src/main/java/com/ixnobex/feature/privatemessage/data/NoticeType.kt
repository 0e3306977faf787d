package com.ixnobex.feature.privatemessage.data

fun getNoticeListType(type: NoticeType): NoticeListType {
    return when (type) {
        NoticeType.COMMENT_REPLY, NoticeType.CONTENT_COMMENT -> NoticeListType.COMMENT
        NoticeType.COMMENT_UP, NoticeType.CONTENT_UP -> NoticeListType.LIKE
        NoticeType.FOLLOWED -> NoticeListType.FOLLOW
        NoticeType.CONTENT_REVIEW -> NoticeListType.MANAGER
        NoticeType.NOTICE_INFO -> NoticeListType.MANAGER
    }
}

fun getNoticeType(listType: NoticeListType): List<NoticeType> {
    return when (listType) {
        NoticeListType.COMMENT -> listOf<NoticeType>()
        NoticeListType.LIKE -> listOf<NoticeType>()
        NoticeListType.FOLLOW -> listOf<NoticeType>(NoticeType.FOLLOWED)
        NoticeListType.MANAGER -> listOf<NoticeType>()
    }
}

fun getMessageGroup(listType: NoticeListType): MessageGroup {
    return when (listType) {
        NoticeListType.COMMENT -> MessageGroup.Comment
        NoticeListType.LIKE -> MessageGroup.Like
        NoticeListType.FOLLOW -> MessageGroup.Follow
        NoticeListType.MANAGER -> MessageGroup.Review
    }
}
