/*
 * Turns a click on a feed operation item into navigation. The click is reported first, then the
 * item's kind picks the destination: a detail screen, a topic home, an in-app web page or a deep
 * link. Items of no handled kind, or whose target is null or empty, are reported but open nothing.
 */
package com.lanreza.starhalo.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.lanreza.starhalo.entity.AdEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.detail.ImageDetailV2Activity;
import com.lanreza.starhalo.ui.detail.VideoDetailActivity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.moment.MomentDetailActivity;
import com.lanreza.starhalo.ui.tag.TopicHomeFragment;

public class AdRouter {

    public static void handleAdClick(Activity activity, AdEntity adEntity, String operationFrom) {
        if (adEntity == null || activity == null) return;

        // Reporting comes before any check on the target, so an item that opens nothing is still
        // counted.
        new FeedReporter().reportFeedOperationClick(operationFrom, adEntity);

        if (adEntity.isContentType()) {
            VideoEntity videoEntity = adEntity.getItem();
            if (videoEntity != null) {
                // Content items are checked as video, then picture, then moment, and the first
                // match wins. Any other content type opens nothing.
                if (VideoEntity.isVideoType(videoEntity)) {
                    VideoDetailActivity.startWithTransition(activity, videoEntity, operationFrom, false, false, null, null);
                } else if (VideoEntity.isPictureType(videoEntity)) {
                    ImageDetailV2Activity.start(activity, videoEntity, operationFrom, null);
                } else if (VideoEntity.isMomentType(videoEntity)) {
                    MomentDetailActivity.launchWithVideo(activity, videoEntity, operationFrom, null);
                }
            }
        } else if (adEntity.isTagType()) {
            TagChildEntity tag = adEntity.getTag();
            if (tag != null) {
                TopicHomeFragment.openTopicHome(activity, tag, operationFrom);
            }
        } else if (adEntity.isExternalPageType()) {
            // External pages open in the app's own web view, while deep-link items hand the same
            // jump_info string to DeepLinkDispatcher instead.
            if (!TextUtils.isEmpty(adEntity.getJump_info())) {
                WebUrlHelper.openInAppPage(activity, adEntity.getJump_info(), operationFrom);
            }
        } else if (adEntity.isDeepLinkType()) {
            if (!TextUtils.isEmpty(adEntity.getJump_info())) {
                DeepLinkDispatcher.dispatchUri(activity, adEntity.getJump_info());
            }
        }
    }
}
