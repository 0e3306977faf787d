/*
 * Media kinds the fetcher loads; each ordinal forms part of MediaKey's key string.
 */
package com.ixnobex.library.base.albumart;

public enum MediaType {
    Music,
    Video
}
