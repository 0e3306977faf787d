/*
 * Declares the Room database over messages, users, seq ids, chats, notices and blocks, and keeps
 * one instance per logged-in user. instance() and resetDb() are synchronized and both go through
 * getDb(), which closes the cached database when the current uid differs from the one it was
 * opened for. It then builds a new one in a file named after that uid.
 */
package com.ixnobex.feature.privatemessage.core.db

import android.util.Log

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.ixnobex.feature.common.AppInfoProvider
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.privatemessage.core.db.dao.BlockDao
import com.ixnobex.feature.privatemessage.core.db.dao.ChatDao
import com.ixnobex.feature.privatemessage.core.db.dao.MessageDao
import com.ixnobex.feature.privatemessage.core.db.dao.NoticeDao
import com.ixnobex.feature.privatemessage.core.db.dao.SeqIdDao
import com.ixnobex.feature.privatemessage.core.db.dao.UserDao
import com.ixnobex.feature.privatemessage.core.db.migration.Migration1To2
import com.ixnobex.feature.privatemessage.core.util.MsgLogger

@Database(entities = [DbMessage::class, DbUser::class, DbSeqId::class, DbChat::class, DbNotice::class, DbBlock::class], version =2)
abstract class MessageDataBase : RoomDatabase() {
    abstract fun messageDao(): MessageDao
    abstract fun userDao(): UserDao
    abstract fun seqIdDao(): SeqIdDao
    abstract fun chatDao(): ChatDao
    abstract fun noticeDao(): NoticeDao
    abstract fun blockDao(): BlockDao

    companion object {
        private var db: MessageDataBase? = null

        /**
         * Uid the cached database was opened for; it is compared with the current uid on every
         * access to detect a user switch.
         */
        private var dbUserId: String = ""

        @Synchronized
        fun instance(): MessageDataBase {
            // getDb builds a database whenever none is cached, so its result is non-null here.
            return getDb()!!
        }

        @Synchronized
        fun resetDb() {
            // Closing and then clearing the field makes the next instance() call build a new
            // database for whichever user is current at that time.
            getDb()?.close()
            setDb(null)
        }

        private fun setDb(base: MessageDataBase?) {
            db = base
        }

        private fun getDb(): MessageDataBase? {
            // A call made while logged out is only logged, with a stack trace; the database is
            // still opened for the current uid.
            if (!UserModel.isLoggedIn()) {
                EventLogger.event("debug_db_not_login").put("reason", Log.getStackTraceString(Throwable())).log()
            }
            // The database is per user: reopen it when the logged-in user changed
            if (db != null && dbUserId != UserModel.getCurrentUid()) {
                db?.close()
                db = null
                EventLogger.event("debug_db_conflict").put("reason", "old=" + dbUserId + "," + "new=" + UserModel.getCurrentUid()).log()
            }
            if (db == null) {
                val provider = ServiceLocator.get(AppInfoProvider::class.java)
                dbUserId = UserModel.getCurrentUid()
                val context = provider.getContext()
                db = Room.databaseBuilder(context, MessageDataBase::class.java, "im_database_$dbUserId").addMigrations(Migration1To2()).build()
                MsgLogger.info("DataBase init and database name is im_database_$dbUserId")
            }
            return db
        }
    }
}
