/*
 * Builds StickerPack objects from the provider's metadata cursor, one pack per row including its
 * store links. loadStickerPacks then fills each pack with stickers through StickerContentLoader.
 * load returns an empty list when the query gives no cursor; loadStickerPacks makes one more
 * provider query for each pack.
 */
package com.lanreza.starhalo.sticker;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sticker packs back through StickerContentProvider, as WhatsApp does.
 */
public class StickerPackLoader {

    /**
     * The packs' metadata only; their stickers come from StickerContentLoader.
     */
    public static ArrayList<StickerPack> load(Context context) {
        ArrayList<StickerPack> packs = new ArrayList<>();
        // getColumnIndexOrThrow below throws IllegalArgumentException for a missing column, so the
        // provider's column names must match these exactly.
        Cursor cursor = context.getContentResolver().query(StickerContentProvider.METADATA_URI, null, null, null, null);
        if (cursor == null) {
            return packs;
        }
        try {
            while (cursor.moveToNext()) {
                StickerPack pack = new StickerPack(
                        cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_email")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_website")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_privacy_policy_website")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_license_agreement_website")));
                // The links are set after construction because the constructor takes only the
                // eight metadata columns. The iOS column here is ios_app_download_link, while
                // contents.json uses the key ios_app_store_link.
                pack.setPlayStoreLink(cursor.getString(cursor.getColumnIndexOrThrow("android_play_store_link")));
                pack.setIosAppLink(cursor.getString(cursor.getColumnIndexOrThrow("ios_app_download_link")));
                packs.add(pack);
            }
        } finally {
            cursor.close();
        }
        return packs;
    }

    /**
     * The packs with their stickers.
     */
    public static List<StickerPack> loadStickerPacks(Context context) {
        // Stickers are loaded into the same pack objects, so the list returned is the one load
        // built.
        ArrayList<StickerPack> packs = load(context);
        for (StickerPack pack : packs) {
            StickerContentLoader.loadStickers(context, pack);
        }
        return packs;
    }
}
