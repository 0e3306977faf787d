/*
 * Runs the picture picker over media-store rows the test supplies. MediaStoreRows answers every
 * query with one shared cursor. openPicker fills that cursor from photo files, registers the
 * provider, opens the multi-pick fragment and waits for the grid to fill. The tests then tap the
 * index badges and Done, and the list callback adds each handed-over pick to picked. One test
 * checks that a row with no file behind it is left out and that picks come back in tap order, and
 * the other checks renumbering after an un-pick.
 */
package com.ixnobex.feature.picture.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.R;
import com.ixnobex.feature.picture.publish.MediaPublishView;
import com.ixnobex.feature.picture.publish.SelectConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectPictureTest {

    /** The device's media store: the rows it was given, whatever the query. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * The cursor is static because Robolectric creates the provider instance itself.
         * openPicker sets it before registering, and every query gets this same cursor whatever
         * its URI, projection or selection.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final List<LocalMedia> picked = new ArrayList<>();
    private Fragment fragment;
    private RecyclerView grid;

    /** The picker in multi-pick mode over the given photo files (newest first in the store). */
    private void openPicker(File... photos) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted on the application shadow before the picker loads.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The columns are in the order each row below fills them.
        MediaStoreRows.rows = new MatrixCursor(new String[]{"_id", "_data", "mime_type", "width", "height", "duration", "_size"});
        for (int i = 0; i < photos.length; i++) {
            // _id counts down from photos.length, so the first file given gets the largest id: for
            // three files the ids are 3, 2, 1. Each row is an 8 by 8 JPEG of 3 bytes with duration
            // 0, and the 3 bytes match what photo writes.
            MediaStoreRows.rows.addRow(new Object[]{photos.length - i, photos[i].getPath(), "image/jpeg", 8, 8, 0, 3});
        }
        // Registers the provider under the authority media, which MediaStore content URIs use.
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup runs onCreate, because AppCompatActivity will not
        // start without an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        SelectConfig config = new SelectConfig.Builder().setMultiSelect(true).setShowPreview(false).build();
        // Only the list callback records picks. The single-item callback is left empty.
        MediaPublishView picker = new SelectPictureFragmentFactory().start("test", config, new MediaPublishView.SelectCallback() {
            @Override
            public void onSelected(LocalMedia media) {
            }

            @Override
            public void onSelected(List<LocalMedia> mediaList) {
                picked.addAll(mediaList);
            }
        });
        fragment = picker.getFragment();
        // commitNow creates the view at once, so the grid can be looked up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        grid = fragment.getView().findViewById(R.id.recyclerView);
        // The adapter fills asynchronously. The loop runs up to 100 rounds of a 20 ms sleep plus a
        // main-looper idle, about 2 s, until data arrives; if none does, the loop just ends and
        // the assertions fail later.
        for (int i = 0; i < 100 && ((SelectedMediaAdapter) grid.getAdapter()).getData().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measure specs of 0 mean UNSPECIFIED with size 0. The explicit 800 by 800 layout then
        // binds the visible view holders that badge looks up.
        grid.measure(0, 0);
        grid.layout(0, 0, 800, 800);
    }

    private TextView badge(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // badge only works on rows inside the 800 by 800 layout.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvCheckIndex);
    }

    /**
     * The gallery lists the photos still on the device (a row whose file is gone is left
     * out); in multi-pick each tap numbers the photo, and Done hands the picks over in tap order.
     */
    @Test
    public void multiPickHandsOverPhotosInTapOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // newer is passed first, so it gets the higher _id. gone.jpg, passed in the middle, is
        // never written.
        File newer = photo(app, "second.jpg");
        File older = photo(app, "first.jpg");
        openPicker(newer, new File(app.getFilesDir(), "gone.jpg"), older);
        // Of the three rows, one has no file, so two photos are listed.
        assertEquals(2, ((SelectedMediaAdapter) grid.getAdapter()).getData().size());

        // tap the older photo (shown second) first, then the newer one
        badge(1).performClick();
        badge(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView done = fragment.getView().findViewById(R.id.tvDone);
        assertEquals("DONE(2)", done.getText().toString());
        // newer was picked second, so its badge shows 2.
        assertEquals("2", badge(0).getText().toString());

        done.performClick();
        assertEquals(2, picked.size());
        // Picks are handed over in tap order, not grid order, and each is tagged as coming from
        // the album.
        assertEquals(older.getPath(), picked.get(0).getPath());
        assertEquals(newer.getPath(), picked.get(1).getPath());
        assertEquals("album", picked.get(0).getSource());
    }

    /** Un-picking the first pick moves the later picks up: #2 and #3 become #1 and #2. */
    @Test
    public void unpickRenumbersLaterPicks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three photos sit at positions 0, 1 and 2 with ids 3, 2 and 1.
        openPicker(photo(app, "a.jpg"), photo(app, "b.jpg"), photo(app, "c.jpg"));
        badge(0).performClick();
        badge(1).performClick();
        badge(2).performClick();
        // Tapping position 0 again un-picks it, after picks 1, 2 and 3 were made.
        badge(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The un-picked photo shows an empty badge, while b and c move from 2 and 3 to 1 and 2.
        assertEquals("", badge(0).getText().toString());
        assertEquals("1", badge(1).getText().toString());
        assertEquals("2", badge(2).getText().toString());
        assertEquals("DONE(2)", ((TextView) fragment.getView().findViewById(R.id.tvDone)).getText().toString());
    }

    /**
     * Writes 3 bytes into the app's files folder, so the file exists on disk and matches the _size
     * of 3 in the rows.
     */
    private static File photo(Application app, String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }
}
