/*
 * Holds one cached JSON text and the key string it belongs to, stored by Room under the int given
 * as keyHashCode. Any two keys given the same keyHashCode share one row, and the later insert
 * replaces the earlier one; the stored key tells which string the row holds.
 */
package com.lanreza.starhalo.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One cached JSON document, keyed by the hash code of its key string.
 */
@Entity
public class JsonCache {

    @PrimaryKey
    @ColumnInfo(name = "keyHashCode")
    private int keyHashCode;

    @ColumnInfo(name = "key")
    private String key;

    @ColumnInfo(name = "json")
    private String json;

    public JsonCache(int keyHashCode, String key, String json) {
        this.keyHashCode = keyHashCode;
        this.key = key;
        this.json = json;
    }

    public int getKeyHashCode() {
        return keyHashCode;
    }

    public String getKey() {
        return key;
    }

    public String getJson() {
        return json;
    }
}
