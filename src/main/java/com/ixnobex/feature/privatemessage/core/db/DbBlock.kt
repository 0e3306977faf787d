/*
 * Room row keeping one block flag per uid, keyed by uid.
 */
package com.ixnobex.feature.privatemessage.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "block")
data class DbBlock(
    @PrimaryKey var uid: String,
    var is_block: Boolean,
)
