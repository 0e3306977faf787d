/*
 * Defines how a media picker screen is started and how it reports back. A launcher takes a
 * referer, a SelectConfig and a callback, and the callback receives either one LocalMedia or a
 * list of them.
 */
package com.ixnobex.feature.picture.publish;

import com.ixnobex.feature.base.publish.ui.FragmentProvider;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;

import java.util.List;

public interface MediaPublishView extends FragmentProvider {

    interface MediaLauncher {
        /**
         * 选择图片或者视频
         *
         * @param referer  来源
         * @param config   配置
         * @param callback 返回
         */
        MediaPublishView start(String referer, SelectConfig config, SelectCallback callback);
    }

    /**
     * Two abstract methods share one name, so this is not a functional interface and cannot be a
     * lambda; implementers must supply both.
     */
    interface SelectCallback {

        /**
         * 单选的情况回调
         */
        void onSelected(LocalMedia media);


        /**
         * 多选的情况回调
         */
        void onSelected(List<LocalMedia> mediaList);
    }


}
