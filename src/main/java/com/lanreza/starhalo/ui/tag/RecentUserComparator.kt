/*
 * Orders recent users by sort key, largest first: keys 9 and 5 sort as 9, then 5.
 */
package com.lanreza.starhalo.ui.tag

import com.ixnobex.feature.publish.ISPIMRecentChatUserGetter

class RecentUserComparator : Comparator<ISPIMRecentChatUserGetter.SortableUserInfo> {
    override fun compare(o1: ISPIMRecentChatUserGetter.SortableUserInfo, o2: ISPIMRecentChatUserGetter.SortableUserInfo): Int {
        return compareValues(o2.getSortKey(), o1.getSortKey())
    }
}
