package standin.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Locale;

/**
 * Stands in for the device's media store (Robolectric has none): before each query it scans the
 * external storage as the media scanner does (less the app's own folders), one row per picture or video file (_data, mime_type,
 * width and height of pictures, duration of MP4 videos from their header, _size, media_type) in an
 * in-memory SQLite table, then answers the app's
 * own projection, selection and order on MediaStore.Files (content://media/...).
 */
public final class DeviceMedia extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider under the media authority. */
    static void install() {
        Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (" + FileColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FileColumns.DATA + " TEXT UNIQUE, " + FileColumns.MIME_TYPE + " TEXT, "
                + FileColumns.WIDTH + " INTEGER, " + FileColumns.HEIGHT + " INTEGER, "
                + FileColumns.DURATION + " INTEGER, " + FileColumns.SIZE + " INTEGER, "
                + FileColumns.MEDIA_TYPE + " INTEGER, " + FileColumns.DISPLAY_NAME + " TEXT, "
                + FileColumns.DATE_MODIFIED + " INTEGER)");
        return true;
    }

    /** The scanner's pass over the whole storage. */
    private void scan() {
        // a file keeps its row (and _id) while it is there
        try (Cursor rows = db.query("files", new String[]{FileColumns.DATA}, null, null, null, null, null)) {
            while (rows.moveToNext()) {
                if (!new File(rows.getString(0)).exists()) db.delete("files", FileColumns.DATA + "=?", new String[]{rows.getString(0)});
            }
        }
        scan(Environment.getExternalStorageDirectory());
    }

    /** The app's own folders on the storage (Android/data/PACKAGE on a device), which the media store leaves out. */
    private boolean appOwn(File dir) {
        return dir.equals(getContext().getExternalCacheDir()) || dir.equals(getContext().getExternalFilesDir(null));
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                if (!appOwn(f)) scan(f);
                continue;
            }
            String name = f.getName().toLowerCase(Locale.ROOT);
            String ext = name.substring(name.lastIndexOf('.') + 1);
            String mime;
            int type;
            switch (ext) {
                case "jpg": case "jpeg": mime = "image/jpeg"; type = FileColumns.MEDIA_TYPE_IMAGE; break;
                case "png": mime = "image/png"; type = FileColumns.MEDIA_TYPE_IMAGE; break;
                case "gif": mime = "image/gif"; type = FileColumns.MEDIA_TYPE_IMAGE; break;
                case "webp": mime = "image/webp"; type = FileColumns.MEDIA_TYPE_IMAGE; break;
                case "mp4": mime = "video/mp4"; type = FileColumns.MEDIA_TYPE_VIDEO; break;
                default: continue;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            if (type == FileColumns.MEDIA_TYPE_IMAGE) {
                try (java.io.InputStream in = new java.io.FileInputStream(f)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                } catch (java.io.IOException e) {
                    continue;
                }
            }
            ContentValues row = new ContentValues();
            row.put(FileColumns.DATA, f.getAbsolutePath());
            row.put(FileColumns.MIME_TYPE, mime);
            row.put(FileColumns.WIDTH, Math.max(bounds.outWidth, 0));
            row.put(FileColumns.HEIGHT, Math.max(bounds.outHeight, 0));
            row.put(FileColumns.DURATION, type == FileColumns.MEDIA_TYPE_VIDEO ? duration(f) : 0);
            row.put(FileColumns.SIZE, f.length());
            row.put(FileColumns.MEDIA_TYPE, type);
            row.put(FileColumns.DISPLAY_NAME, f.getName());
            row.put(FileColumns.DATE_MODIFIED, f.lastModified() / 1000);
            db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** A video's length in ms from its MP4 header (moov/mvhd), 0 when there is none. */
    private static long duration(File f) {
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(f))) {
            while (true) {
                int size = in.readInt();
                String box = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()},
                        java.nio.charset.StandardCharsets.US_ASCII);
                if (box.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long scale = in.readInt() & 0xffffffffL;
                    long length = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? 0 : length * 1000 / scale;
                }
                if (!box.equals("moov")) in.skipBytes(size - 8);
            }
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        scan();
        String id = uri.getLastPathSegment();
        if (id != null && id.matches("\\d+")) {
            // one item's uri (content://media/external/images/media/ID)
            return db.query("files", projection, FileColumns._ID + "=?", new String[]{id}, null, null, sort);
        }
        return db.query("files", projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
