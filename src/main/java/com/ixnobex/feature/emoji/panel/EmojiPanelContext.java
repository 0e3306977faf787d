/*
 * Loads the saved list once when built, changes it only in memory through add, and writes it back
 * as one space-joined string on release.
 */
package com.ixnobex.feature.emoji.panel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixnobex.feature.emoji.data.EmojiStore;
import com.ixnobex.feature.emoji.model.Emoji;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Recent emoji of the emoji panel, kept in shared preferences: most recent first, each emoji
 * once, at most MAX_RECENT. Picks are kept in memory and written out on release().
 */
public class EmojiPanelContext implements EmojiStore {

    static final int MAX_RECENT = 32;
    private static final String PREFS = "emoji_recent";
    private static final String KEY = "recent";
    private static final String SEPARATOR = " ";

    private final SharedPreferences prefs;
    private final LinkedList<Emoji> recent = new LinkedList<>();

    public EmojiPanelContext(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY, "");
        if (!TextUtils.isEmpty(saved)) {
            for (String text : saved.split(SEPARATOR)) {
                recent.add(new Emoji(text));
            }
        }
    }

    @Override
    public void add(Emoji emoji) {
        if (emoji == null) {
            return;
        }
        // remove uses Emoji.equals, so picking an emoji already held moves it to the front: with
        // [A, B, C], adding B gives [B, A, C].
        recent.remove(emoji);
        recent.addFirst(emoji);
        // A new pick onto a full list of 32 drops the oldest.
        while (recent.size() > MAX_RECENT) {
            recent.removeLast();
        }
    }

    @Override
    public Collection<Emoji> getRecent() {
        // Returns a copy, so callers may iterate it while add changes the list.
        return new ArrayList<>(recent);
    }

    @Override
    public void release() {
        StringBuilder sb = new StringBuilder();
        for (Emoji emoji : recent) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(emoji.getText());
        }
        // apply writes asynchronously; an empty list stores "", which the constructor reads as no
        // recent emoji.
        prefs.edit().putString(KEY, sb.toString()).apply();
    }
}
