/*
 * Room DAO for seq_id rows: it reads the one with the latest updateTime, and it inserts with
 * IGNORE, so a conflicting existing row is kept rather than overwritten.
 */
package com.ixnobex.feature.privatemessage.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixnobex.feature.privatemessage.core.db.DbSeqId

@Dao
interface SeqIdDao {
    @Query("SELECT * FROM seq_id ORDER BY updateTime DESC LIMIT 1")
    fun queryLastUpdateSeqId(): DbSeqId?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertOrUpdate(seqId: DbSeqId)
}
