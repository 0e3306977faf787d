/*
 * Room DAO for notices, whose NoticeType is stored as its typeStr through NoticeTypeConverter.
 * Listing pages backward by tm and filters by type strings built, for example, with
 * noticeTypesToStrings.
 */
package com.ixnobex.feature.privatemessage.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.TypeConverters
import com.ixnobex.feature.privatemessage.core.db.DbNotice
import com.ixnobex.feature.privatemessage.core.db.converter.NoticeTypeConverter
import com.ixnobex.feature.privatemessage.data.NoticeType

@Dao
@TypeConverters(NoticeTypeConverter::class)
interface NoticeDao {
    /**
     * Returns up to count notices older than timeIndex, newest first; an empty type list matches
     * nothing.
     */
    @Query("SELECT * FROM notice WHERE tm < :timeIndex AND noticeType IN (:stringTypes) ORDER BY tm DESC LIMIT :count")
    fun queryNotices(stringTypes: List<String>, timeIndex: Long, count: Int): Array<DbNotice>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotices(messages: List<DbNotice>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotice(notice: DbNotice)

    /**
     * Picks the row with the highest localId, or null when the table is empty.
     */
    @Query("SELECT * FROM notice ORDER BY localId DESC LIMIT 1")
    fun queryMaxNoticeId(): DbNotice?

    @Delete
    fun deleteNotices(messages: List<DbNotice>)

    @Query("DELETE FROM notice WHERE noticeId in (:noticeIds)")
    fun deleteNoticeById(noticeIds: List<String>)

    @Query("SELECT * FROM notice WHERE noticeId = :noticeId")
    fun queryNoticeByNoticeId(noticeId: String): DbNotice?

    @Query("DELETE FROM notice WHERE noticeType = :noticeType")
    fun deleteNoticeByType(noticeType: NoticeType)
}
