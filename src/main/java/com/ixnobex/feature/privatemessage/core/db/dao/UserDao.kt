/*
 * Room DAO for user rows by uid: inserts replace a conflicting row, and lookups fetch one uid or a
 * batch, returning only the uids found.
 */
package com.ixnobex.feature.privatemessage.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixnobex.feature.privatemessage.core.db.DbUser

@Dao
interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(user: DbUser)

    @Query("SELECT * FROM user WHERE uid = :uid")
    fun queryUser(uid: String): DbUser?

    @Query("SELECT * FROM user WHERE uid in (:uidArray)")
    fun queryUsers(uidArray: MutableList<String>): List<DbUser>
}
