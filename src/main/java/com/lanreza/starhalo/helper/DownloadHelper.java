/*
 * Saves a feed post's media to the device after asking for storage permissions. download resolves
 * a repost to its inner post and picks one of three routes from that post's type. Text posts are
 * drawn onto a 720x720 image over their background. Pictures are fetched through Glide and copied
 * to the download path. Everything else goes through DownloadManager2, with progress posted on
 * EventBus. On completion, video posts first pass through a background step that may append a
 * stored clip with FFmpeg, and the file is then handed to the media scanner. The static helpers at
 * the end report whether a post can be downloaded, whether it already is, and which URL it uses.
 */
package com.lanreza.starhalo.helper;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ImageUtils;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.VideoSectionManager;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.download.DownloadManager2;
import com.lanreza.starhalo.download.DownloadState;
import com.lanreza.starhalo.download.DownloadTask2;
import com.lanreza.starhalo.download.FileTypes;
import com.lanreza.starhalo.download.listener.DownloadCallback;
import com.lanreza.starhalo.download.listener.ProgressListener;
import com.lanreza.starhalo.entity.AttachmentEntity;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.IResourceItem;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.event.DismissProgressDialogEvent;
import com.lanreza.starhalo.jnibase.FFmpegExec;
import com.lanreza.starhalo.jnibase.VideoInfo;
import com.lanreza.starhalo.ui.dialog.PermissionDialog;
import com.lanreza.starhalo.ui.dialog.ProgressDialog;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.upload.richtext.RichTextHelper;
import com.lanreza.starhalo.ui.widget.DownloadProgressHandler;
import com.lanreza.starhalo.ui.widget.DownloadProgressView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class DownloadHelper {
  public static void download(Context context, DownloadProgressView progressView,
      BaseContentEntity entity,
      DownloadCallback callback) {

    // All work happens inside the permission callback. If permission is denied nothing is
    // downloaded and the caller's callback is never called.
    PermissionUtils.requestPermissionsWithCallback(context, 0,
        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
        new PermissionUtils.PermissionCallback() {
          @Override
          public void onGranted() {
            // A null entity returns here after permission is granted, without calling the
            // callback.
            if (entity == null) {
              return;
            }
            Logger.logError("DownLoadHelper", "onPermissionGranted");

            if (progressView != null) {
              progressView.setStatus(1);
            }

            //下载任务的进度条
            DownloadProgressHandler handler = progressView == null ? null
                : new DownloadProgressHandler(progressView, entity);
            //下载任务的回调
            DownloadCallback downloadCallback = new DownloadCallback() {

              @Override
              public void onError(DownloadTask2 downloadTask, int status, String message) {
                Logger.logError("DownLoadHelper", message + status);

                if (callback != null) {
                  callback.onError(downloadTask, status, message);
                }
                // The partial file is deleted after the caller has been told. The text and picture
                // routes pass a null task, so the null access here throws and is swallowed along
                // with any other failure.
                try {
                  downloadTask.getRequest().getPartFile().delete();
                } catch (Exception ex) {
                }
              }

              @Override
              public void onComplete(DownloadTask2 downloadTask, File file) {

                Logger.logError("DownLoadHelper",
                    "success!===>" + file.getAbsolutePath());

                // For a repost the inner post's type decides between merging and a plain save, but
                // the outer entity is still passed on. Text and picture results also arrive here
                // and, not being video, go straight to saveToGallery.
                if(BaseContentEntity.isRepostType(entity)) {
                  if(BaseContentEntity.isVideoType(entity.getResourceItem().getRepostData())) {
                    mergeAndSave(context, entity, downloadTask, file, callback);
                  }else {
                    saveToGallery(context, entity, downloadTask, file, callback);
                  }
                } else {
                  if(BaseContentEntity.isVideoType(entity)) {
                    mergeAndSave(context, entity, downloadTask, file, callback);
                  }else {
                    saveToGallery(context, entity, downloadTask, file, callback);
                  }
                }
              }

            };

            // cure is the post whose type picks the route. A repost with no resource item or no
            // inner post returns without calling any callback.
            BaseContentEntity cure = entity;
            if (BaseContentEntity.isRepostType(cure)) {
              if (entity.getResourceItem() == null) {
                return;
              }
              cure = entity.getResourceItem().getRepostData();
              if (cure == null) {
                return;
              }
            }

            // Each route receives the outer entity and resolves the repost again on its own.
            if (BaseContentEntity.isTextType(cure)) {
              renderTextPost(entity, downloadCallback);
            } else if (BaseContentEntity.isPictureType(cure)) {
              downloadPicture(entity, downloadCallback);
            } else {
              // The type code, download id and title come from the outer entity, so for a repost
              // they describe the repost while the URL is the inner post's.
              final String url = getDownloadUrl(entity);
              DownloadManager2.getInstance()
                  .startDownload(FileTypes.toTypeCode(entity.getSubCtype()), entity.getDownloadId(),
                      url, entity.getTitle(), handler, downloadCallback, new ProgressListener() {

                        @Override
                        public void onProgress(DownloadTask2 task, long totalProgress,
                            long totalSize) {
                          // The percentage is computed in float and then truncated, e.g. 512 of
                          // 2048 bytes gives 0.25 * 100 = 25. A totalSize of 0 makes the value NaN
                          // or infinite, which the int cast turns into 0 or Integer.MAX_VALUE.
                          EventBus.getDefault().post(new ProgressDialog.ProgressEvent(url, DownloadProgressView.DOWNLOAD_STATUS_DOWNLOADING, (int) (((float) totalProgress) / totalSize * 100)));
                        }
                      });
            }
          }

          @Override
          public void onDenied(String[] permission, boolean denied) {
            Logger.logError("DownLoadHelper", "onPermissionDenied");
            // The dismiss event and the analytics report happen on every denial. The dialog is
            // shown only when denied is true.
            EventBus.getDefault().post(new DismissProgressDialogEvent());
            EventLogger.event("permission_cancle").addParam("item_type", "sd").report();
            if (denied) {
              try {
                // A context that is not a FragmentActivity throws here, and the catch below leaves
                // the user with no dialog.
                FragmentManager fragmentManager = ((FragmentActivity) context)
                    .getSupportFragmentManager();
                PermissionDialog dialog = PermissionDialog.newInstance("");
                dialog.show(fragmentManager, "PermissionDialog");
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        });
  }

  private static void mergeAndSave(Context appContext, BaseContentEntity entity, DownloadTask2 downloadTask,
      File file, DownloadCallback callback) {
    // mergeVideo produces no result and leaves the file unchanged on every early exit or failure,
    // so the save step is given the same file either way.
    ExecutorHolder.BackgroundExecutor
        .executeThen(() -> mergeVideo(entity, file, appContext), () -> saveToGalleryAsync(appContext, entity, downloadTask, file, callback));
  }

  /**
   * Appends the clip that VideoSectionManager stores for the video's dimensions to the end of the
   * downloaded file, in place. For example, a 720x1280 video looks up key "720_1280", and nothing
   * happens unless that section has been downloaded.
   */
  private static void mergeVideo(BaseContentEntity curr, File file, Context appContext) {
    if (curr.getResourceItem() == null) {
      return;
    }
    BaseContentEntity entity = curr;
    if (BaseContentEntity.isRepostType(entity)) {
      entity = entity.getResourceItem().getRepostData();
      if (entity == null) {
        return;
      }
      if (entity.getResourceItem() == null) {
        return;
      }
    }

    String key = String
        .format("%s_%s", entity.getResourceItem().getMediaWidth(), entity.getResourceItem().getMediaHeight());
    if (!VideoSectionManager.getInstance().isSectionDownloaded(key)) {
      return;
    }

    FeedReporter reporter = new FeedReporter();
    reporter.reportVideoPatchAdd(entity.getItem_id(), entity.getSubCtype());
    long startTime = System.currentTimeMillis();

    String endFilePath = VideoSectionManager.getInstance().getSectionFilePath(key);
    String videoFilePath = file.getAbsolutePath();

    VideoInfo endInfo = FFmpegExec.getVideoInfo(endFilePath);
    VideoInfo videoInfo = FFmpegExec.getVideoInfo(videoFilePath);

    // The checks run in order and the first mismatch wins: missing info for the video, missing
    // info for the end clip, then codec, video delay, frame rate and size. A merge is attempted
    // only when every check passes.
    String errorCode = null;
    if (videoInfo == null) {
      errorCode = "err_vid_info";
    } else {
      if (endInfo == null) {
        errorCode = "err_end_info";
      } else {
        if (!FormatUtils.isEqual(videoInfo.getVideoCodec(), endInfo.getVideoCodec())) {
          errorCode = "err_diff_codec";
        } else {
          if (videoInfo.getVideoDelay() != endInfo.getVideoDelay()) {
            errorCode = "err_diff_delay";
          } else {
            if (videoInfo.getFrameRate() != endInfo.getFrameRate()) {
              errorCode = "err_diff_frame_rate";
            } else if (videoInfo.getWidth() != endInfo.getWidth() ||
                videoInfo.getHeight() != endInfo.getHeight()) {
              errorCode = "err_diff_size";
            }
          }
        }
      }
    }

    if (TextUtils.isEmpty(errorCode)) {
      // The merge writes to a timestamped temp file in the same directory, which is then renamed
      // over the download. On failure the original download is left as it was.
      File dstFile = new File(file.getParent(), System.currentTimeMillis() + "_temp.mp4");
      int result = FFmpegExec.mergeVideos(appContext, videoFilePath, endFilePath, dstFile.getAbsolutePath(), 2000);
      if (result == 0 && dstFile.exists()) {
        dstFile.renameTo(file);
        // report merge succ
        int duration = (int) ((videoInfo.getDuration() + endInfo.getDuration()) / 1000000L);
        reporter.reportVideoPatchAddSucc(entity.getItem_id(), entity.getSubCtype(), duration, (int) (System.currentTimeMillis() - startTime));
      } else {
        // The merge result becomes part of the code, e.g. -1 gives "err_merge_-1". That is why the
        // failure report below tests errorCode again instead of using an else.
        errorCode = "err_merge_" + result;
      }
    }
    if (!TextUtils.isEmpty(errorCode)) {
      // The failed-merge report carries only the downloaded video's duration, or 0 when its info
      // could not be read.
      int duration = 0;
      if (videoInfo != null) {
        duration = (int) (videoInfo.getDuration() / 1000000L);
      }
      reporter.reportVideoPatchAddFail(entity.getItem_id(), entity.getSubCtype(), duration, errorCode, (int) (System.currentTimeMillis() - startTime));
    }
  }

  private static void saveToGalleryAsync(Context appContext, BaseContentEntity entity,
      DownloadTask2 downloadTask, File file,
      DownloadCallback callback) {
    saveToGallery(appContext, entity, downloadTask, file, callback);
  }

  private static void saveToGallery(Context appContext, BaseContentEntity entity, DownloadTask2 downloadTask,
      File file,
      DownloadCallback callback) {
    // The file is scanned twice: first without a listener, then with one that completes the
    // download. The 100% progress event is posted at once, before either scan finishes, and is
    // keyed by the same URL the download route uses.
    FileDeleteUtils.scanFile(appContext, file);
    FileDeleteUtils
        .scanFile(appContext, file.getAbsolutePath(), (path, uri) ->
            onMediaScanned(callback, downloadTask, file, appContext, path, uri));
    EventBus.getDefault().post(new ProgressDialog.ProgressEvent(getDownloadUrl(entity), DownloadProgressView.DOWNLOAD_STATUS_DOWNLOADING, 100));
  }

  private static void onMediaScanned(DownloadCallback callback,
      DownloadTask2 downloadTask, File file, Context appContext, String path, Uri uri) {
    // With no callback, the user is shown a toast instead. The scanned path and uri are not used.
    if (callback != null) {
      callback.onComplete(downloadTask, file);
    } else {
      ToastUtils.showShort(appContext, appContext.getString(R.string.save_toast));
    }
  }

  private static void renderTextPost(BaseContentEntity entity, DownloadCallback callback) {
    ExecutorHolder.BackgroundExecutor.submit(() -> drawTextImage(entity, callback));
  }

  /**
   * Builds a square image: the background is stretched to fill 720x720 and the rich text is drawn
   * centered on top. Failures pass different DownloadState values: STATE_RUNNING for a missing
   * background, STATE_DONE for a failed load and STATE_PAUSED when no file was written. A repost
   * with missing parts returns without calling the callback.
   */
  private static void drawTextImage(BaseContentEntity entity, DownloadCallback callback) {
    BaseContentEntity curr = entity;
    if (BaseContentEntity.isRepostType(entity)) {
      if (entity.getResourceItem() == null) {
        return;
      }
      curr = entity.getResourceItem().getRepostData();
      if (curr == null) {
        return;
      }
    }

    if (curr.getResourceItem() == null || curr.getResourceItem().getTextBackground() == null) {
      callback
          .onError(null, DownloadState.STATE_RUNNING, "empty text background");
      return;
    }

    FutureTarget<Bitmap> future = Glide.with(
        StarHaloApplication.getInstance()).asBitmap()
        .load(curr.getResourceItem().getTextBackground()).submit();
    Bitmap bmpBg = null;
    String message = null;
    try {
      // get blocks this background thread until Glide finishes. An exception with a null message
      // still ends in onError, because bmpBg stays null.
      bmpBg = future.get();
    } catch (ExecutionException e) {
      e.printStackTrace();
      message = e.getMessage();
    } catch (InterruptedException e) {
      e.printStackTrace();
      message = e.getMessage();
    } catch (Exception e) {
      e.printStackTrace();
      message = e.getMessage();
    }

    if(!TextUtils.isEmpty(message) || bmpBg == null) {
      Glide.with(StarHaloApplication.getInstance()).clear(future);
      callback
          .onError(null, DownloadState.STATE_DONE, message);
      return;
    }

    // The output path is taken from DownloadManager2 for the outer entity, not the resolved post.
    File newFile = new File(DownloadManager2.getInstance().getDownloadPath(entity));
    Bitmap bitmap = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Canvas canvas = new Canvas(bitmap);
    // The whole source is mapped onto the whole canvas with no regard to aspect ratio, so a
    // 1080x1920 background is squeezed into 720x720.
    canvas.drawBitmap(bmpBg,
        new Rect(0, 0, bmpBg.getWidth(), bmpBg.getHeight()),
        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
        paint);
    // The Glide target is cleared only after its bitmap has been drawn, because clearing hands the
    // bitmap back to Glide.
    Glide.with(StarHaloApplication.getInstance()).clear(future);
    Spanned displayText = RichTextHelper.parseHtml(curr.getResourceItem().getText(),
        RichTextHelper.createHighlightTagHandler(StarHaloApplication.getInstance(), ""));
    TextView textView = new TextView(StarHaloApplication.getInstance());
    textView.setText(displayText);
    // Sizes are in raw pixels to match the fixed 720-pixel canvas, so they do not scale with
    // screen density.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44);
    textView.setTextColor(Color.WHITE);
    textView.setTypeface(Typeface.DEFAULT_BOLD);
    textView.setGravity(Gravity.CENTER);
    textView.setPadding(24, 24, 24, 24);
    textView.setIncludeFontPadding(false);
    textView.setLineSpacing(0, 1.4f);

    // When no bitmap comes back, the background is saved without any text.
    Bitmap textBitmap = measureViewToBitmap(textView, 720, 720);
    if (textBitmap != null) {
      canvas.drawBitmap(textBitmap, 0, 0, paint);
    }
    ImageUtils.saveBitmap(bitmap, newFile, false);
    bitmap.recycle();
    if (textBitmap != null) {
      textBitmap.recycle();
    }
    // Success is judged only by whether the target file exists after saving.
    if (newFile.exists()) {
      callback.onComplete(null, newFile);
    }
    else{
      callback.onError(null, DownloadState.STATE_PAUSED, "error draw text");
    }
  }

  /**
   * The view is measured exactly only when both sizes are positive. Otherwise it is laid out at
   * whatever size it last measured. A null return means the drawing cache produced nothing, for
   * example for a view with zero size.
   */
  public static Bitmap measureViewToBitmap(View view, int width, int height) {
    if (width > 0 && height > 0) {
      view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

    view.setDrawingCacheEnabled(true);
    view.buildDrawingCache(true);
    Bitmap bitmap = view.getDrawingCache();
    if(bitmap == null) {
      return null;
    }
    // The bitmap is taken from the cache before the cache is disabled on the next line.
    Bitmap copy = Bitmap.createBitmap(bitmap);
    view.setDrawingCacheEnabled(false);
    return copy;
  }

  private static void downloadPicture(BaseContentEntity entity, DownloadCallback callback) {
    ExecutorHolder.BackgroundExecutor.submit(new Runnable() {
      @Override
      public void run() {
        String path = getDownloadUrl(entity);
        File file = null;
        String message = "";
        // Glide downloads the image into its own file, which is then copied to the app's download
        // path.
        FutureTarget<File> future = Glide.with(
            StarHaloApplication.getInstance())
            .asFile().load(path).submit();
        try {
          file = new File(DownloadManager2.getInstance().getDownloadPath(entity));
          FileDeleteUtils.copyFile(future.get(), file);
        } catch (ExecutionException e) {
          e.printStackTrace();
          message = e.getMessage();
        } catch (InterruptedException e) {
          e.printStackTrace();
          message = e.getMessage();
        } catch (IOException e) {
          e.printStackTrace();
          message = e.getMessage();
        } catch (Exception e) {
          e.printStackTrace();
          message = e.getMessage();
        }

        // The outcome depends only on whether the target exists after the copy. If no exception
        // occurred but the file is missing, the error message stays "".
        if (file != null && file.exists()) {
          callback.onComplete(null, file);
        } else {
          callback
              .onError(null, DownloadState.STATE_DONE, message);

        }
      }
    });
  }

  public static boolean hasDownloadTask(BaseContentEntity entity) {
    if (entity == null) {
      return false;
    }
    IResourceItem item = entity.getResourceItem();
    if (item == null) {
      return false;
    }
    String url;
    if (BaseContentEntity.isRepostType(entity)) {
      PostEntity repostData = item.getRepostData();
      if (repostData == null || repostData.getResourceItem() == null) {
        return false;
      }
      url = repostData.getResourceItem().getDownloadUrl();
    } else {
      url = item.getDownloadUrl();
    }
    // For a repost the inner post's URL is checked together with the outer entity's id, type code
    // and title, the same mix that download passes to startDownload.
    return (DownloadManager2.getInstance().isDownloaded(url, entity.getDownloadId(),
        FileTypes.toTypeCode(entity.getSubCtype()), entity
            .getTitle()));
  }

  /**
   * Returns null for a null entity, a missing resource item, or a repost without repost data or
   * without a resource item in it.
   */
  public static String getDownloadUrl(BaseContentEntity entity) {
    if (entity == null) {
      return null;
    }
    if (entity.getResourceItem() == null) {
      return null;
    }

    if (BaseContentEntity.isRepostType(entity)) {
      PostEntity repostData = entity.getResourceItem().getRepostData();
      if (repostData == null || repostData.getResourceItem() == null) {
        return null;
      }
      return repostData.getResourceItem().getDownloadUrl();
    }

    return entity.getResourceItem().getDownloadUrl();
  }

  /**
   * Decides by sub-type. Reposts recurse into their inner post, and "photos" also needs
   * isSupportDownload. Most listed types only have to not be pending locally. Unlisted types need
   * an AttachmentEntity resource item with a non-empty durl.
   */
  public static boolean isDownloadable(BaseContentEntity entity) {
    if (entity == null || entity.getResourceItem() == null) {
      return false;
    }
    if (entity.getSubCtype() == null) {
      return false;
    }
    switch (entity.getSubCtype()) {
      case "gif":
        return !isPendingLocal(entity);
      case "picture":
        return !isPendingLocal(entity);
      case "video":
        return !isPendingLocal(entity);
      case "moment":
        return !isPendingLocal(entity);
      case "repost":
        PostEntity repostData = entity.getResourceItem().getRepostData();
        if (repostData == null) {
          return false;
        }
        return isDownloadable(repostData);
      case "photos":
        if(entity.isSupportDownload()) {
          return !isPendingLocal(entity);
        }else {
          return false;
        }
      case "text":
        // A "blank" background falls through to the default case, so such a text post is
        // downloadable only as an attachment with a durl. A null background does not equal "blank"
        // and takes the pending check.
        if (!"blank".equals(entity.getResourceItem().getTextBackground())) {
          return !isPendingLocal(entity);
        }
      default:
        return entity.getResourceItem() instanceof AttachmentEntity && !TextUtils.isEmpty(((AttachmentEntity) entity.getResourceItem()).getDurl());
    }
  }

  /**
   * A null entity counts as pending, and any non-PostEntity never does. A PostEntity is pending
   * only when its local type is -1 or -2.
   */
  private static boolean isPendingLocal(BaseContentEntity entity) {
    if (entity == null) {
      return true;
    }
    if (!(entity instanceof PostEntity)) {
      return false;
    }
    if (((PostEntity) entity).getLocalType() == -1 || ((PostEntity) entity).getLocalType() == -2) {
      return true;
    }
    return false;
  }
}
