package com.lanreza.starhalo.sticker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fills a pack with its stickers from StickerContentProvider, each with its file size.
 */
public class StickerContentLoader {

    public static void loadStickers(Context context, StickerPack pack) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(StickerContentProvider.AUTHORITY).appendPath("stickers")
                .appendPath(pack.identifier).build();
        List<Sticker> stickers = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Emojis are stored joined by commas in one column: null or empty gives an
                    // empty list, and "a,b" splits into two entries.
                    String emojis = cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"));
                    Sticker sticker = new Sticker(cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name")),
                            TextUtils.isEmpty(emojis) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(emojis.split(","))));
                    // The path is the stickers directory with the pack identifier appended
                    // straight onto it, then the file name; File.length returns 0 for a missing
                    // file.
                    sticker.setSize(new File(StickerContentProvider.getStickersDir(context) + pack.identifier,
                            sticker.identifier).length());
                    stickers.add(sticker);
                }
            } finally {
                cursor.close();
            }
        }
        pack.setStickers(stickers);
    }
}
