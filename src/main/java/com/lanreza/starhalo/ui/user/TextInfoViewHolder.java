/*
 * Holder for a plain text row in the mixed feed: create inflates the text-info layout without
 * attaching it to the parent, and bindText writes the given string into the view with id text.
 */
package com.lanreza.starhalo.ui.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.R;

public class TextInfoViewHolder extends BaseViewHolder {

    public static TextInfoViewHolder create(ViewGroup parent, String source) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_text_info_view_item, parent, false);
        return new TextInfoViewHolder(view, source);
    }

    public TextInfoViewHolder(View view, String source) {
        super(view);
    }

    public void bindText(String text) {
        setText(R.id.text, text);
    }

}
