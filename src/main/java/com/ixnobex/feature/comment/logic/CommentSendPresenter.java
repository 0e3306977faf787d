/*
 * Sends a new comment, optionally with one image, through a chain of stages. compressAndSend
 * shrinks non-GIF files with Luban, uploadAndSend uploads the file through UploadManager, and
 * sendComment posts the text together with the uploaded path. Each stage starts the next from its
 * asynchronous callback, so the caller invokes only the first stage it needs. When a stage fails,
 * reportSendFailure posts a RetryCommentEvent that reruns that same stage with "_retry" added to
 * the referer, and logs the failure. A successful send writes the server's cid and vid back into
 * the held CommentEntity.
 */
package com.ixnobex.feature.comment.logic;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.comment.logic.request.AddCommentRequest;
import com.ixnobex.feature.comment.logic.upload.UploadManager;
import com.ixnobex.feature.comment.logic.entity.ContentUpload;
import com.ixnobex.feature.comment.logic.entity.comment.AddCommentResultEntity;
import com.ixnobex.feature.comment.logic.event.RetryCommentEvent;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.BaseContext;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.ToastUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CommentSendPresenter {
    /**
     * Comment being sent, updated in place with the server ids on success, so every holder of this
     * object sees them. When it is null, a successful send updates nothing.
     */
    private CommentEntity comment;

    public CommentSendPresenter(CommentEntity comment) {
        this.comment = comment;
    }

    /**
     * cid is sent with the request and also sets item_src for analytics: an empty cid gives
     * "post", any other gives "comment". contentUpload may be null, in which case the format tag
     * has no image part.
     */
    public void sendComment(final String vid, final String uid, final String cid, final String content,
                            final ContentUpload contentUpload,
                            final String referer, final String serType) {

        AddCommentRequest.create(vid, uid, cid, content, contentUpload,
                new NetworkRequest2.ResponseCallback<AddCommentResultEntity>() {

                    @Override
                    public void onSuccess(final AddCommentResultEntity addCommentResultEntity, Object o, boolean fromCache) {
                        // A reply can arrive in onSuccess yet carry a failed status; the else
                        // branch handles that case.
                        if (addCommentResultEntity.isSuccess()) {
                            Log.d("CommentSendPresenter", "send comment success");

                            if (comment != null) {
                                comment.setCid(addCommentResultEntity.getCid());
                                comment.setVid(addCommentResultEntity.getVid());
                            }

                            // Analytics logging is handed to ExecutorHolder instead of running
                            // inside the callback. ext0 records the cid the server assigned.
                            ExecutorHolder.execute(new Runnable() {
                                @Override
                                public void run() {
                                    StringBuilder formatTag = buildFormatTag(content, contentUpload);

                                    EventLogger.event("comments_send_succ")
                                            .put("item_id", vid)
                                            .put("referer", referer)
                                            .put("item_fmt", formatTag.toString())
                                            .put("message_id", cid)
                                            .put("item_src", TextUtils.isEmpty(cid) ? "post" : "comment")
                                            .put("ext0", addCommentResultEntity.getCid())
                                            .put("ser_type", serType)
                                            .log();

                                }
                            });

                        } else {
                            Log.e("CommentSendPresenter", "sendComment failed : " + addCommentResultEntity.getMsg());

                            // Status 400 or 500 shows the server message as a toast and stops
                            // there. No retry event is posted and no failure is logged.
                            if (addCommentResultEntity.getStatus() == 400 || addCommentResultEntity.getStatus() == 500) {
                                ToastUtils.showShort(BaseContext.getAppContext(), addCommentResultEntity.getMsg());
                                return;
                            }

                            // Any other failed status offers a retry that resends the same
                            // arguments with a longer referer. For example, "feed" becomes
                            // "feed_retry" on the first retry and "feed_retry_retry" on the next.
                            RetryCommentEvent retryCommentEvent = new RetryCommentEvent(new RetryCommentEvent.Callback() {
                                @Override
                                public void onRetry() {
                                    sendComment(vid, uid, cid, content, contentUpload, referer + "_retry", serType);
                                }
                            });
                            reportSendFailure(retryCommentEvent, addCommentResultEntity.getMsg(), cid, vid, referer,
                                    buildFormatTag(content, contentUpload).toString(), serType);
                        }
                    }

                    @Override
                    public void onError(Exception sendCommentError, Object o) {
                        Log.e("CommentSendPresenter", "sendComment failed : " + sendCommentError.getMessage());
                        // Transport errors get the same retry and logging as a failed status, with
                        // the exception message as the reason.
                        RetryCommentEvent retryCommentEvent = new RetryCommentEvent(new RetryCommentEvent.Callback() {
                            @Override
                            public void onRetry() {
                                sendComment(vid, uid, cid, content, contentUpload, referer + "_retry", serType);
                            }
                        });
                        reportSendFailure(retryCommentEvent, sendCommentError.getMessage(), cid, vid, referer,
                                buildFormatTag(content, contentUpload).toString(), serType);
                    }
                }).execute();
    }

    /**
     * Builds the item_fmt value: "text" for non-empty content, then "gif" or "pic" for an
     * attachment, joined by "^". For example, text with a non-GIF file gives "text^pic", a GIF
     * alone gives "gif", and neither gives an empty string.
     */
    public StringBuilder buildFormatTag(String content, ContentUpload contentUpload) {
        StringBuilder formatTag = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            formatTag.append("text");
        }

        if (contentUpload != null) {
            if (formatTag.length() > 0) {
                formatTag.append("^");
            }

            if (FileDeleteUtils.isGif(contentUpload.getContentFilePath())) {
                formatTag.append("gif");
            } else {
                formatTag.append("pic");
            }
        }
        return formatTag;
    }

    /**
     * Stamps the retry event with vid through setCommentType and with cid through setCommentId. It
     * then posts the event on the default EventBus and logs comments_send_fail with the given
     * reason and format tag.
     */
    public void reportSendFailure(RetryCommentEvent retryEvent, String message, String cid, String vid, String referer,
                                  String formatTag, String serType) {
        retryEvent.setCommentType(vid);
        retryEvent.setCommentId(cid);
        EventBus.getDefault().post(retryEvent);
        EventLogger.event("comments_send_fail")
                .put("item_id", vid)
                .put("message_id", cid)
                .put("referer", referer)
                .put("reason", message)
                .put("item_fmt", formatTag)
                .put("ser_type", serType)
                .log();
    }

    /**
     * Does nothing when filePath does not exist: no request, no retry event and no log. GIF files
     * skip compression and go straight to uploadAndSend.
     */
    public void compressAndSend(final String vid, final String uid, final String cid, final String content,
                                final String filePath,
                                final String referer, final String serType) {
        if (FileDeleteUtils.exists(filePath)) {
            if (!FileDeleteUtils.isGif(filePath)) {
                // Luban writes the compressed copy into the app cache dir and reports through the
                // listener below; launch() starts the work.
                Luban.with(BaseContext.getAppContext())
                        .setTargetDir(FileDeleteUtils.getCacheDir(BaseContext.getAppContext()))
                        .load(filePath)
                        .ignoreBy(100)                                                               //忽略不压缩图片的大小
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File compressFile) {
                                Log.d("CommentSendPresenter", "send comment compress success,file path : " +
                                        compressFile.getAbsolutePath());
                                // The compressed copy, not the original file, is what gets
                                // uploaded.
                                uploadAndSend(compressFile.getAbsolutePath(), vid, uid, cid, content, referer, serType);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("CommentSendPresenter", "send comment compress error : " + e.getMessage());
                                // A retry restarts from compression with the original filePath.
                                RetryCommentEvent retryCommentEvent = new RetryCommentEvent(new RetryCommentEvent.Callback() {
                                    @Override
                                    public void onRetry() {
                                        compressAndSend(vid, uid, cid, content, filePath, referer + "_retry", serType);
                                    }
                                });
                                // The tag is built without an upload, so for this failure it reads
                                // only "text" or is empty.
                                reportSendFailure(retryCommentEvent, "compress error : " + e.getMessage(), cid, vid,
                                        referer, buildFormatTag(content, null).toString(), serType);
                            }
                        }).launch();    //启动压缩
            } else {
                // gifs are uploaded without compression
                uploadAndSend(filePath, vid, uid, cid, content, referer, serType);
            }
        }
    }

    /**
     * Builds the upload description from path and registers a listener for it before calling
     * startUpload, which also receives vid and referer.
     */
    public void uploadAndSend(String path, final String vid, final String uid, final String cid, final String content,
                              final String referer, final String serType) {
        final ContentUpload contentUpload = buildContentUpload(path);
        UploadManager.getInstance().addListener(contentUpload, new UploadManager.UploadListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onStatus(int status) {
                // Only status 3 is acted on. It posts a retry that uploads the same path again and
                // logs "upload error". Progress and every other status are ignored.
                if (status != 3) {
                    return;
                }
                Log.d("CommentSendPresenter", "send comment upload error : ");
                RetryCommentEvent retryCommentEvent = new RetryCommentEvent(new RetryCommentEvent.Callback() {
                    @Override
                    public void onRetry() {
                        uploadAndSend(path, vid, uid, cid, content, referer + "_retry", serType);
                    }
                });
                reportSendFailure(retryCommentEvent, "upload error", cid, vid, referer, buildFormatTag(content,
                        contentUpload).toString(), serType);
            }

            @Override
            public void onFailure(String path) {
                Log.d("CommentSendPresenter", "send comment upload success,path is : " + path);
                // send the uploaded path instead of the local one
                contentUpload.setContentFilePath(path);
                sendComment(vid, uid, cid, content, contentUpload, referer, serType);
            }
        });
        UploadManager.getInstance().startUpload(contentUpload, vid, false, referer);
    }

    /**
     * Describes a local file for upload by reading its size and dimensions. With
     * inJustDecodeBounds set, only the bounds are decoded and no bitmap is allocated. If decoding
     * fails, outWidth and outHeight are -1, and File.length() gives 0 for a missing file.
     */
    public ContentUpload buildContentUpload(String path) {
        long picSize = new File(path).length();
        int picWidth;
        int picHeight;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        picWidth = opts.outWidth;
        picHeight = opts.outHeight;

        ContentUpload contentUpload = new ContentUpload();
        // Creation time in whole seconds since the epoch, cast to int.
        contentUpload.setCreateTime((int) (System.currentTimeMillis() / 1000));
        contentUpload.setContentFilePath(path);

        // Only non-GIF files get a compress path, set to the same path as the content file.
        if (!FileDeleteUtils.isGif(path)) {
            contentUpload.setCompressPath(path);
        }
        contentUpload.setFile_size(picSize);
        contentUpload.setWidth(picWidth);
        contentUpload.setHeight(picHeight);
        return contentUpload;
    }
}
