/*
 * Callback contract through which a sticker maker reports a created file and pack identity, or a
 * failure reason.
 */
package com.lanreza.starhalo.ui.image;

import com.ixnobex.library.base.view.ContextView;

public interface StickerCallbacks {

    interface StickerCreateCallback extends ContextView {
        void onSuccess(String path, String packName, String identifier);

        void onFailed(String reason);
    }
}
