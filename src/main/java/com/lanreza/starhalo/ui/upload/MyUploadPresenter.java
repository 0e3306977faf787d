/*
 * Loads the signed-in user's own posts page by page and shows them. On a refresh it puts the
 * uploads still queued in the local database ahead of the server items. It also deletes posts on
 * the server together with matching local feed history. The list, the cache and the destroyed
 * checks all go through the VideoCallback passed to the constructor. The JSON cache is written
 * only on refresh, so loadCache shows the first page from the last refresh.
 */
package com.lanreza.starhalo.ui.upload;

import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.NotifyUploadEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.JsonCacheStore;
import com.lanreza.starhalo.api.DeleteUploadRequest;
import com.lanreza.starhalo.api.PostListRequest;

import java.util.ArrayList;
import java.util.List;

public class MyUploadPresenter {


    VideoContract.VideoCallback callback;
    JsonCacheStore<List<VideoEntity>> cache;

    public MyUploadPresenter(VideoContract.VideoCallback callback) {
        this.callback = callback;
        // The cache key includes the user id, so each account reads and writes its own cached
        // list.
        this.cache = new JsonCacheStore<>("myUploadcache" + UserManager.getInstance().getUid());
    }

    /**
     * The page that the next load-more call will request. It starts at 1 and is overwritten after
     * each successful response.
     */
    private int page = 1;

    /**
     * Shows the list saved by the last refresh (see loadData) through the callback's showList.
     */
    public void loadCache() {
        // The anonymous TypeToken keeps the List<VideoEntity> element type for JSON parsing, which
        // a plain List.class would lose.
        cache.loadAsync(callback.getContext(), list -> {
            if (!callback.isDestroyed2()) {
                callback.showList(list);
            }
        }, new TypeToken<List<VideoEntity>>() {}.getType());
    }

    /**
     * Loads one page of the user's own posts. A refresh starts at page 1, saves the server items as
     * the cache and shows the uploads still in the local queue (ContentUploadDao) before them.
     */
    public void loadData(final boolean refresh) {
        final int requestPage = refresh ? 1 : page;
        PostListRequest.getItemsByAuthor(UserManager.getInstance().getUid(), requestPage,
                new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>>() {
                    @Override
                    public void onSuccess(BaseRequestEntity<List<PostEntity>> response, Object tag, boolean cached) {
                        if (callback.isDestroyed2()) {
                            return;
                        }
                        // A null response shows an error with a null message. A response that is
                        // not a success shows the server's own message.
                        if (response == null || !response.isSuccess()) {
                            callback.showError(response != null ? response.getMsg() : null);
                            return;
                        }
                        final List<VideoEntity> videos = new ArrayList<>();
                        if (response.getData() != null) {
                            for (PostEntity post : response.getData()) {
                                videos.add(new VideoEntity(post));
                            }
                        }
                        // Uses the server's next page when it is 1 or more, otherwise the page
                        // after the one requested. Example: a refresh (page 1) answered with next
                        // 0 sets page to 2.
                        page = response.getNext() >= 1 ? response.getNext() : requestPage + 1;
                        if (!refresh) {
                            // On the load-more path nothing is cached and no local uploads are
                            // added. The last flag is true when the server page came back empty.
                            callback.showListPage(videos, false, videos.isEmpty());
                            return;
                        }
                        // Only server items are cached. Queued uploads are read from the database
                        // again on every refresh.
                        cache.saveToCacheAsync(callback.getContext(), videos);
                        // The first callback builds the merged list and passes it to the second
                        // through setResult. The second shows the list if the view still exists.
                        BackgroundExecutor.execute(callback.getKey(), new ExecutorHolder.Callback<List<VideoEntity>>() {
                            @Override
                            public void onResult(List<VideoEntity> ignored) {
                                List<VideoEntity> list = new ArrayList<>();
                                for (ContentUpload upload : AppDatabase.getInstance(callback.getContext()).contentUploadDao().getAll()) {
                                    list.add(new VideoEntity(upload));
                                }
                                list.addAll(videos);
                                setResult(list);
                            }
                        }, new ExecutorHolder.Callback<List<VideoEntity>>() {
                            @Override
                            public void onResult(List<VideoEntity> list) {
                                if (!callback.isDestroyed2()) {
                                    // The empty flag comes from the server page alone. Example:
                                    // with two queued uploads and no server items, two rows are
                                    // shown and the flag is true.
                                    callback.showListPage(list, true, videos.isEmpty());
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception error, Object tag) {
                        if (!callback.isDestroyed2()) {
                            callback.showError(null);
                        }
                    }
                }).execute();
    }

    public interface DeleteCallback {
        void onSuccess();
        void onFailure(String msg);
    }

    public void deleteUpload(String itemId) {
        deleteUpload(itemId, null);
    }

    /**
     * The server request and the local history delete start together. The history delete does not
     * wait for the server's answer, so it runs even when the server delete fails.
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
                        // A network error reports an empty message, whereas a server refusal
                        // passes on the server's own message.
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
                    // The item id is wrapped in % signs, the SQL LIKE wildcard, before it reaches
                    // the DAO. Any exception from the delete is dropped and only the elapsed time
                    // is logged.
                    AppDatabase.getInstance(StarHaloApplication.getInstance())
                            .feedListHistoryDao().deleteHistoryByString("%" + itemId + "%");
                } catch (Exception e) {

                }
                Logger.logDebug("MyUploadPresenter", "run: time = " + (System.currentTimeMillis() - startTime));
            }
        });
    }
}
