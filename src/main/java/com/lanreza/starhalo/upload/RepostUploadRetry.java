/*
 * An upload task for a repost. It sends no content itself and, after a 500 ms delay, reports only
 * the reposted rid through notifyUpload.
 */
package com.lanreza.starhalo.upload;

import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.lanreza.starhalo.db.ContentUpload;

public class RepostUploadRetry extends UploadTask {
    private ContentUpload contentUpload2;
    /**
     * 创建一个上传任务
     */
    public RepostUploadRetry(ContentUpload contentUpload) {
        super(contentUpload);
        contentUpload2 = contentUpload;
    }

    @Override
    public void start() {
        BackgroundExecutor.postDelayed(new Runnable() {
            public void run() {
                notifyUpload("", "", contentUpload2.getRepostRid(), "");
            }
        }, 500L);

        // The task is marked uploading at once, before the delayed notify fires.
        markUploading();
    }

}
