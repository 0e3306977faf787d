/*
 * Holds one lazily built Room database per process, stored in the file "starhalo.db", with the
 * eight entity tables and a DAO getter for each.
 */
package com.lanreza.starhalo.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database (AppDatabase_Impl is its hand-kept implementation), one per process.
 */
@Database(entities = {JsonCache.class, FeedFavorite.class, ReDuplicate.class, ContentUpload.class, FMessage.class,
        FeedListHistory.class, RecentUser.class, TrendingBannerRecord.class}, version = 16, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // volatile makes the built instance visible to other threads before they skip the lock.
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                // Checked again under the lock, so only the first of several racing threads builds
                // the database.
                if (instance == null) {
                    // The application context is used so the long-lived instance keeps no activity
                    // or other short-lived context the caller passed.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "starhalo.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract JsonCacheDao jsonCacheDao();

    public abstract FeedFavoriteDao feedFavoriteDao();

    public abstract ReDuplicateDao reDuplicateDao();

    public abstract ContentUploadDao contentUploadDao();

    public abstract FMessageDao fMessageDao();

    public abstract FeedListHistoryDao feedListHistoryDao();

    public abstract RecentUserDao recentUserDao();

    public abstract TrendingBannerRecordDao trendingBannerRecord();
}
