package standin.start;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Stands in for the device's media scanner (Robolectric's records the paths and never answers):
 * each scanned path is answered on the scanner's own thread, as Android does, with its media store
 * URI; the files themselves are listed by DeviceMedia, which scans the storage on every query.
 */
@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        if (callback == null || paths == null) return;
        new Thread(() -> {
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.withAppendedPath(MediaStore.Files.getContentUri("external"),
                        String.valueOf(path.hashCode() & 0x7fffffff)));
            }
        }, "media-scanner").start();
    }
}
