/*
 * Loads a bundled asset into a String by copying it in 4 KB chunks through a byte buffer.
 */
package com.ixnobex.feature.ad.mediator.stats;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a bundled asset as UTF-8 text; null when it is missing.
 */
public class AssetReader {

    public static String readAsset(Context context, String name) {
        // try-with-resources closes the asset stream; a missing asset throws IOException and so
        // gives null, while an empty one gives "".
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
