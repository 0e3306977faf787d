/*
 * Drives the "more" options menu for one piece of content. The constructor builds a single
 * MoreDialog whose listener routes share, download and copy-link to ContentActionHelper under the
 * "video_more" label. The same listener handles favorite and not-interested locally, confirms
 * deletes in an alert dialog, and opens the repost upload screen. show displays that dialog and
 * reports that it was shown. Favorite and not-interested changes go to the callback, are reported
 * through HomeReporter, shown as a toast and posted on the default EventBus.
 */
package com.lanreza.starhalo.helper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.event.NoInterestEvent;
import com.lanreza.starhalo.ui.dialog.more.MoreDialog;
import com.lanreza.starhalo.ui.home.ContentActions;
import com.lanreza.starhalo.ui.home.HomeReporter;
import com.lanreza.starhalo.ui.home.PageSource;
import com.lanreza.starhalo.ui.upload.repost.RepostUploadActivity;

import org.greenrobot.eventbus.EventBus;

public class ContentMoreHelper {
    private FragmentActivity activity;
    private BaseContentEntity content;
    private ContentActions.Callback actionCallback;
    private PageSource pageSource;
    private MoreDialog moreDialog;

    /**
     * The dialog is created here even for null content; show is where null content is turned away.
     */
    public ContentMoreHelper(FragmentActivity activity, BaseContentEntity content, ContentActions.Callback actionCallback, PageSource pageSource) {
        this.activity = activity;
        this.content = content;
        this.actionCallback = actionCallback;
        this.pageSource = pageSource;
        moreDialog = MoreDialog.newInstance(content, new MoreDialog.OnActionListener() {
            @Override
            public void onShare() {
                // Share, download and copy-link all act on getShareContent, so photo posts go out
                // as their share version rather than the original entity.
                ContentActionHelper.share(activity, ContentMoreHelper.this.getShareContent(), pageSource, null, "video_more", actionCallback);
            }

            @Override
            public void onDownload() {
                ContentActionHelper.download(activity, ContentMoreHelper.this.getShareContent(), pageSource, null, "video_more", actionCallback);
            }

            @Override
            public void onCopyLink() {
                ContentActionHelper.copyLink(activity, ContentMoreHelper.this.getShareContent(), pageSource, null, "video_more", actionCallback);
            }

            @Override
            public void onFavorite() {
                ContentMoreHelper.this.toggleFavorite();
            }

            @Override
            public void onNotInterested() {
                ContentMoreHelper.this.markNotInterested();
            }

            @Override
            public void onDelete() {
                // Deletion runs only from the confirm button, with the page's source; cancel just
                // dismisses the dialog.
                new AlertDialog.Builder(activity).a(R.string.delete_upload_content)
                        .a(R.string.delete, (dialog, which) -> ContentActionHelper.delete(content, pageSource.getSource()))
                        .b(R.string.cancel, (dialog, which) -> dialog.dismiss()).c();
            }

            @Override
            public void onRepost() {
                RepostUploadActivity.start(activity, content, pageSource.getSource());
            }
        });
    }

    /**
     * With null content nothing is shown and no show event is reported.
     */
    public void show() {
        if (content == null) {
            return;
        }
        moreDialog.show(activity.m(), "moreDialog");
        new HomeReporter().reportMoreShow(content, pageSource);
    }

    // photo posts are shared as a dedicated share post
    private BaseContentEntity getShareContent() {
        // Only photo-type PostEntity instances are converted. Any other content, photo-type or
        // not, is passed through unchanged.
        if (BaseContentEntity.isPhotosType(this.content)) {
            BaseContentEntity content = this.content;
            if (content instanceof PostEntity) {
                return PostEntity.createSharePost((PostEntity) content);
            }
        }
        return this.content;
    }

    /**
     * The branch follows the current flag. The callback is told first and the flag changed
     * afterwards, so a flag read inside removeFavorite or addFavorite still shows the old value.
     * The add path also calls onFavoriteAdded once the flag is true.
     */
    private void toggleFavorite() {
        if (content.isClickFavorite()) {
            actionCallback.removeFavorite(content);
            content.setClickFavorite(false);
            new HomeReporter().reportRemoveFavorite(content, pageSource);
            ToastUtils.show(activity, R.string.removed_favorites);
        } else {
            actionCallback.addFavorite(content);
            content.setClickFavorite(true);
            actionCallback.onFavoriteAdded(content);
            new HomeReporter().reportAddFavorite(content, pageSource);
            ToastUtils.show(activity, R.string.add_favorites);
        }
        // The entity itself is posted, so subscribers receive it with its favorite flag already
        // updated.
        EventBus.getDefault().post(content);
    }

    private void markNotInterested() {
        actionCallback.markNotInterested(content);
        ToastUtils.show(activity, R.string.not_interested_tips);
        new HomeReporter().reportNotInterested(content, pageSource);
        EventBus.getDefault().post(new NoInterestEvent(content));
    }
}
