/*
 * Converts between contents.json text and StickerPack objects. parseStickerPacks reads the whole
 * stream into memory, decodes it as UTF-8 and builds a pack for each entry of sticker_packs,
 * copying the top-level store links into every pack. toJson goes the other way for a single pack
 * and writes the same key names that parseStickerPacks reads.
 */
package com.lanreza.starhalo.sticker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes contents.json: the store links at the top level and the list "sticker_packs",
 * whose keys are the column names StickerContentProvider serves.
 */
public class StickerPackJson {

    /**
     * A pack without an identifier, or text that is no JSON object, gives IllegalStateException.
     */
    public static List<StickerPack> parseStickerPacks(InputStream in) throws IOException, IllegalStateException {
        // The stream is read to its end but not closed here.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        try {
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            String playStoreLink = root.optString("android_play_store_link", null);
            String iosAppLink = root.optString("ios_app_store_link", null);
            List<StickerPack> packs = new ArrayList<>();
            // A missing sticker_packs key, or one that holds no array, gives an empty list rather
            // than an error.
            JSONArray packArray = root.optJSONArray("sticker_packs");
            for (int i = 0; packArray != null && i < packArray.length(); i++) {
                // getJSONObject throws JSONException for an entry that is not an object, and the
                // catch below turns that into IllegalStateException.
                JSONObject p = packArray.getJSONObject(i);
                String identifier = p.optString("identifier", null);
                // Packs are checked in order, so one pack without an identifier makes the whole
                // call throw, and any packs already parsed are lost.
                if (identifier == null || identifier.isEmpty()) {
                    throw new IllegalStateException("sticker pack identifier is empty");
                }
                StickerPack pack = new StickerPack(identifier, p.optString("name", null),
                        p.optString("publisher", null), p.optString("tray_image_file", null),
                        p.optString("publisher_email", null), p.optString("publisher_website", null),
                        p.optString("privacy_policy_website", null), p.optString("license_agreement_website", null));
                List<Sticker> stickers = new ArrayList<>();
                JSONArray stickerArray = p.optJSONArray("stickers");
                // image_file is required, because getString throws when it is missing, while
                // emojis is optional and defaults to an empty list.
                for (int j = 0; stickerArray != null && j < stickerArray.length(); j++) {
                    JSONObject s = stickerArray.getJSONObject(j);
                    List<String> emojis = new ArrayList<>();
                    JSONArray emojiArray = s.optJSONArray("emojis");
                    for (int k = 0; emojiArray != null && k < emojiArray.length(); k++) {
                        emojis.add(emojiArray.getString(k));
                    }
                    stickers.add(new Sticker(s.getString("image_file"), emojis));
                }
                pack.setStickers(stickers);
                // Every pack gets the same links, because the file keeps them at the root and not
                // per pack.
                pack.setPlayStoreLink(playStoreLink);
                pack.setIosAppLink(iosAppLink);
                packs.add(pack);
            }
            return packs;
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked, so callers catch one exception type for bad
            // syntax, wrong types and missing identifiers alike.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The whole contents.json holding this one pack.
     */
    public static String toJson(StickerPack pack) throws JSONException {
        // JSONObject.put with a null value removes the key, so null fields are left out of the
        // output rather than written as null.
        JSONObject p = new JSONObject();
        p.put("identifier", pack.identifier);
        p.put("name", pack.name);
        p.put("publisher", pack.publisher);
        p.put("tray_image_file", pack.trayIconFile);
        p.put("publisher_email", pack.publisherEmail);
        p.put("publisher_website", pack.publisherWebsite);
        p.put("privacy_policy_website", pack.privacyPolicyWebsite);
        p.put("license_agreement_website", pack.licenseWebsite);
        JSONArray stickers = new JSONArray();
        for (Sticker sticker : pack.getStickers()) {
            JSONObject s = new JSONObject();
            s.put("image_file", sticker.identifier);
            // A null emoji list is written as an empty array, so each sticker always has the
            // emojis key.
            s.put("emojis", new JSONArray(sticker.emojis == null ? new ArrayList<String>() : sticker.emojis));
            stickers.put(s);
        }
        p.put("stickers", stickers);
        JSONObject root = new JSONObject();
        root.put("android_play_store_link", pack.playStoreLink);
        root.put("ios_app_store_link", pack.iosAppLink);
        // The pack becomes the only element of sticker_packs, with its links moved back to the
        // root.
        root.put("sticker_packs", new JSONArray().put(p));
        return root.toString();
    }
}
