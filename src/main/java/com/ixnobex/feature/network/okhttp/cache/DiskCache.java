/*
 * Stores cache entries on disk, one file per key under root. put writes the key as UTF, then four
 * longs, then the data length and its bytes, and get reads them back in that same order. get, put
 * and remove are synchronized on the instance, so one DiskCache never reads and writes at the same
 * time.
 */
package com.ixnobex.feature.network.okhttp.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps each cache entry in its own file under the cache directory, named by the key's hash.
 */
class DiskCache implements Cache2 {

    private final File root;

    DiskCache(File root) {
        this.root = root;
    }

    void init() {
        if (!root.exists()) {
            root.mkdirs();
        }
    }

    private File fileFor(String key) {
        // The name is the key's hashCode in hex plus the key's length, e.g. hash 0x1a2b and length
        // 12 give "1a2b_12". Two keys can still get the same name, which get detects by comparing
        // the stored key.
        return new File(root, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    @Override
    public synchronized CacheEntry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // A file that belongs to another key with the same name counts as a miss instead of
            // being returned.
            if (!key.equals(in.readUTF())) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            entry.length = in.readLong();
            entry.serverDate = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            // A truncated or unreadable file is deleted, so later gets for this key miss at once.
            file.delete();
            return null;
        }
    }

    public synchronized void put(String key, CacheEntry entry) {
        // Creates the root directory if it is missing, so put works even if init was never called.
        init();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileFor(key)))) {
            out.writeUTF(key);
            out.writeLong(entry.length);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            // The length prefix lets get size the array and read exactly that many bytes.
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            // FileOutputStream has already emptied the file, so after a failed write there is no
            // entry for this key.
            fileFor(key).delete();
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileFor(key).delete();
    }
}
