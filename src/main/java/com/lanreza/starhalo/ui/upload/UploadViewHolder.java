/*
 * Binds one row of the user's uploads list and reacts to taps on the row and on its retry, share
 * and delete buttons. A row is either a post already on the server or a local upload still handled
 * by UploadTaskManager. For a local upload the row registers uploadListener, so progress, status
 * and the new item id arrive while the row stays bound. The listener is removed when the row is
 * rebound or when its lifecycle owner is destroyed. Removals and id changes are reported to the
 * UploadActionListener by layout position.
 */
package com.lanreza.starhalo.ui.upload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.TimeUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.upload.UploadCallback;
import com.lanreza.starhalo.upload.UploadTaskManager;
import com.lanreza.starhalo.share.ShareHelper;
import com.lanreza.starhalo.ui.detail.ImageDetailV2Activity;
import com.lanreza.starhalo.ui.detail.VideoDetailActivity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.moment.MomentDetailActivity;
import com.lanreza.starhalo.ui.widget.FlikerProgressBar;
import com.lanreza.starhalo.utils.AppUtils;

public class UploadViewHolder extends BaseViewHolder implements View.OnClickListener {

    private String referer;
    private UploadActionListener itemListener;

    public interface UploadActionListener {
        void onItemRemoved(int pos);
        void onItemChanged(int pos);
    }

