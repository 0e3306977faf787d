package com.lanreza.starhalo.ui.upload;

import com.ixnobex.library.base.view.ContextView;

/**
 * Ways to receive an item id: through a view with success flag, or a plain callback.
 */
public interface ItemIdContract {

    interface ItemIdView extends ContextView {
        void onResult(boolean sucess, String itemid);
    }

    interface ItemIdCallback {
        void onIdReceived(String itemid);
    }
}
