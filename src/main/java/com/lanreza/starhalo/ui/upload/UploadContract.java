/*
 * Pairs a view that shows a prepared ContentUpload and is told when it is saved with a presenter
 * that prepares and saves it.
 */
package com.lanreza.starhalo.ui.upload;

import com.ixnobex.library.base.view.ContextView;
import com.lanreza.starhalo.db.ContentUpload;

public interface UploadContract {

    interface UploadView extends ContextView {

        void showUpload(ContentUpload contentUpload);

        void onSaveComplete();

    }

    interface UploadPresenter {

        void prepareContent();

        void saveUpload(ContentUpload contentUpload);

    }

}