    /**
     * Inflates the row layout without attaching it to parent, because the RecyclerView adds the
     * view itself.
     */
    public static UploadViewHolder create(Context context, ViewGroup parent, String referer, LifecycleOwner lifecycleOwner, UploadActionListener itemListener) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_myupload_item, parent, false);
        return new UploadViewHolder(itemView, referer, lifecycleOwner, itemListener);
    }

    private Context context;

    private VideoEntity video;

    public UploadViewHolder(View itemView, String referer, LifecycleOwner owner, UploadActionListener itemListener) {
        super(itemView);
        this.referer = referer;
        this.itemListener = itemListener;
        this.context = itemView.getContext();
        // Tapping the row opens the detail page. The three buttons share onClick, which tells them
        // apart by view id.
        itemView.setOnClickListener(this::onItemClick);
        getView(R.id.ivRetry).setOnClickListener(this);
        getView(R.id.ivShare).setOnClickListener(this);
        getView(R.id.ivDelete).setOnClickListener(this);
        progressBar = getView(R.id.progressBar);
        // When the owner is destroyed, this observer removes itself and the upload listener, so
        // the listener does not stay registered after the screen is gone.
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    owner.getLifecycle().removeObserver(this);
                    unregisterUploadListener();
                }
            }
        });
    }

    public void bind(final VideoEntity video) {
        if (video == null) return;
        // Removes uploadListener from the previous item's upload before the field changes, so the
        // same callback is not registered twice.
        unregisterUploadListener();
        this.video = video;
        setVisible(R.id.tvDuration, VideoEntity.isAllVideoType(video));
        setText(R.id.tvDuration, FormatUtils.formatDuration(video.getDuration()));
        AppUtils.loadImage((ImageView) getView(R.id.ivCover), video.getImg());
        // Only the first tag is shown; a post with no tags hides the label.
        if (video.getNtags() == null || video.getNtags().isEmpty()) {
            setVisible(R.id.tvTag, false);
        } else {
            setVisible(R.id.tvTag, true);
            setText(R.id.tvTag, video.getNtags().get(0).getTag());
        }
        // The progress bar is shown only for a local upload.
        setVisible(R.id.progressBar, video.getContentUpload() != null);

        ContentUpload contentUpload = video.getContentUpload();
        if (contentUpload != null) {
            // For a local upload, the footer and buttons are then set by the listener's callbacks.
            // For a server post, status 0 makes updateStatus fall through to the audit status, and
            // the retry button is hidden.
            UploadTaskManager.INSTANCE.addListener(contentUpload, uploadListener);
        } else {
            updateStatus(0, video);
            setGone(R.id.ivRetry, false);
        }
        // Share is shown when the audit status is not negative and, for a local upload, only once
        // UploadTaskManager reports it finished.
        setGone(R.id.ivShare, video.getAudit_status() >= 0 && (video.getContentUpload() == null || UploadTaskManager.INSTANCE.isFinished(video.getContentUpload())));
    }

    public void unregisterUploadListener() {
        // A server item has no local upload (and an unbound row no item): nothing to remove.
        if (video != null && video.getContentUpload() != null) {
            UploadTaskManager.INSTANCE.removeListener(video.getContentUpload(), uploadListener);
        }
    }

    /**
     * Callbacks from UploadTaskManager for the bound local upload. They read the video field, so
     * they always apply to the item bound most recently.
     */
    UploadCallback uploadListener = new UploadCallback() {
        @Override
        public void onProgress(final int progress) {
            progressBar.setProgress(progress);
        }

        @Override
        public void onStatusChanged(int status) {
            updateStatus(status, video);
            // Retry is shown for status 3 or 0. For status 2 the progress bar is hidden but keeps
            // its space in the layout, and share is shown only for status 2.
            setGone(R.id.ivRetry, status == 3 || status == 0);
            progressBar.setVisibility(status == 2 ? View.INVISIBLE : View.VISIBLE);
            setGone(R.id.ivShare, status == 2);
        }

        @Override
        public void onItemCreated(String itemId) {
            // Setting the server's new id and a publish time of now, in seconds, turns the row
            // into a server item. The row's position is then reported to the list owner.
            video.setItem_id(itemId);
            video.setPtime((int) (System.currentTimeMillis() / 1000));
            if (itemListener != null) {
                itemListener.onItemChanged(getLayoutPosition());
            }
        }

        @Override
        public void onPostSuccess(PostEntity postEntity) {
        }
    };

    private FlikerProgressBar progressBar;

    /**
     * For a local upload, the status decides the footer. Status 1 shows the progress percent in
     * gray, status 3 or 0 shows the failure text in red, and any other status shows the view-count
     * line in gray. Without a local upload, the audit status is matched by range, each upper bound
     * included. Examples: -150 shows the service error in red, -200 shows auditing in gray, -350
     * shows rejected in red, and 0 or -400 shows the view-count line in gray.
     */
    private void updateStatus(int status, VideoEntity video) {
        String newText = null;
        int color = R.color.red;
        if (video.getContentUpload() != null) {
            if (status == 1) {
                newText = UploadTaskManager.INSTANCE.getProgress(video.getContentUpload()) + "%";
                color = R.color.text_color_gray_3;
            } else if (status == 3 || status == 0) {
                newText = context.getString(R.string.upload_failure);
            } else {
                color = R.color.text_color_gray_3;
            }
        } else if (video.getAudit_status() > -200 && video.getAudit_status() <= -100) {
            newText = context.getString(R.string.service_exception);
        } else if (video.getAudit_status() > -300 && video.getAudit_status() <= -200) {
            newText = context.getString(R.string.auditing);
            color = R.color.text_color_gray_3;
        } else if (video.getAudit_status() > -400 && video.getAudit_status() <= -300) {
            newText = context.getString(R.string.rejected);
        } else {
            color = R.color.text_color_gray_3;
        }
        // When no text was chosen above, the footer falls back to the view count followed by the
        // time since ptime.
        setText(R.id.tvInfo, FormatUtils.isEmpty(newText) ? String.format("view %s   %s", FormatUtils.formatCount(video.getView()), TimeUtils.getTimeAgo(context, video.getPtime())) : newText);
        // With CommonFlags.flagOne set, the row shows the debug info and a long press copies it.
        // Otherwise the field is cleared and hidden, because a recycled row may still carry the
        // earlier state.
        if (CommonFlags.flagOne) {
            TextView debugInfo = getView(R.id.debug_info);
            debugInfo.setText(video.getDebug_info());
            debugInfo.setVisibility(View.VISIBLE);
            debugInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppUtils.copyToClipboard(context, video.getDebug_info());
                    ToastUtils.showShort(context, R.string.copy_successfully);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } else {
            TextView debugInfo = getView(R.id.debug_info);
            debugInfo.setText("");
            debugInfo.setVisibility(View.GONE);
            debugInfo.setOnLongClickListener(null);
        }
        setTextColor(R.id.tvInfo, context.getResources().getColor(color));
    }

    public void onItemClick(View view) {
        final String itemid = video.getItem_id();
        String tagName = "";
        String tagId = "";
        if (video.getNtags() != null && !video.getNtags().isEmpty()) {
            // The click report uses the tag's English name, while the share report uses getTag.
            tagName = video.getNtags().get(0).getTag_en();
            tagId = video.getNtags().get(0).getTag_hash();
        }

        // The order of checks matters: a negative audit status blocks the detail page first, then
        // an unfinished local upload does. Each blocked tap and each opened detail is reported
        // with its own action name. A type that matches none of the three checks opens nothing.
        if (video.getAudit_status() < 0) {
            ToastUtils.showShortAsync(R.string.content_illegal);
            new FeedReporter().reportMyUploadsDetailClick(referer, tagId, itemid, tagName, "reject");
            return;
        } else if (video.getContentUpload() != null && !UploadTaskManager.INSTANCE.isFinished(video.getContentUpload())) {
            ToastUtils.showShortAsync(R.string.uploading_content);
            new FeedReporter().reportMyUploadsDetailClick(referer, tagId, itemid, tagName, "upload");
            return;
        }
        new FeedReporter().reportMyUploadsDetailClick(referer, tagId, itemid, tagName, "detail");
        Activity activity = AppUtils.findActivity(view);
        if (VideoEntity.isVideoType(video)) {
            VideoDetailActivity.startWithTransition(activity, video, referer, false, false, null, null);
        } else if (VideoEntity.isMomentType(video)) {
            MomentDetailActivity.launchWithVideo(activity, video, referer, null);
        } else if (VideoEntity.isPictureType(video)) {
            ImageDetailV2Activity.start(activity, video, referer, null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivRetry) {
            // Retry restarts only a local upload, passing true and the referer.
            if (video.getContentUpload() != null)
                UploadTaskManager.INSTANCE.startUpload(video.getContentUpload(), true, referer);
        } else if (id == R.id.ivDelete) {
            // The delete runs only when the dialog's positive button is pressed.
            new AlertDialog.Builder(context).setMessage(R.string.delete_content_tips)
                    .setPositiveButton(R.string.delete, UploadViewHolder.this::onDeleteConfirmed)
                    .setNegativeButton(R.string.cancel, UploadViewHolder::dismissDialog).show();
        } else if (id == R.id.ivShare) {
            ShareHelper.shareTextToWhatsApp(context, ShareHelper.buildShareMessage(context, video));
            String tagName = "";
            String tagId = "";
            if (video.getNtags() != null && !video.getNtags().isEmpty()) {
                tagName = video.getNtags().get(0).getTag();
                tagId = video.getNtags().get(0).getTag_hash();
            }
            StatisticsReporter.getHost("my_uploads_share")
                    .param("referer", referer)
                    .param("item_id", video.getItem_id())
                    .param("tag_name", tagName)
                    .param("tag_id", tagId)
                    .param("item_type", video.getCtype())
                    .report();
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // no item id yet: only the local upload task exists
        if (TextUtils.isEmpty(video.getItem_id())) {
            if (video.getContentUpload() != null)
                UploadTaskManager.INSTANCE.cancelUpload(video.getContentUpload());
        } else {
            // deleteUpload does not use the presenter's list callback, so null is passed. The
            // server call also clears local feed history for this id.
            MyUploadPresenter myUploadPresenter = new MyUploadPresenter(null);
            myUploadPresenter.deleteUpload(video.getItem_id());
        }
        // The row is removed from the list at once, before the server answers.
        if (itemListener != null) {
            itemListener.onItemRemoved(getLayoutPosition());
        }
        new FeedReporter().reportMyUploadsDelete(referer, video);
        // The deleted item is posted on the DeletePostEvent channel for other screens. setValue
        // needs the main thread, which is where dialog clicks run.
        LiveEventBus.get().with("DeletePostEvent").setValue(video);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
