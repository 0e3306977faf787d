/*
 * Declares the version 1 Room database, which holds only the cache table, and exposes it as a lazy
 * singleton file named statistics.db. The holder builds it on the first getInstance call using
 * StatisticsManager's context, which is captured when the manager is first created.
 */
package com.ixnobex.feature.statistics.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ixnobex.feature.statistics.StatisticsManager;

@Database(entities = LocalCache.class, version = 1)
public abstract class StatisticsDataBase extends RoomDatabase {

    public abstract LocalCacheDao localCacheDao();

    private static final class DatabaseHolder {
        private static StatisticsDataBase instance =
                Room.databaseBuilder(
                        StatisticsManager.getContext(),
                        StatisticsDataBase.class,
                        "statistics.db"
                ).build();
    }

    public static StatisticsDataBase getInstance() {
        return DatabaseHolder.instance;
    }

}
