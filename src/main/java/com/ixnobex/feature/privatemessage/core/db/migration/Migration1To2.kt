/*
 * Upgrades the Room database from schema version 1 to 2 by creating the block table.
 */
package com.ixnobex.feature.privatemessage.core.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration1To2: Migration(1,2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS skips creation when the table is already present.
        database.execSQL("CREATE TABLE IF NOT EXISTS `block` (`uid` TEXT NOT NULL, `is_block` INTEGER NOT NULL, PRIMARY KEY(`uid`))")
    }
}
