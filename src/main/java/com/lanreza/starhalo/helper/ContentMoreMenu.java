/*
 * Builds one MoreDialog in the constructor and wires each listener callback to a share, repost,
 * favourite, not-interested or delete action. show() then displays that dialog and reports the
 * open. The favourite and not-interested actions go through the page's ActionPresenter, report to
 * FeedReporter, show a toast and post an event on the default EventBus so other screens hear of
 * the change. Each share passes "video_more" as its source and sends a share post for photo posts
 * instead of the content itself.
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
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.upload.repost.RepostUploadActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * The "more" menu of a feed item: MoreDialog's share row (repost, WhatsApp, Facebook, system
 * share) and operation row (favourite, not interested, delete), carried out through the page's
 * ActionPresenter. The current version of ContentMoreHelper.
 */
public class ContentMoreMenu {
    private final FragmentActivity activity;
    private final BaseContentEntity content;
    private final ShareAnimationController.ActionPresenter actionPresenter;
    private final StatKeyProvider statKeyProvider;
    private final MoreDialog moreDialog;

    public ContentMoreMenu(FragmentActivity activity, BaseContentEntity content,
                           ShareAnimationController.ActionPresenter actionPresenter, StatKeyProvider statKeyProvider) {
        this.activity = activity;
        this.content = content;
        this.actionPresenter = actionPresenter;
        this.statKeyProvider = statKeyProvider;
        // The dialog is built even when content is null; show() is where a null item is skipped.
        moreDialog = MoreDialog.newInstance(content, new MoreDialog.MoreDialogListener() {
            @Override
            public void repost() {
                RepostUploadActivity.start(activity, content, statKeyProvider.getReferer());
            }

            @Override
            public void shareWhatsApp() {
                ShareHelper.shareToWhatsApp(activity, getShareContent(), statKeyProvider, null, "video_more", actionPresenter);
            }

            @Override
            public void shareFacebook() {
                ShareHelper.shareToFacebook(activity, getShareContent(), statKeyProvider, null, "video_more", actionPresenter);
            }

            @Override
            public void shareMore() {
                ShareHelper.shareToSystem(activity, getShareContent(), statKeyProvider, null, "video_more", actionPresenter);
            }

            @Override
            public void toggleFavorite() {
                ContentMoreMenu.this.toggleFavorite();
            }

            @Override
            public void notInterested() {
                markNotInterested();
            }

            @Override
            public void deletePost() {
                // Deletion only happens from the positive button of this confirmation; cancel just
                // closes it.
                new AlertDialog.Builder(activity).setMessage(R.string.delete_upload_content)
                        .setPositiveButton(R.string.delete, (dialog, which) -> ShareHelper.deletePost(content, statKeyProvider.getReferer()))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).show();
            }
        });
    }

    public void show() {
        if (content == null) {
            return;
        }
        // The open is reported after the dialog is shown, and only for a non-null item.
        moreDialog.show(activity.getSupportFragmentManager(), "moreDialog");
        new FeedReporter().reportListMore(content, statKeyProvider);
    }

    /** Photo posts are shared as their share post. */
    private BaseContentEntity getShareContent() {
        // Both checks are needed because createSharePost takes a PostEntity; a photo item of
        // another class is shared as it is.
        if (BaseContentEntity.isPhotosType(content) && content instanceof PostEntity) {
            return PostEntity.createSharePost((PostEntity) content);
        }
        return content;
    }

    private void toggleFavorite() {
        // Branches on the item's current flag and flips it after the presenter call, so a second
        // tap undoes the first.
        if (content.isClickFavorite()) {
            actionPresenter.onUnfavorite(content);
            content.setClickFavorite(false);
            new FeedReporter().reportListFavoriteCancel(content, statKeyProvider);
            ToastUtils.showShort(activity, R.string.removed_favorites);
        } else {
            actionPresenter.onFavorite(content);
            content.setClickFavorite(true);
            // onReport is only called when adding a favourite, not when removing one.
            actionPresenter.onReport(content);
            new FeedReporter().reportListFavorite(content, statKeyProvider);
            ToastUtils.showShort(activity, R.string.add_favorites);
        }
        // The content object itself is posted as the event, carrying its new favourite flag.
        EventBus.getDefault().post(content);
    }

    private void markNotInterested() {
        actionPresenter.onFollow(content);
        ToastUtils.showShort(activity, R.string.not_interested_tips);
        new FeedReporter().reportListNotInterested(content, statKeyProvider);
        // Posted last, after the toast and the report, carrying the same content object.
        EventBus.getDefault().post(new NoInterestEvent(content));
    }
}
