/*
 * Drives a paged feed list. It requests pages from the network, saves successful pages into a
 * local feed history, and falls back to that history when the server returns no posts or a failure
 * with status 2. A pull-up restarts at page 1 and goes through mergeUploads, which reads stored
 * uploads in a background task, puts any accepted ones ahead of the page and registers upload
 * listeners. The callbacks and uploads lists hold those registrations in step, and releaseUploads
 * clears them before each merge and when the lifecycle owner is destroyed. Posts read from history
 * are fetched again by id to refresh the saved copies.
 */
package com.lanreza.starhalo.ui.home.nearby;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.FeedListHistoryHelper;
import com.lanreza.starhalo.api.PostListRequest;
import com.lanreza.starhalo.upload.UploadCallback;
import com.lanreza.starhalo.upload.UploadTaskManager;
import com.lanreza.starhalo.ui.home.nearby.PostListContract.PostListBaseView;
import com.lanreza.starhalo.ui.home.nearby.PostListContract.PostListView;

import java.util.ArrayList;
import java.util.List;

public class NearbyFeedPresenter implements PostListBaseView {

    PostListView view;

    /**
     * Optional endpoint path. When it is null or empty, currentUrl falls back to the built-in
     * recommendation path.
     */
    private String url;

    /**
     * Created lazily by getLoader and then kept, so the URL and k_lan header captured on first use
     * stay fixed for this presenter.
     */
    private FeedListHistoryHelper loader;

    /**
     * Next page number to request. A pull-up resets it to 1, and each successful page advances it.
     */
    protected int page;

    /**
     * Parallel to uploads: entry i of each list was registered together in uploadContent, and
     * releaseUploads relies on the equal sizes to unregister them in pairs.
     */
    private List<UploadCallback> callbacks = new ArrayList<>();

    private List<ContentUpload> uploads = new ArrayList<>();

