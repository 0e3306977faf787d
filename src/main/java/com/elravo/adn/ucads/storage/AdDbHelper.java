/*
 * Opens "ad.db" at schema version 9 and creates the image and video tables from AdTableSchema.
 */
package com.elravo.adn.ucads.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AdDbHelper
extends SQLiteOpenHelper {
    public AdDbHelper(Context context) {
        super(context, "ad.db", null, 9);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(AdTableSchema.imageTableSql);
        db.execSQL(AdTableSchema.videoTableSql);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same path as an upgrade.
        this.onUpgrade(db, 9, 9);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ad_local_img");
        db.execSQL("DROP TABLE IF EXISTS ad_local_vi");
        this.onCreate(db);
    }
}
