/*
 * Shows one pending upload row and keeps it in step with UploadTaskManager. bind registers
 * uploadListener on the entity's ContentUpload task, shows the task's current state and picks a
 * cover by content type; progress and status callbacks then update the bar, icons and info label.
 * The retry icon restarts the task. The delete icon, after confirmation, cancels the task or
 * deletes the created item, then tells the adapter through UploadCallback. unbind removes the
 * listener, and a lifecycle observer calls it once the owner is destroyed.
 */
package com.lanreza.starhalo.ui.home.nearby;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.upload.MyUploadPresenter;
import com.lanreza.starhalo.ui.widget.FlikerProgressBar;
import com.lanreza.starhalo.upload.UploadTaskManager;
import com.lanreza.starhalo.utils.AppUtils;

/** 文章上传任务UI */
public class PostUploadViewHolder extends BaseViewHolder implements View.OnClickListener {
  private FlikerProgressBar progressBar;
  /**
   * May be null; every call through it is guarded.
   */
  private UploadCallback adapterCallback;
  /**
   * Entity currently bound. It stays null until the first non-null bind, and unbind does nothing
   * while it is null.
   */
  private VideoEntity video;
  private Context context;
  private String uploadKey;

  public static PostUploadViewHolder create(Context context, ViewGroup parent, String uploadKey,
                                            LifecycleOwner lifecycleOwner, UploadCallback adapterCallback) {
    // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
    View itemView = LayoutInflater.from(context).inflate(R.layout.view_post_upload_item, parent, false);
    return new PostUploadViewHolder(itemView, uploadKey, lifecycleOwner, adapterCallback);
  }

  public PostUploadViewHolder(@NonNull View itemView, String uploadKey,
                              LifecycleOwner lifecycleOwner, UploadCallback adapterCallback) {
    super(itemView);
    this.uploadKey = uploadKey;
    this.adapterCallback = adapterCallback;
    context = itemView.getContext();

    getView(R.id.ivRetry).setOnClickListener(this);
    getView(R.id.ivDelete).setOnClickListener(this);
    progressBar = getView(R.id.progress_bar);

    lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
      @Override
      public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Checks the owner's state on every event. Once it is destroyed, the observer removes
        // itself and unbinds, so this holder's listener comes off the upload task.
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
          lifecycleOwner.getLifecycle().removeObserver(this);
          unbind();
        }
      }
    });
  }

  public void bind(VideoEntity video) {
    // A null entity is ignored, and the previous binding stays in place.
    if (video == null) return;

    // This first unbind still sees the previous video, so the listener comes off that old task
    // before the field is replaced.
    unbind();
    this.video = video;
    ImageView cover = getView(R.id.cover);

    unbind();
    ContentUpload task = video.getContentUpload();
    if (task != null) {
      UploadTaskManager.INSTANCE.addListener(task, uploadListener);
      // Applies the task's current state at once instead of waiting for the first status callback.
      updateUploadState(UploadTaskManager.INSTANCE.getState(task), video);

      // Poll posts and reposts of polls use the poll cover, other reposts use the text background,
      // and all remaining types use the video image. Without a task, neither the state nor the
      // cover is set.
      if ("poll".equals(task.getContentType())) {
        cover.setImageResource(R.drawable.upload_pollcover);
      } else if ("repost".equals(task.getContentType())) {
        if ("poll".equals(task.getRepostType())) cover.setImageResource(R.drawable.upload_pollcover);
        else AppUtils.loadImage(cover, task.getTextBackground());
      } else {
        AppUtils.loadImage(cover, video.getImg());
      }
    }
  }

  public void unbind() {
    if (video == null) return;
    // The video field is kept, so calling unbind again just repeats the removal for the same task.
    UploadTaskManager.INSTANCE.removeListener(video.getContentUpload(), uploadListener);
  }

  // state 1: uploading, 2: uploaded, anything else: failed
  private void updateUploadState(int state, VideoEntity video) {
    boolean uploading = state == 1;
    setVisible(R.id.progress_bar, uploading);
    setVisible(R.id.ivRetry, !uploading);
    setVisible(R.id.ivDelete, !uploading);

    // Without a ContentUpload, info stays null and the color stays 0.
    String info = null;
    int color = 0;
    if (video.getContentUpload() != null){
      if (uploading) {
        info =context.getString(R.string.uploading);
        color = context.getResources().getColor(R.color.text_color_gray_3);

      } else if (state == 2) {
        info = "upload success!";
        color =context.getResources().getColor(R.color.text_color_gray_3);
        setVisible(R.id.ivRetry, false);
      }  else {
        info =context.getString(R.string.upload_failure);
        color = context.getResources().getColor(R.color.red);
      }
    }

    setText(R.id.tvInfo, info);
    setTextColor(R.id.tvInfo, color);
    // The info label uses setGone with !uploading, while the other three views use setVisible.
    setGone(R.id.tvInfo, !uploading);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.ivRetry:
        if (video.getContentUpload() != null) {
          // Restarts the same task with the flag true and this row's uploadKey; it does nothing
          // when there is no task.
          UploadTaskManager.INSTANCE.startUpload(video.getContentUpload(), true, uploadKey);
        }
        break;

      case R.id.ivDelete:
        new AlertDialog.Builder(context)
            .setMessage(R.string.delete_upload_content)
            .setPositiveButton(R.string.delete, (di, i) -> {
              // With no item id yet, only the local upload is cancelled. Otherwise the created
              // item is deleted through a presenter that has no view. In both cases the adapter is
              // then notified with the current layout position and the delete is reported.
              if (TextUtils.isEmpty(video.getItem_id())) {
                if (video.getContentUpload() != null) {
                  UploadTaskManager.INSTANCE.cancelUpload(video.getContentUpload());
                }
              } else {
                new MyUploadPresenter(null).deleteUpload(video.getItem_id());
              }

              if (adapterCallback != null) {
                adapterCallback.onUploadDeleted(getLayoutPosition(), video);
              }

              new FeedReporter().reportMyUploadsDelete(uploadKey,video);
            })
            .setNegativeButton(R.string.cancel, (di, i) -> di.dismiss())
            .show();
        break;
    }
  }

  /**
   * A single instance is kept in this field so that removeListener gets the same object that
   * addListener received.
   */
  com.lanreza.starhalo.upload.UploadCallback uploadListener = new com.lanreza.starhalo.upload.UploadCallback() {
    @Override
    public void onProgress(int progress) {
      progressBar.setProgress(progress);
    }

    @Override
    public void onStatusChanged(int state) {
      // Always uses the currently bound video, not the one bound when the listener was added.
      updateUploadState(state, video);
    }

    @Override
    public void onItemCreated(String itemId) {
      // Stores the new item id in item_id and the time in whole seconds since the epoch; the
      // adapter gets an empty string as errMsg.
      video.setItem_id(itemId);
      video.setPtime((int) (System.currentTimeMillis() / 1000));
      if (adapterCallback != null) {
        adapterCallback.onUploadCompleted(getLayoutPosition(), video, "");
      }
    }

    @Override
    public void onPostSuccess(@NonNull PostEntity newItem) {
    }
  };

  /**
   * Implemented by PostAdapter. The position is the holder's layout position at the moment of the
   * call.
   */
  public interface UploadCallback {
    void onUploadDeleted(int position, VideoEntity video);

    void onUploadCompleted(int position, VideoEntity video, String errMsg);
  }
}
