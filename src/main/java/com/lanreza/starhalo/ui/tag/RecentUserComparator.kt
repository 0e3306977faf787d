package com.lanreza.starhalo.ui.tag

import com.ixnobex.feature.publish.ISPIMRecentChatUserGetter

class RecentUserComparator : Comparator<ISPIMRecentChatUserGetter.SortableUserInfo> {
    override fun compare(m: ISPIMRecentChatUserGetter.SortableUserInfo, n: ISPIMRecentChatUserGetter.SortableUserInfo): Int {
        // The arguments are swapped so larger keys come first: keys 5 and 9 sort as 9, 5.
        return compareValues(n.getSortKey(), m.getSortKey())
    }
}
