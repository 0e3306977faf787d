/*
 * Handles the share and download actions on a feed post. shareOrDownload toggles a download shown
 * in a DownloadProgressView. The three share entry points report the share, then either share text
 * or a link directly, or download the media through downloadForShare and hand the saved path to
 * the sharing helper in com.lanreza.starhalo.share. downloadForShare reuses an existing download
 * task, can show a progress dialog, and reports success, failure and duration through FeedReporter
 * and EventBus. A static flag keeps failure dialogs from stacking, and deletePost removes a post
 * on the server when it has an item id before announcing the deletion.
 */
package com.lanreza.starhalo.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.download.DownloadManager2;
import com.lanreza.starhalo.download.DownloadTask2;
import com.lanreza.starhalo.download.listener.DownloadCallback;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.event.DismissProgressDialogEvent;
import com.lanreza.starhalo.event.DownloadEvent;
import com.lanreza.starhalo.feedad.AdLoaderHelper;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.dialog.ProgressDialog;
import com.lanreza.starhalo.ui.home.ClickStat;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.saved.StatusAndSavedFragment;
import com.lanreza.starhalo.ui.upload.MyUploadPresenter;
import com.lanreza.starhalo.ui.widget.DownloadProgressView;
import com.lanreza.starhalo.utils.AppUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class ShareHelper {
    /**
     * Shared by all callers; true while a failure dialog is open, and reset when it is confirmed,
     * cancelled or fails to show.
     */
    private static boolean dialogShowing = false;

    public interface PathCallback {
        void onPathReady(String path);
    }

    /**
     * Returns true only when a new download was started. statKeyProvider and actionPresenter are
     * used without null checks on the paths that need them.
     */
    public static boolean shareOrDownload(FragmentActivity activity, BaseContentEntity entity,
                                          StatKeyProvider statKeyProvider,
                                          DownloadProgressView downloadProgressView,
                                          String referer, ShareAnimationController.ActionPresenter actionPresenter) {
        if (!DownloadHelper.isDownloadable(entity)) {
            ToastUtils.showShortAsync("Current post does not support sharing");
            return false;
        }
        // A view in status 2 opens StatusAndSavedFragment with argument 1 instead of downloading
        // again.
        if (downloadProgressView != null && downloadProgressView.getStatus() == 2) {
            //open
            new FeedReporter().reportVideoListDownloadFinishClick(entity, statKeyProvider);
            FragmentContainerActivity.start(activity, StatusAndSavedFragment.newInstance(statKeyProvider.getReferer(), 1), activity.getString(R.string.my_files),
                    false);
            return false;
        }

        // A running task, or a view in status 1, means the tap cancels: the task is cancelled and
        // the view is reset to status 0 with zero progress.
        boolean isRunning = DownloadManager2.getInstance().isTaskRunning(entity.getDownloadId(), DownloadHelper.getDownloadUrl(entity));
        if (isRunning || downloadProgressView != null && downloadProgressView.getStatus() == 1) {
            DownloadManager2.getInstance().cancelTask(entity.getDownloadId(), DownloadHelper.getDownloadUrl(entity));
            if (downloadProgressView != null) {
                downloadProgressView.setStatus(0);
                downloadProgressView.setCurProgress(0);
            }
            new FeedReporter().reportVideoListDownloadCancel(entity, statKeyProvider);
            return false;
        }
        // Passes no dialog and no path callback, so an already existing task leads to nothing
        // further in downloadForShare, yet the presenter call and click report below still run.
        downloadForShare(activity, entity, statKeyProvider, downloadProgressView, false, null);
        actionPresenter.onShareStarted(entity);
        new FeedReporter().reportVideoListDownloadClick(entity, statKeyProvider, referer);
        return true;
    }

    /**
     * pathCallback receives the file path either at once, when a task already exists, or after a
     * successful download; needDialogProgress chooses the share flow with a ProgressDialog over
     * the plain download flow.
     */
    private static void downloadForShare(FragmentActivity activity, BaseContentEntity entity, StatKeyProvider statKeyProvider,
                                         DownloadProgressView downloadProgressView, boolean needDialogProgress, PathCallback pathCallback) {
        if (DownloadHelper.hasDownloadTask(entity)) {
            if (pathCallback != null) {
                pathCallback.onPathReady(DownloadManager2.getInstance().getDownloadPath(entity));
            }
            return;
        }

        // A running task only triggers a toast, and the path callback is not called for it.
        if (DownloadManager2.getInstance().isTaskRunning(entity.getDownloadId(), DownloadHelper.getDownloadUrl(entity))) {
            ToastUtils.showShort(activity, activity.getString(R.string.downloading));
            return;
        }

        if (needDialogProgress) {
            // The dialog receives the post, the stat keys and the download url, the same url the
            // ProgressEvent posted on error carries; any exception while showing it is ignored and
            // the download goes ahead.
            try {
                ProgressDialog progressDialog = new ProgressDialog();
                Bundle args = new Bundle();
                args.putParcelable("feed", entity);
                args.putString("top_tab", statKeyProvider.getTopTab());
                args.putString("bot_tab", statKeyProvider.getBotTab());
                args.putString("referer", statKeyProvider.getReferer());
                args.putString("url", DownloadHelper.getDownloadUrl(entity));
                progressDialog.setArguments(args);
                progressDialog.show(activity.getSupportFragmentManager(), "ProgressDialog");
            } catch (Exception e) {
            }
        }
        // Only for plain downloads, the referer suffix chooses the clearFeedDownload argument: 7
        // for postdt, viddt, momdt, imgdt or fs, 8 for opf_upost or opf_lpost, and 6 otherwise; a
        // referer ending in viddt gives 7.
        if (!needDialogProgress && statKeyProvider != null && statKeyProvider.getReferer() != null) {
            String referer = statKeyProvider.getReferer();
            if (referer.endsWith("postdt") || referer.endsWith("viddt") || referer.endsWith("momdt") || referer.endsWith("imgdt") || referer.endsWith("fs")) {
                AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).clearFeedDownload(7);
            } else if (referer.endsWith("opf_upost") || referer.endsWith("opf_lpost")) {
                AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).clearFeedDownload(8);
            } else {
                AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).clearFeedDownload(6);
            }
        }
        // Captured for the success report, which gets the elapsed milliseconds as an int.
        final long startTime = System.currentTimeMillis();
        DownloadHelper.download(activity, downloadProgressView, entity, new DownloadCallback() {
            @Override
            public void onError(DownloadTask2 task, int code, String msg) {
                new FeedReporter().reportVideoListDownloadFail(entity, statKeyProvider, "code: " + code +"msg: " + msg, statKeyProvider.getReferer());

                // Sends this url back to the not-started status with progress 0.
                EventBus.getDefault().post(new ProgressDialog.ProgressEvent(DownloadHelper.getDownloadUrl(entity), DownloadProgressView.DOWNLOAD_STATUS_NOT_START, 0));
                if (needDialogProgress) {
                    EventBus.getDefault().post(new DismissProgressDialogEvent());
                }
                // The dialog is built on the UI thread; the message is share_failed in the share
                // flow and download_failed otherwise.
                ExecutorHolder.runOnUiThread(() -> showFailure(activity, needDialogProgress));
            }

            private void showFailure(FragmentActivity activity, boolean needDialogProgress) {
                showPlayFailDialog(activity, needDialogProgress ? R.string.share_failed : R.string.download_failed);
            }

            @Override
            public void onComplete(DownloadTask2 task, File file) {
                // The click stat needs the activity's fragment manager, so it is skipped once the
                // activity is finishing; the other reports still run.
                if (activity != null && !activity.isFinishing()) {
                    ClickStat.report("download_success_times", activity.getSupportFragmentManager(), statKeyProvider.getReferer());
                }
                new FeedReporter().reportVideoListDownloadSuccess(entity, statKeyProvider, statKeyProvider.getReferer(), (int) (System.currentTimeMillis() - startTime));

                // The callback receives the absolute path of the downloaded file.
                if (pathCallback != null) {
                    pathCallback.onPathReady(file.getAbsolutePath());
                }
                EventBus.getDefault().post(new DownloadEvent(entity));
            }
        });
        // Sent right after the download is started, without waiting for its outcome.
        new FeedReporter().reportVideoListDownload(entity, statKeyProvider);
    }

    /**
     * Checks that the target app's package is installed before anything else, including the null
     * check on the post.
     */
    public static void shareToFacebook(FragmentActivity activity, BaseContentEntity entity, StatKeyProvider statKeyProvider,
                                       DownloadProgressView downloadProgressView,
                                       String referer, ShareAnimationController.ActionPresenter actionPresenter) {
        if (!AppUtil.isPackageInstalled(activity, "com.facebook.katana")) {
            ToastUtils.showShort(activity, activity.getString(R.string.install_facebook_first));
            return;
        }
        if (entity == null || entity.getResourceItem() == null) {
            return;
        }
        new FeedReporter().reportVideoListShare(entity, statKeyProvider, "fb_timeline", referer);
        // Downloadable posts share the media file once it is downloaded; others share the post's
        // share link as text and report success at once.
        if (DownloadHelper.isDownloadable(entity)) {
            shareToFacebookWithCallback(activity, entity, statKeyProvider, downloadProgressView, referer);
        } else {
            com.lanreza.starhalo.share.ShareHelper.shareTextToFacebook(AppConfigHelper.getInstance().getShareLink(entity), activity);
            new FeedReporter().reportVideoListShareSuccess(entity, statKeyProvider, "fb_timeline", referer);
        }
        // onShareFinished fires as soon as sharing or the download has been started, before any
        // downloaded file is shared.
        if (actionPresenter != null) {
            actionPresenter.onShareFinished(entity);
        }
    }

    private static void shareToFacebookWithCallback(FragmentActivity activity, BaseContentEntity entity, StatKeyProvider statKeyProvider,
                                                    DownloadProgressView downloadProgressView, String referer) {
        downloadForShare(activity, entity, statKeyProvider, downloadProgressView, true, new PathCallback() {
            @Override
            public void onPathReady(String path) {
                // The download may finish after the activity has closed; then nothing is shared
                // and no success is reported.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                com.lanreza.starhalo.share.ShareHelper.shareToFacebook(activity, path, entity);
                new FeedReporter().reportVideoListShareSuccess(entity, statKeyProvider, "fb_timeline", referer);
            }
        });
    }

    /**
     * Same flow as shareToFacebook without the install check; non-downloadable posts share
     * generated text instead of a link.
     */
    public static void shareToWhatsApp(FragmentActivity activity, BaseContentEntity entity, StatKeyProvider statKeyProvider,
                                       DownloadProgressView downloadProgressView,
                                       String referer, ShareAnimationController.ActionPresenter actionPresenter) {
        if (entity== null || entity.getResourceItem() == null) {
            return;
        }
        new FeedReporter().reportVideoListShare(entity, statKeyProvider, "whatsapp", referer);
        if (DownloadHelper.isDownloadable(entity)) {
            shareToWhatsAppWithCallback(activity, entity, statKeyProvider, downloadProgressView, referer);
        } else {
            com.lanreza.starhalo.share.ShareHelper.shareTextToWhatsApp(activity, com.lanreza.starhalo.share.ShareHelper.getShareText(activity, entity));
            new FeedReporter().reportVideoListShareSuccess(entity, statKeyProvider, "whatsapp", referer);
        }
        if (actionPresenter != null) {
            actionPresenter.onShareFinished(entity);
        }
    }

    private static void shareToWhatsAppWithCallback(FragmentActivity activity, BaseContentEntity entity, StatKeyProvider statKeyProvider,
                                       DownloadProgressView downloadProgressView, String referer) {
        downloadForShare(activity, entity, statKeyProvider, downloadProgressView, true, new PathCallback() {
            @Override
            public void onPathReady(String path) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Videos are wrapped in a LocalMedia marked as saved, and every other type is
                // shared as an image path; both calls pass an empty caption.
                if (BaseContentEntity.isAllVideoType(entity)) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(path);
                    media.setSaved(true);
                    com.lanreza.starhalo.share.ShareHelper.shareVideoToWhatsApp(activity, media, "", entity);
                } else {
                    com.lanreza.starhalo.share.ShareHelper.shareImageToWhatsApp(activity, path, "", entity);
                }
                new FeedReporter().reportVideoListShareSuccess(entity, statKeyProvider, "whatsapp", referer);
            }
        });
    }

    /**
     * Same flow through the system share helpers, reported as more_system.
     */
    public static void shareToSystem(FragmentActivity activity, BaseContentEntity entity, StatKeyProvider statKeyProvider,
                                     DownloadProgressView downloadProgressView,
                                     String referer, ShareAnimationController.ActionPresenter actionPresenter) {
        if (entity== null || entity.getResourceItem() == null) {
            return;
        }
        new FeedReporter().reportVideoListShare(entity, statKeyProvider, "more_system", referer);
        if (DownloadHelper.isDownloadable(entity)) {
            shareToSystemWithCallback(activity, entity, statKeyProvider, downloadProgressView, referer);
        } else {
            com.lanreza.starhalo.share.ShareHelper.shareTextBySystem(activity, com.lanreza.starhalo.share.ShareHelper.getShareText(activity, entity));
            new FeedReporter().reportVideoListShareSuccess(entity, statKeyProvider, "more_system", referer);
        }
        if (actionPresenter != null) {
            actionPresenter.onShareFinished(entity);
        }
    }

    private static void shareToSystemWithCallback(FragmentActivity activity, BaseContentEntity entity, StatKeyProvider statKeyProvider,
                                                    DownloadProgressView downloadProgressView, String referer) {
        downloadForShare(activity, entity, statKeyProvider, downloadProgressView, true, new PathCallback() {
            @Override
            public void onPathReady(String path) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Video types are shared as video, all others as image.
                if (BaseContentEntity.isAllVideoType(entity)) {
                    com.lanreza.starhalo.share.ShareHelper.shareVideoBySystem(activity, path, entity);
                } else {
                    com.lanreza.starhalo.share.ShareHelper.shareImageBySystem(activity, path, entity);
                }
                new FeedReporter().reportVideoListShareSuccess(entity, statKeyProvider, "more_system", referer);
            }
        });
    }

    /**
     * Shows at most one failure dialog at a time; a second call while one is open does nothing.
     */
    private static void showPlayFailDialog(Activity activity, int messageId) {
        if (dialogShowing) {
            return;
        }
        try {
            View playFail = LayoutInflater.from(activity).inflate(R.layout.dialog_play_fail, null);
            ((TextView)playFail.findViewById(R.id.textView)).setText(messageId);
            new AlertDialog.Builder(activity)
                    .setView(playFail)
                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogShowing = false;
                        }
                    })
                    .setCancelable(true)
                    .show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogShowing = false;
                }
            });
            // Set after show() returns; if inflating or showing throws, the flag is reset so a
            // later failure can still show a dialog.
            dialogShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
            dialogShowing = false;
        }
    }

    /**
     * Posts without an item id are only removed locally through DeletePostEvent. Others are
     * deleted on the server first, and the event is sent only on success, with a toast otherwise.
     */
    public static void deletePost(BaseContentEntity entity, String referer) {
        if (TextUtils.isEmpty(entity.getItem_id())) {
            LiveEventBus.get().with("DeletePostEvent").setValue(entity);
        } else {
            new MyUploadPresenter(null).deleteUpload(entity.getItem_id(), new MyUploadPresenter.DeleteCallback() {
                @Override
                public void onSuccess() {
                    LiveEventBus.get().with("DeletePostEvent").setValue(entity);
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils.showShortAsync(TextUtils.isEmpty(msg) ? "delete fail" : msg);
                }
            });
        }
        // Reported at once in both cases, before the server answers.
        new FeedReporter().reportDeletePost(referer);
    }
}
