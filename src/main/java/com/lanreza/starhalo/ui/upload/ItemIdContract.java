package com.lanreza.starhalo.ui.upload;

import com.ixnobex.library.base.view.ContextView;

/**
 * Sensitive-word check of the post text: the callback takes the text to check, and the view gets
 * the result with the checked text or an error message.
 */
public interface ItemIdContract {

    interface ItemIdView extends ContextView {
        void onResult(boolean success, String message);
    }

    interface ItemIdCallback {
        void checkText(String text);
    }
}
