/*
 * Produces the image for a media item as an in-memory PNG stream for the image-loading library.
 * loadData branches on the key's media type. For music it reads album art from the media content
 * provider. For video it builds a frame thumbnail. The bitmap is then re-encoded by
 * compressToStream and passed to the callback. Art decoding is subsampled toward the requested
 * width and height. cleanup clears the key, so any loadData after it reports failure.
 */
package com.ixnobex.library.base.albumart;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.ixnobex.library.base.BaseContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class AlbumArtFetcher implements DataFetcher<InputStream> {

    /**
     * Base URI for album-level art; a positive album id is appended to it as the last path
     * segment.
     */
    private final static Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private MediaKey info;
    /**
     * Target size in pixels; it sets the subsampling in the decoders and the output size of video
     * thumbnails.
     */
    private int width;
    private int height;

    public AlbumArtFetcher(MediaKey info, int width, int height) {
        this.info = info;
        this.width = width;
        this.height = height;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        if (info == null) {
            callback.onLoadFailed(new IllegalStateException("media image info is null"));
            return;
        }

        Bitmap bmp = null;
        InputStream stream = null;
        try {
            // A null media type makes this switch throw a NullPointerException, which the catch
            // below turns into a failed load.
            switch (info.getMediaType()) {
                case Music:
                    bmp = loadAlbumArt();
                    stream = compressToStream(bmp);
                    break;
                case Video:
                    bmp = loadVideoThumbnail();
                    stream = compressToStream(bmp);
                    break;
            }
            // The stream is null when no bitmap was produced, because compressToStream then
            // returns null.
            if (stream != null) {
                callback.onDataReady(stream);
            } else {
                callback.onLoadFailed(new IllegalStateException("media image could not be loaded"));
            }
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        // After this, loadData fails at once with "media image info is null" until a new fetcher
        // is built.
        if (info != null) {
            info = null;
        }
    }

    @Override
    public void cancel() {
    }

    private Bitmap loadAlbumArt() {
        if (info == null) {
            return null;
        }
        Context context = BaseContext.getAppContext();
        if (context == null) {
            return null;
        }

        long id = info.getMediaId();
        long albumId = info.getAlbumId();
        Uri uri = null;
        Bitmap bm = null;
        try {
            // An album id of 42 gives ".../audio/albumart/42"; without a positive album id the
            // per-track path ".../audio/media/<mediaId>/albumart" is used.
            if (albumId > 0) {
                uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
            } else {
                uri = Uri.parse(String.format("content://media/external/audio/media/%s/albumart", id));
            }
            ContentResolver res = context.getContentResolver();
            if (res == null) {
                return null;
            }
            // The content stream is tried first; only a null result opens the same URI again as a
            // file descriptor.
            bm = decodeStream(res.openInputStream(uri));
            if (bm == null) {
                bm = decodeFileDescriptor(res.openFileDescriptor(uri, "r"));
            }
            if (bm != null) {
                // A bitmap whose config is null is replaced by an immutable RGB_565 copy.
                if (bm.getConfig() == null) {
                    bm = bm.copy(Bitmap.Config.RGB_565, false);
                }
            }
        } catch (Exception e) {
            // Provider errors such as missing art are only logged, so the caller gets null or
            // whatever was decoded before the error.
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Decodes in two passes: bounds only to read the size, then a real RGB_565 decode at the
     * computed sample size. The stream is closed in every case.
     */
    private Bitmap decodeStream(InputStream stream) {
        if (stream == null) {
            return null;
        }
        Bitmap bm = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, opts);
            opts.inSampleSize = calculateInSampleSize(opts, width, height);
            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bm = BitmapFactory.decodeStream(stream, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }

    /**
     * Uses the same two-pass decode as decodeStream, but reads the file descriptor, and closes the
     * ParcelFileDescriptor on every path after the null check.
     */
    private Bitmap decodeFileDescriptor(ParcelFileDescriptor pfd) {
        if (pfd == null) {
            return null;
        }
        Bitmap bm = null;
        FileDescriptor fd = null;
        try {
            fd = pfd.getFileDescriptor();
            if (fd == null) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, opts);
            opts.inSampleSize = calculateInSampleSize(opts, width, height);
            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bm = BitmapFactory.decodeFileDescriptor(fd, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }

    /**
     * Doubles the sample size while both halved dimensions still exceed the request. For a
     * 1000x800 image and a 200x200 request: the halves are 500 and 400, so 1 becomes 2; then 250 >
     * 200 but 200 is not > 200, so the result is 2, decoding at 500x400. Returns 1 when any size
     * is non-positive or the image already fits.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > 0 && height > 0 && reqWidth > 0 && reqHeight > 0) {
            if (width > reqWidth || height > reqHeight) {
                final int halfWidth = width / 2;
                final int halfHeight = height / 2;
                while ((halfWidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqHeight) {
                    inSampleSize *= 2;
                }
            }
        }
        return inSampleSize;
    }

    /**
     * Returns null on any Throwable. This includes errors rather than only exceptions.
     */
    private Bitmap loadVideoThumbnail() {
        if (info == null) {
            return null;
        }
        Context context = BaseContext.getAppContext();
        if (context == null) {
            return null;
        }
        Bitmap bm = null;
        try {
            bm = ThumbnailUtils.createVideoThumbnail(info.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            // Scales and crops the frame to exactly width x height and recycles the input bitmap.
            bm = ThumbnailUtils.extractThumbnail(bm, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            // Falls back to the media store's mini thumbnail, looked up by id, when the path-based
            // frame gives nothing.
            if (bm == null && info.getMediaId() > 0) {
                final BitmapFactory.Options option = new BitmapFactory.Options();
                option.inDither = false;
                option.inPreferredConfig = Bitmap.Config.RGB_565;
                bm = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), info.getMediaId(), MediaStore.Video.Thumbnails.MINI_KIND, option);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return bm;
    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument of 100 has no effect. A null
     * bitmap makes compress throw; that is caught here and null is returned.
     */
    private InputStream compressToStream(Bitmap bmp) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return new ByteArrayInputStream(stream.toByteArray());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
