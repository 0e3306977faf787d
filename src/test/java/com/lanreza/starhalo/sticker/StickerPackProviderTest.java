/*
 * Writes a sticker pack's files and its contents JSON into the paths StickerContentProvider
 * reports, registers the provider under its authority, and reads everything back through
 * StickerPackLoader and the ContentResolver. The first test checks the pack's fields, the sticker
 * order and the file served for a listed sticker. The second test removes the contents file and
 * expects empty cursors. In both tests the files are in place before the provider is registered.
 */
package com.lanreza.starhalo.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerPackProviderTest {

    /**
     * Creates any missing parent directories so that the sticker directory and the contents path
     * can be written on a fresh file system.
     */
    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** A saved pack is listed back through the content provider, which serves its sticker files. */
    @Test
    public void savedPackIsListedAndServedThroughTheProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The id "1" is the pack segment used in the stickers_asset URI and in the metadata and
        // stickers queries below.
        StickerPack pack = new StickerPack("1", "My stickers", "me", "tray.png", "", "", "", "");
        List<Sticker> stickers = new ArrayList<>();
        for (String name : new String[]{"a.webp", "b.webp", "c.webp"}) {
            stickers.add(new Sticker(name, Arrays.asList("\uD83D\uDE00")));
            // Each sticker file holds exactly 5 bytes, which is the size checked later on the
            // served descriptor.
            write(new File(StickerContentProvider.getStickerDirPath(context), name), new byte[]{1, 2, 3, 4, 5});
        }
        pack.setStickers(stickers);
        write(new File(StickerContentProvider.getContentsJsonPath(context)), StickerPackJson.toJson(pack).getBytes("UTF-8"));
        Robolectric.setupContentProvider(StickerContentProvider.class, StickerContentProvider.AUTHORITY);

        List<StickerPack> packs = StickerPackLoader.loadStickerPacks(context);

        assertEquals(1, packs.size());
        assertEquals("My stickers", packs.get(0).getName());
        assertEquals(3, packs.get(0).getStickers().size());
        // Stickers come back in the order they were written, so index 1 is the second name,
        // b.webp.
        assertEquals("b.webp", packs.get(0).getStickers().get(1).getIdentifier());
        Uri file = Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/stickers_asset/1/b.webp");
        AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(file, "r");
        assertNotNull(fd);
        assertEquals(5, fd.createInputStream().available());
        // A file the pack does not list is not served.
        assertNull(context.getContentResolver().openAssetFileDescriptor(
                Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/stickers_asset/1/other.webp"), "r"));
    }

    /** Before any pack is saved, one pack's metadata and stickers come back as empty cursors. */
    @Test
    public void packQueriesBeforeAnyPackIsSavedAreEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting the contents JSON leaves the provider with no saved pack to answer from.
        new File(StickerContentProvider.getContentsJsonPath(context)).delete();
        Robolectric.setupContentProvider(StickerContentProvider.class, StickerContentProvider.AUTHORITY);

        for (String path : new String[]{"/metadata/1", "/stickers/1"}) {
            // No projection, selection or sort order is passed, so only the cursor's row count is
            // checked.
            Cursor cursor = context.getContentResolver().query(
                    Uri.parse("content://" + StickerContentProvider.AUTHORITY + path), null, null, null, null);
            assertEquals(0, cursor.getCount());
        }
    }
}
