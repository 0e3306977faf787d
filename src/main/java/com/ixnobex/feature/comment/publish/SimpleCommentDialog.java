/*
 * Declares a simpler comment dialog that is shown with a fragment manager and tag. Its single
 * factory method takes a referer, the target vid and vuid, a user entity, an optional comment id
 * and content, and a send listener but no delete listener.
 */
package com.ixnobex.feature.comment.publish;

import androidx.fragment.app.FragmentManager;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.FragmentProvider;

public interface SimpleCommentDialog extends FragmentProvider {

    void show(FragmentManager manager, String tag);

    interface Factory {

        SimpleCommentDialog create(String referer,
                                   String vid,
                                   String vuid,
                                   UserEntity user,
                                   String commentId,
                                   String commentContent,
                                   OnCommentSendListener listener);

    }

}