    public NearbyFeedPresenter(PostListView listView, LifecycleOwner lifecycle) {
        view = listView;
        // The observer checks the current state rather than the event, so it acts on whichever
        // event leaves the owner DESTROYED. It then unhooks itself and drops all upload listeners.
        lifecycle.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (lifecycle.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    lifecycle.getLifecycle().removeObserver(this);
                    releaseUploads();
                }
            }
        });
    }

    public NearbyFeedPresenter(PostListView listView, LifecycleOwner lifecycle, String url) {
        this(listView, lifecycle);
        this.url = url;
    }

    /**
     * Synchronized so that concurrent first calls share one helper instead of each building its
     * own.
     */
    private synchronized FeedListHistoryHelper getLoader() {
        if (loader == null) {
            loader = new FeedListHistoryHelper(
                    view.getContext(), getUrl(), HeaderMap.getInstance().getHeader("k_lan"));
        }
        return loader;
    }

    public String getUrl() {
        return currentUrl();
    }

    private String currentUrl() {
        return TextUtils.isEmpty(url) ? "/api/api/reco/nearby" : url;
    }

    @Override
    public void setLoading(boolean isUp) {
        if (isUp) {
            page = 1;
        }

        // Loading more (isUp false) reads from local history instead of the network when the
        // helper's isLastHistoryData reports true.
        if (!isUp && isAttached() && getLoader().isLastHistoryData()) {
            loadFromCache(false);
        } else {
            loadPage(isUp);
        }
    }

    protected void loadPage(boolean isUp) {
        PostListRequest.loadPage(currentUrl(), isUp ? "up" : "down", page, createPageCallback(isUp)).execute();
    }

    protected NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>> createPageCallback(boolean isUp) {
        return new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>>() {
            @Override
            public void onSuccess(BaseRequestEntity<List<PostEntity>> response, Object tag, boolean fromCache) {
                if (view.isDestroyed2()) {
                    return;
                }
                if (response == null || !response.isSuccess()) {
                    // load data failed, load from cache
                    if (!isAttached() || response == null || response.getStatus() != 2) {
                        view.showError(null);
                    } else {
                        loadFromCache(isUp);
                    }
                } else {
                    List<PostEntity> list = response.getData();
                    tagPosts(response.getAbtag(), list);

                    if (isAttached() && list != null && !list.isEmpty()) {
                        // The page is copied before saving, so the history helper gets a list
                        // separate from the one passed on to the view.
                        getLoader().saveHistory(new ArrayList<>(list), isUp);
                    }

                    // no data, load from cache
                    if (isAttached() && (list == null || list.isEmpty())) {
                        loadFromCache(isUp);
                    } else if (isUp) {
                        mergeUploads(list, false, false, false);
                    } else {
                        view.showListPage(list, false, list == null || list.isEmpty());
                    }
                    // The server's next page wins when it is at least 1; otherwise the counter
                    // steps by one. For example, page 1 with next 0 becomes 2, while next 5 jumps
                    // to 5.
                    page = response.getNext() >= 1 ? response.getNext() : (page += 1);
                }

            }

            @Override
            public void onError(Exception e, Object tag) {
                if (view.isDestroyed2()) {
                    return;
                }
                view.showError(null);
            }
        };
    }

    /**
     * Returns true in this class, so every history read and write guarded by it runs here.
     */
    protected boolean isAttached() {
        return true;
    }

    protected void tagPosts(String abTag, List<PostEntity> posts) {
        if (posts != null && !posts.isEmpty()) {
            for (PostEntity post : posts) {
                post.setFeedRcm(true);
                if (TextUtils.isEmpty(post.getAbTag())) {
                    post.setAbTag(abTag);
                }
            }
        }
    }

    protected void loadFromCache(boolean isUp) {
        if (!isAttached()) {
            return;
        }
        getLoader().loadHistory(new FeedListHistoryHelper.LoadCallback<List<PostEntity>>() {
            @Override
            public void onLoaded(List<PostEntity> posts, boolean more, boolean fromCache, long lastTime) {
                if (posts != null && !posts.isEmpty()) {
                    // The refresh works on a copy, so the list shown below is not changed when
                    // refreshItems replaces entries.
                    refreshItems(new ArrayList<>(posts), lastTime);
                }
                // A pull-up goes through mergeUploads with showIgnore true, so the merged list
                // reaches showPosts with the history's more and fromCache flags.
                if (isUp) {
                    mergeUploads(posts, true, more, fromCache);
                } else if (!view.isDestroyed2()) {
                    view.showPosts(posts, isUp, posts == null || posts.isEmpty(), more, fromCache);
                }
            }
        }, isUp);
    }

    private void mergeUploads(List<PostEntity> posts, boolean showIgnore, boolean hasMore, boolean fromCache) {
        // The first callback builds the upload posts and passes them on through setResult. The
        // second receives that list and appends the page posts after it, so local uploads come
        // first.
        ExecutorHolder.BackgroundExecutor.execute(view.getKey(), new ExecutorHolder.Callback<List<PostEntity>>() {
            @Override
            public void onResult(List<PostEntity> postEntityList) {
                // Listeners from an earlier merge are dropped before the current uploads register
                // again, so one upload does not collect duplicate callbacks.
                releaseUploads();
                List<ContentUpload> uploadList = null;
                // A failing database read is only logged and treated as no uploads, so the page
                // posts are still shown.
                try {
                    uploadList = AppDatabase.getInstance(view.getContext()).contentUploadDao().getAll();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                List<PostEntity> result = new ArrayList<>();
                if (uploadList != null) {
                    for (ContentUpload upload : uploadList) {
                        if (!shouldShowUpload(upload)) {
                            continue;
                        }
                        result.add(PostEntity.createLocalUploadingPost(new VideoEntity(upload)));
                        uploadContent(upload);
                    }
                }
                setResult(result);
            }
        }, new ExecutorHolder.Callback<List<PostEntity>>() {
            @Override
            public void onResult(List<PostEntity> postEntities) {
                if (view.isDestroyed2()) {
                    return;
                }
                if (posts != null) {
                    postEntities.addAll(posts);
                }
                if (showIgnore) {
                    // The empty flag looks only at the page posts, so a list holding only upload
                    // entries is still reported as empty.
                    view.showPosts(postEntities, true, posts == null || posts.isEmpty(), hasMore, fromCache);
                } else {
                    view.showListPage(postEntities, true, posts == null || posts.isEmpty());
                }
            }
        });
    }

    @Override
    public void showLoading() {

    }

    /**
     * Returns false here, so mergeUploads adds no stored uploads and registers no listeners unless
     * a subclass overrides it.
     */
    protected boolean shouldShowUpload(ContentUpload upload) {
        return false;
    }

    private void releaseUploads() {
        for (int i = 0; i < callbacks.size(); i++) {
            UploadTaskManager.INSTANCE.removeListener(uploads.get(i), callbacks.get(i));
        }
        callbacks.clear();
        uploads.clear();
    }

    public void uploadContent(ContentUpload upload) {
        final UploadCallback callback = new UploadCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onItemCreated(String itemId) {

            }

            @Override
            public void onPostSuccess(PostEntity post) {
                // When an upload finishes as a post, the view is told to update that upload's
                // entry, and the post is saved to history at once.
                if (view.isDestroyed2()) {
                    return;
                }
                view.onUploadUpdated(upload, post);

                if (isAttached() && post != null) {
                    List<PostEntity> posts = new ArrayList<>();
                    posts.add(post);
                    getLoader().saveHistoryNow(posts);
                }
            }

            @Override
            public void onStatusChanged(int status) {

            }
        };

        // Both lists grow together here and only here, which keeps their indexes aligned for
        // releaseUploads.
        uploads.add(upload);
        callbacks.add(callback);

        UploadTaskManager.INSTANCE.addListener(upload, callback);
    }

    private void refreshItems(final List<PostEntity> posts, final long lastTime) {
        if (posts == null || posts.isEmpty()) {
            return;
        }

        // Ids are joined with commas and the trailing comma is trimmed; for example, ids 7 and 9
        // give "7,9".
        StringBuilder ids = new StringBuilder();
        for (PostEntity post : posts) {
            ids.append(post.getItem_id());
            ids.append(',');
        }
        PostListRequest.getItemInfo(ids.length() > 0 ? ids.substring(0, ids.length() - 1) : "", new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>>() {
            @Override
            public void onSuccess(BaseRequestEntity<List<PostEntity>> response, Object tag, boolean fromCache) {
                // Failures here are ignored, leaving the history and the view as they were.
                if (response == null || !response.isSuccess() || response.getData() == null) {
                    return;
                }
                List<PostEntity> list = response.getData();
                // Each returned post replaces the first entry in the copy with the same item id.
                // Null entries, and ids the server did not return, keep their cached value.
                for (PostEntity post : list) {
                    for (int i = 0; i < posts.size(); i++) {
                        PostEntity p = posts.get(i);
                        if (p == null) {
                            continue;
                        }

                        if (FormatUtils.isEqual(post.getItem_id(), p.getItem_id())) {
                            posts.set(i, post);
                            break;
                        }
                    }
                }

                // The refreshed copy is written back to history with lastTime, and the view
                // receives only the posts the server returned.
                getLoader().updateHistoryAt(posts, lastTime);

                if (!view.isDestroyed2()) {
                    view.appendPosts(list);
                }
            }

            @Override
            public void onError(Exception e, Object tag) {

            }
        }).execute();
    }
}
