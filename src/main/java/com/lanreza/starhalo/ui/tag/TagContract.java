/*
 * Pairs the tag category screen with its presenter: the presenter can load cached and remote tags,
 * and the view receives categories plus a list of child tags.
 */
package com.lanreza.starhalo.ui.tag;

import com.ixnobex.library.base.view.ContextView;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TagEntity;

import java.util.List;

public interface TagContract {

    interface TagPresenterContract {

        /** Load local data */
        void loadCachedTags();

        /** Load remote data */
        void loadRemoteTags();
    }

    interface TagViewContract extends ContextView {

        void showTags(List<TagEntity> tags, List<TagChildEntity> childTags);
    }
}
