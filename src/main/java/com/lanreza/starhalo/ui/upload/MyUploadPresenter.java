package com.lanreza.starhalo.ui.upload;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.entity.NotifyUploadEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.JsonCacheStore;
import com.lanreza.starhalo.api.DeleteUploadRequest;

import java.util.List;

/**
 * Deletes an upload on the server and removes matching local feed history.
 */
public class MyUploadPresenter {


    VideoContract.VideoCallback callback;
    JsonCacheStore<List<VideoEntity>> cache;

    public MyUploadPresenter(VideoContract.VideoCallback callback) {
        this.callback = callback;
        // The cache name includes the user id, so each account keeps its own uploads list.
        this.cache = new JsonCacheStore<>("myUploadcache" + UserManager.getInstance().getUid());
    }

    public interface DeleteCallback {
        void onSuccess();
        void onFailure(String msg);
    }

    public void deleteUpload(String itemId) {
        deleteUpload(itemId, null);
    }

    /**
     * callback may be null. A server reply that is not success gives onFailure with its message. A
     * network error gives onFailure(""). Local history is deleted right after the request is
     * issued, without waiting for its result.
     */
    public void deleteUpload(String itemId, final DeleteCallback callback) {
        DeleteUploadRequest.deleteUpload(itemId,
                new NetworkRequest2.ResponseCallback<NotifyUploadEntity>() {
                    @Override
                    public void onSuccess(NotifyUploadEntity responseBody, Object tag, boolean cached) {
                        if (responseBody.isSuccess()) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(responseBody.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Exception cause, Object tag) {
                        Logger.logError("MyUploadPresenter", "delete failure : " + cause.getMessage());
                        if (callback != null) {
                            callback.onFailure("");
                        }
                    }
                }).execute();
        deleteHistory(itemId);
    }

    private void deleteHistory(String itemId) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                try {
                    // The id is wrapped as a contains pattern: "abc" becomes "%abc%". Any history
                    // row containing it matches. Errors are ignored, and only the elapsed time is
                    // logged.
                    AppDatabase.getInstance(StarHaloApplication.getInstance())
                            .feedListHistoryDao().deleteHistoryByString("%" + itemId + "%");
                } catch (Exception e) {

                }
                Logger.logDebug("MyUploadPresenter", "run: time = " + (System.currentTimeMillis() - startTime));
            }
        });
    }
}
