/*
 * Binds one upload draft row: duration, cover thumbnail and tags come from a ContentUpload, and
 * progressListener is then subscribed to UploadTaskManager so that progress and status changes
 * drive the progress bar, the info text and the retry and share buttons. The subscription lasts
 * until the next bind, an explicit unregisterListener call, or the lifecycle owner reaching
 * DESTROYED. A confirmed delete and the server-side creation of the item both report the row's
 * layout position to ItemActionListener.onDelete so the owner can drop the row.
 */
package com.lanreza.starhalo.ui.upload;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.upload.UploadCallback;
import com.lanreza.starhalo.upload.UploadTaskManager;
import com.lanreza.starhalo.ui.widget.FlikerProgressBar;
import com.lanreza.starhalo.utils.AppUtils;

public class DraftsViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Inflates view_myupload_item with attachToRoot false, because RecyclerView attaches rows
     * itself.
     */
    public static DraftsViewHolder create(Context context, ViewGroup parent, String referer, LifecycleOwner owner, ItemActionListener listener) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_myupload_item, parent, false);
        return new DraftsViewHolder(itemView, referer, owner, listener);
    }

    /**
     * The whole row goes to onItemClick, while retry, share and delete taps go to onClick; the
     * progress bar reference is kept for the callbacks below.
     */
    public DraftsViewHolder(View itemView, String referer, final LifecycleOwner lifecycleOwner, ItemActionListener listener) {
        super(itemView);
        this.referer = referer;
        this.listener = listener;
        this.context = itemView.getContext();
        itemView.setOnClickListener(this::onItemClick);
        getView(R.id.ivRetry).setOnClickListener(this);
        getView(R.id.ivShare).setOnClickListener(this);
        getView(R.id.ivDelete).setOnClickListener(this);
        progressBar = getView(R.id.progressBar);
        // The observer checks the current state on every lifecycle event. Once it is DESTROYED,
        // the observer detaches itself and drops the upload subscription, so the manager no longer
        // calls into this row.
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    lifecycleOwner.getLifecycle().removeObserver(this);
                    unregisterListener();
                }
            }
        });
    }

    /**
     * The draft bound now, null until the first bind; progressListener and unregisterListener both
     * act on it.
     */
    private ContentUpload upload;
    private String referer;
    private ItemActionListener listener;
    private FlikerProgressBar progressBar;
    private Context context;

    /**
     * Null content is ignored and the previous binding stays. On a rebind, progressListener is
     * first removed from the old upload, because the same listener object is reused for every
     * draft this holder shows.
     */
    public void bind(ContentUpload content) {
        if (content == null) {
            return;
        }
        if (upload != null) {
            unregisterListener();
        }
        upload = content;

        // A duration of 0 or less hides the label, but its text is still set.
        setVisible(R.id.tvDuration, upload.getDuration() > 0);
        setText(R.id.tvDuration, FormatUtils.formatDuration(upload.getDuration()));

        ImageView image = getView(R.id.ivCover);
        // The placeholder colour is picked from the layout position, so it depends on where the
        // row sits in the list.
        ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(image.getContext(), image, upload.getThumbFilePath(), AppUtils.getLightThumbBgColor(getLayoutPosition()));

        // Visibility is decided by the tag hash, while the text shown is getTags().
        if (TextUtils.isEmpty(upload.getTagHash())) {
            setVisible(R.id.tvTag, false);
        } else {
            setVisible(R.id.tvTag, true);
            setText(R.id.tvTag, upload.getTags());
        }
        setVisible(R.id.progressBar, true);
        if (upload != null) {
            // From here on, progress and status callbacks for this draft arrive at
            // progressListener, which updates the bar, the info text and the buttons.
            UploadTaskManager.INSTANCE.addListener(upload, progressListener);
        } else {
            refreshInfo(0, content);
            setGone(R.id.ivRetry, false);
        }
        setGone(R.id.ivShare, false);
    }

    /**
     * Removes progressListener for the currently bound upload; it is called on rebind and when the
     * lifecycle owner is destroyed.
     */
    public void unregisterListener() {
        UploadTaskManager.INSTANCE.removeListener(upload, progressListener);
    }

    /**
     * Maps a status to the info label. Status 1 shows the manager's progress, so a getProgress of
     * 42 gives "42%" in gray. Statuses 3 and 0 show the failure string in red. Any other status,
     * or null content, sets null text in gray.
     */
    private void refreshInfo(int status, ContentUpload content) {
        @ColorRes
        int color = R.color.text_color_gray_3;
        String info = null;
        if (content != null) {
            if (status == 1) {
                info = UploadTaskManager.INSTANCE.getProgress(content) + "%";
            } else if (status == 3 || status == 0) {
                info = context.getString(R.string.upload_failure);
                color = R.color.red;
            }
        }
        setText(R.id.tvInfo, info);
        setTextColor(R.id.tvInfo, context.getResources().getColor(color));
    }

    /**
     * The same instance is passed to addListener and removeListener. It reads the upload field, so
     * status text always refers to the draft bound now.
     */
    UploadCallback progressListener = new UploadCallback() {
        @Override
        public void onProgress(int percent) {
            progressBar.setProgress(percent);
        }

        @Override
        public void onStatusChanged(int status) {
            refreshInfo(status, upload);
            // Retry's setGone flag is true only for statuses 3 and 0, the same statuses
            // refreshInfo paints red. Status 2 makes the bar INVISIBLE, which keeps its space, and
            // sets share's flag.
            setGone(R.id.ivRetry, status == 3 || status == 0);
            progressBar.setVisibility(status == 2 ? View.INVISIBLE : View.VISIBLE);
            setGone(R.id.ivShare, status == 2);
        }

        @Override
        public void onPostSuccess(PostEntity postEntity) {

        }

        @Override
        public void onItemCreated(String itemId) {
            // Once the server has the new post, the row asks the owner to remove it at its current
            // layout position.
            if (listener != null) {
                // The row reports its current layout position, which may differ from the position
                // it had when the upload started.
                listener.onDelete(getLayoutPosition());
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Delete asks for confirmation before anything changes; retry restarts the bound upload
        // with true and this row's referer.
        switch (v.getId()) {
            case R.id.ivDelete:
                new AlertDialog.Builder(context).setMessage(R.string.delete_content_tips)
                        .setPositiveButton(R.string.delete, (dialog, which) -> onDeleteConfirmed(dialog, which))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                        .show();
                break;
            case R.id.ivRetry:
                if (upload != null) {
                    UploadTaskManager.INSTANCE.startUpload(upload, true, referer);
                }
                break;
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Cancelling in the manager before calling onDelete stops this draft's task as well as
     * removing its row.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (upload != null) {
            UploadTaskManager.INSTANCE.cancelUpload(upload);
        }
        if (listener != null) {
            listener.onDelete(getLayoutPosition());
        }
    }

    public void onItemClick(View v) {

    }

    /**
     * Row-to-owner callbacks keyed by layout position; onDelete is raised both on a confirmed
     * delete and from onItemCreated.
     */
    public interface ItemActionListener {
        void onUploadFailed(int position);

        void onDelete(int position);
    }
}
