/*
 * Supplies the comment feature's tag lists for videos, images and moments from remote
 * configuration. Each getter reads one key of the "comment" entry in the "buss" config group as a
 * list of strings, passing null as the default argument.
 */
package com.lanreza.starhalo.bridge;

import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.comment.query.CommentListSource;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;

import java.util.List;

public class CommentTagConfig implements CommentListSource {

    @Override
    public List<String> getVideoTags() {
        // The anonymous TypeToken subclass keeps the generic List<String> type at runtime, which a
        // plain List.class could not express.
        return RemoteConfig.INSTANCE.getConfig("buss", "comment")
                .getObjectByType("video", new TypeToken<List<String>>() {}.getType(), null);
    }

    @Override
    public List<String> getImageTags() {
        return RemoteConfig.INSTANCE.getConfig("buss", "comment")
                .getObjectByType("image", new TypeToken<List<String>>() {}.getType(), null);
    }

    @Override
    public List<String> getMomentTags() {
        return RemoteConfig.INSTANCE.getConfig("buss", "comment")
                .getObjectByType("moment", new TypeToken<List<String>>() {}.getType(), null);
    }
}
