/*
 * Base for handlers of custom tags inside wlml markup. RichTextTagHandler calls onStart with the
 * tag's attributes when the tag opens and onEnd when it closes, both on the same Editable being
 * built.
 */
package com.lanreza.starhalo.ui.upload.richtext;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;

import org.xml.sax.Attributes;

public abstract class RichTagHandler {
    private Context context;

    public RichTagHandler(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onStart(Editable editable, Attributes attributes);

    public abstract void onEnd(Editable editable);

    /**
     * Returns the final entry of getSpans over the whole text, or null when there is none. It is
     * useful in onEnd to find a span that onStart placed.
     */
    public static <T> T getLastSpan(Spanned spanned, Class<T> kind) {
        T[] spans = spanned.getSpans(0, spanned.length(), kind);
        if(spans.length == 0)
            return null;

        return spans[spans.length -1];
    }
}
