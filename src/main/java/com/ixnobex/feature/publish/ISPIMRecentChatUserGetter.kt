/*
 * Supplies recent chat users as nullable entries extending UserEntity with a long sort key.
 */
package com.ixnobex.feature.publish

import com.ixnobex.feature.base.host.entity.UserEntity

interface ISPIMRecentChatUserGetter {
    fun getRecentChatUsers() : List<SortableUserInfo?>

    class SortableUserInfo : UserEntity() {
        private var sortKey: Long = 0

        fun getSortKey() : Long {
            return this.sortKey
        }

        fun setSortKey(value: Long){
            this.sortKey = value
        }

        // Hash and equality depend only on uid, so the sort key never affects set or map
        // membership.
        override fun hashCode(): Int {
            return uid.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            return this.hashCode() == other.hashCode()
        }
    }
}
