/*
 * Declares the operations on the ContentUpload table: replace-on-conflict saves keyed by
 * createTime, deletion by entity or by file path, a listing with the newest createTime first, and
 * a row count. ContentUploadDao_Impl carries them out.
 */
package com.lanreza.starhalo.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ContentUploadDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(ContentUpload entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(List<ContentUpload> entities);

    @Delete
    void delete(ContentUpload entity);

    @Query("DELETE FROM ContentUpload WHERE contentFilePath = :contentFilePath")
    void deleteByFilePath(String contentFilePath);

    @Query("SELECT * FROM ContentUpload ORDER BY createTime DESC")
    List<ContentUpload> getAll();

    @Query("SELECT count(*) FROM ContentUpload")
    int count();
}
