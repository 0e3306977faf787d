/*
 * Room DAO for the block table, where rows with is_block = 1 count as blocked. updateBlockUsers
 * swaps in a whole new set in one transaction: it first deletes every row whose uid is absent,
 * then upserts the given list.
 */
package com.ixnobex.feature.privatemessage.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.ixnobex.feature.privatemessage.core.db.DbBlock

@Dao
interface BlockDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(user: DbBlock)

    /**
     * Returns null both when the uid has no row and when its row has is_block other than 1.
     */
    @Query("SELECT * FROM block WHERE uid = :uid and is_block = 1")
    fun queryBlockUser(uid: String): DbBlock?

    @Delete
    fun deleteBlockUser(user: DbBlock)

    @Query("SELECT * FROM block WHERE is_block = 1")
    fun queryBlockUsers(): MutableList<DbBlock>

    @Query("DELETE FROM block WHERE uid not in (:uidArray)")
    fun internalDeleteOtherBlockUsers(uidArray: MutableList<String>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun internalInsertBlockUsers(userList: MutableList<DbBlock>)

    @Transaction
    fun updateBlockUsers(userList: MutableList<DbBlock>) {
        val uidArray = userList.map {
            it.uid
        }.toMutableList()
        // The delete runs before the upsert and ignores is_block; an empty list gives NOT IN (),
        // which removes every row.
        internalDeleteOtherBlockUsers(uidArray)
        internalInsertBlockUsers(userList)
    }
}
