/*
 * Callback that receives the emoji a user tapped on a picker page.
 */
package com.ixnobex.feature.emoji.picker;

import com.ixnobex.feature.emoji.model.Emoji;

public interface EmojiSelectListener {

    void onEmojiSelected(Emoji emoji);
}
