/*
 * Queries the MediaStore files table for images, videos or audio chosen by a type id, turns the
 * rows into LocalMedia objects and hands the list to a callback on the main thread. The type id is
 * also the loader id, so restartLoader selects the query in onCreateLoader. The delivered cursor
 * is copied on the main thread, parsed on a background thread under a class-wide lock and filtered
 * by FileDeleteUtils.exists; for id 101 it is also filtered to the saver and camera folders, and
 * the resulting count is posted on EventBus.
 */
package com.ixnobex.feature.picture.loader;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.event.LocalMediaNumberEvent;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.ExecutorHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalMediaLoader {
    /**
     * The files table holds every media kind, so each query narrows the rows by media_type.
     */
    private static final Uri EXTERNAL_FILES_URI = MediaStore.Files.getContentUri("external");

    /**
     * Matched as a substring of the full path, so a folder of this name at any depth counts.
     */
    public static final String DOWNLOAD_DIR = "WhatsAppSaver" + File.separator + "Download";

    /**
     * Absolute path of the public DCIM camera folder, read once when the class loads.
     */
    public static final String CAMERA_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
            + File.separator
            + "Camera";

    /**
     * The trailing separator makes only paths inside the folder match, not a sibling whose name
     * starts the same; the field is mutable and static, so a change affects every later load.
     */
    public static String statusesDir = "WhatsAppSaver"
            + File.separator
            + "Statuses"
            + File.separator;

    /**
     * onLoadFinished reads columns by their index here (1 path through 6 size), so reordering this
     * array changes which column each LocalMedia field gets; _ID at index 0 is not read back.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE};

    /**
     * One '?' for a single media type; with default bounds it gives 'media_type=? AND _size>0 AND
     * 0 < duration and duration <= 9223372036854775807'.
     */
    private static String buildSizeSelection(String duartionClause) {
        String selection = ""
                + FileColumns.MEDIA_TYPE
                + "=?"
                + " AND "
                + MediaStore.MediaColumns.SIZE
                + ">0"
                + " AND "
                + duartionClause;
        return selection;
    }

    /**
     * Two '?' are bound in order, the first to the image type and the second to the video type;
     * the duration range sits only in the video term, and without GIFs the image term also
     * requires mime_type!='image/gif'.
     */
    private static String buildMediaSelection(String duartionClause, boolean includeGif) {
        String selection = "";
        if (includeGif) {
            selection = ""
                    + "("
                    + FileColumns.MEDIA_TYPE
                    + "=?"
                    + ")"
                    + " OR "
                    + "("
                    + FileColumns.MEDIA_TYPE
                    + "=? AND "
                    + duartionClause
                    + ")"
                    + " AND "
                    + MediaStore.MediaColumns.SIZE
                    + ">0";
        } else {
            // The closing parenthesis here pairs with the '(' placed just before NOT_GIF below.
            String NOT_GIF = FileColumns.MEDIA_TYPE
                    + "=?"
                    + " AND "
                    + MediaColumns.MIME_TYPE
                    + "!='image/gif'"
                    + ")";
            selection = ""
                    + "("
                    + NOT_GIF
                    + " OR ("
                    + FileColumns.MEDIA_TYPE
                    + "=? AND "
                    + duartionClause
                    + ")"
                    + " AND "
                    + MediaStore.MediaColumns.SIZE
                    + ">0";
        }
        return selection;
    }

    /**
     * Builds the same text as buildMediaSelection; loader 101 uses it with pictureTypeArgs.
     */
    private static String buildPictureSelection(String duartionClause, boolean includeGif) {
        String selection = "";
        if (includeGif) {
            selection = ""
                    + "("
                    + FileColumns.MEDIA_TYPE
                    + "=?"
                    + ")"
                    + " OR "
                    + "("
                    + FileColumns.MEDIA_TYPE
                    + "=? AND "
                    + duartionClause
                    + ")"
                    + " AND "
                    + MediaStore.MediaColumns.SIZE
                    + ">0";
        } else {
            String NOT_GIF = FileColumns.MEDIA_TYPE
                    + "=?"
                    + " AND "
                    + MediaColumns.MIME_TYPE
                    + "!='image/gif'"
                    + ")";
            selection = ""
                    + "("
                    + NOT_GIF
                    + " OR ("
                    + FileColumns.MEDIA_TYPE
                    + "=? AND "
                    + duartionClause
                    + ")"
                    + " AND "
                    + MediaStore.MediaColumns.SIZE
                    + ">0";
        }
        return selection;
    }
    /**
     * Order matters: element 0 binds the image '?' and element 1 the video '?' in the two-term
     * selections.
     */
    private static final String[] allMediaTypeArgs = new String[]{String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)};
    /**
     * Same image-then-video values, used only by loader 101.
     */
    private static final String[] pictureTypeArgs = new String[]{String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)};


    /**
     * One-element argument array for selections with a single '?'.
     */
    private static String[] buildTypeArgs(int type) {
        return new String[]{String.valueOf(type)};
    }


    /**
     * Receives the parsed list on the main thread; the list is never null and is empty when the
     * cursor is missing, has no rows or cannot be read.
     */
    public interface LoadCallback {
        void loadComplete(List<LocalMedia> medias);
    }

    /**
     * Supplies the support LoaderManager and is the context for every CursorLoader.
     */
    private FragmentActivity activity;
    /**
     * Also the loader id: 0 images and videos, 1 images, 2 videos, 3 audio, 101 images and videos
     * from the saver and camera folders; any other value gets no query.
     */
    private int mediaType = 1;
    private boolean includeGif;
    /**
     * 0 means no upper bound; see buildDurationClause.
     */
    private long maxDuration = 0L;
    /**
     * When the resulting lower bound is 0 the test is strict, so rows with duration 0 or null
     * never match a duration clause.
     */
    private long minDuration = 0L;

    public LocalMediaLoader(FragmentActivity activity, int mediaType, boolean includeGif, long maxDuration, long minDuration) {
        this.activity = activity;
        this.mediaType = mediaType;
        this.includeGif = includeGif;
        this.maxDuration = maxDuration;
        this.minDuration = minDuration;
    }

    /**
     * restartLoader drops any earlier loader with the same id, so each call runs the query again
     * instead of reusing old results.
     */
    public void load(final LoadCallback callback) {
        activity.getSupportLoaderManager().restartLoader(mediaType, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                switch (id) {
                    case 0:
                        // Every duration clause here passes a cap of 0, so only maxDuration and
                        // minDuration limit the range.
                        String selection = buildMediaSelection(buildDurationClause(0, 0), includeGif);
                        return new CursorLoader(activity, EXTERNAL_FILES_URI, PROJECTION, selection, allMediaTypeArgs, FileColumns._ID + " DESC");
                    case 1:
                        // The image-only query has no duration test; GIFs are dropped by mime type
                        // unless includeGif is set.
                        return new CursorLoader(activity, EXTERNAL_FILES_URI, PROJECTION, includeGif ? "media_type=? AND _size>0" : "media_type=? AND _size>0 AND mime_type!='image/gif'", buildTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), FileColumns._ID + " DESC");
                    case 2:
                        return new CursorLoader(activity, EXTERNAL_FILES_URI, PROJECTION, buildSizeSelection(buildDurationClause(0, 0)), buildTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), FileColumns._ID + " DESC");
                    case 3:
                        // Audio gets a floor of 500, so with minDuration 0 the lower test becomes
                        // '500 <= duration'.
                        return new CursorLoader(activity, EXTERNAL_FILES_URI, PROJECTION, buildSizeSelection(buildDurationClause(0, 500)), buildTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO), FileColumns._ID + " DESC");
                    case 101:
                        return new CursorLoader(activity, EXTERNAL_FILES_URI, PROJECTION,  buildPictureSelection(buildDurationClause(0, 0), includeGif), pictureTypeArgs, FileColumns._ID + " DESC");
                }
                return null;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // The loader owns the delivered cursor, so its rows are copied before leaving the main thread.
                final Cursor rows = copyCursor(cursor);
                ExecutorHolder.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Cursor cursor = rows;
                        // The lock is on the class, so parses from all LocalMediaLoader instances
                        // run one at a time.
                        synchronized (LocalMediaLoader.class) {
                            final List<LocalMedia> result = new ArrayList<>();
                            try {
                                // A null copy or an empty cursor skips both parsing and the count
                                // event, and the callback gets an empty list.
                                if (cursor != null && cursor.getCount() > 0) {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            String path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                                            String pictureType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                                            int width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                                            int height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
                                            int duration = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[5]));
                                            long size = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[6]));
                                            Log.d("LocalImageLoader", path);
                                            if (FileDeleteUtils.exists(path)) {
                                                // loader 101 only keeps media from the saver and camera folders
                                                if (mediaType != 101 || path.contains(DOWNLOAD_DIR) || path.contains(statusesDir) || (path.contains(CAMERA_DIR) && path.contains("_welike"))) {
                                                    LocalMedia image = new LocalMedia();
                                                    image.setPath(path);
                                                    image.setName(new File(path).getName());
                                                    image.setMimeType(pictureType);
                                                    image.setWidth(width);
                                                    image.setHeight(height);
                                                    image.setDuration(duration);
                                                    image.setSize(size);
                                                    result.add(image);
                                                }
                                            }
                                        } while (cursor.moveToNext());
                                    }
                                    // The count is taken after the file and folder filters, so it
                                    // can be smaller than the cursor's row count.
                                    if (loader.getId() == 101) {
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new LocalMediaNumberEvent(result.size()));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            final List<LocalMedia> copyResult = new ArrayList<>(result);
                            ExecutorHolder.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.loadComplete(copyResult);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    /**
     * Copies every row into an in-memory MatrixCursor, keeping each cell's stored type, so the
     * background thread reads only the copy.
     */
    private static Cursor copyCursor(Cursor source) {
        if (source == null) {
            return null;
        }
        // A cursor that can no longer be read (one the loader closed) gives no rows, as a failed read
        // on the background thread did.
        try {
            // The source row count only sets the initial capacity of the copy.
            MatrixCursor copy = new MatrixCursor(source.getColumnNames(), source.getCount());
            if (source.moveToFirst()) {
                do {
                    Object[] row = new Object[source.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        // String cells, and any type not listed here, go to the default branch and
                        // are read as text.
                        switch (source.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                row[i] = source.getLong(i);
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                row[i] = source.getDouble(i);
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                row[i] = source.getBlob(i);
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                                row[i] = null;
                                break;
                            default:
                                row[i] = source.getString(i);
                        }
                    }
                    copy.addRow(row);
                } while (source.moveToNext());
            }
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the range text for the duration column: maxDuration 0, minDuration 0 and
     * defaultMinDura 0 give '0 < duration and duration <= 9223372036854775807', while minDuration
     * 3000 with defaultMinDura 500 gives '3000 <= duration and duration <= …'. A nonzero duration
     * argument lowers the upper bound further.
     */
    private String buildDurationClause(long duration, long defaultMinDura) {
        long max = maxDuration;
        if (max == 0) {
            max = Long.MAX_VALUE;
        }
        if (duration != 0) {
            max = Math.min(max, duration);
        }
        return String.format(Locale.CHINA, "%d <%s duration and duration <= %d", Math.max(defaultMinDura, minDuration), Math.max(defaultMinDura, minDuration) == 0 ? "" : "=", max);
    }
}
