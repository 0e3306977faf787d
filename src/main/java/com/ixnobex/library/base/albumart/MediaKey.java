/*
 * Identifies one media item for caching, by media id, album id, path and media type. Equality, the
 * hash and the disk-cache digest all come from the same colon-joined string. Two keys with equal
 * fields therefore share memory and disk cache entries.
 */
package com.ixnobex.library.base.albumart;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class MediaKey implements Key {
    private long mediaId;
    private long albumId;
    private String path;
    private MediaType mediaType;

    /**
     * Computed lazily and then reused. This is valid only because none of the fields change after
     * construction.
     */
    private volatile byte[] keyBytes;
    /**
     * Zero means not yet computed; a string whose hash is 0 is simply rehashed on each call.
     */
    private int hashValue;

    public MediaKey(long mediaId, long albumId, String path, MediaType mediaType) {
        this.mediaId = mediaId;
        this.albumId = albumId;
        this.path = path;
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public long getMediaId() {
        return mediaId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getPath() {
        return path;
    }

    private String buildKeyString() {
        // For media id 7, album id 3, path "/a.mp3" and Music this yields "7:3:/a.mp3:0"; a null
        // type leaves the last part empty.
        return mediaId + ":" + albumId + ":" + path + ":" + (mediaType == null ? "" : mediaType.ordinal());
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = buildKeyString().getBytes(CHARSET);
        }
        return keyBytes;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getKeyBytes());
    }

    @Override
    public String toString() {
        return buildKeyString();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaKey) {
            MediaKey other = (MediaKey) o;
            return buildKeyString().equals(other.buildKeyString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (hashValue == 0) {
            hashValue = buildKeyString().hashCode();
        }
        return hashValue;
    }
}
