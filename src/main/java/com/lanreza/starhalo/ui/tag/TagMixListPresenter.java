/*
 * Loads a tag's trending mix feed and, on refresh, places the tag's pending local uploads at the
 * top. setLoading sends getTrendingItems with the stored page and cursor. On refresh, pinned posts
 * are moved to the front and the data goes to loadWithUploads, which reads uploads from the
 * database on a background executor. Its result callback then registers a listener with
 * UploadTaskManager for each matched upload before showing the combined list. Load-more pages are
 * assembled and shown directly. Upload listeners are kept in two parallel lists and removed on
 * each refresh and once the lifecycle owner reaches DESTROYED.
 */
package com.lanreza.starhalo.ui.tag;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.feedad.AdLoaderHelper;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.MixFollowResultEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.PostMixEntity;
import com.lanreza.starhalo.entity.PostMixUIEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.PostMixAssembler;
import com.lanreza.starhalo.api.TagItemsRequest;
import com.lanreza.starhalo.upload.UploadCallback;
import com.lanreza.starhalo.upload.UploadTaskManager;

import java.util.ArrayList;
import java.util.List;

public class TagMixListPresenter implements PostContract.PostPresenter {
    private final PostContract.PostView view;
    private final PostMixAssembler assembler;
    private String tagHash = null;
    private String language = null;
    private String cursor;
    private int page;
    /**
     * Parallel lists: uploadCallbacks.get(i) is the listener registered for uploads.get(i);
     * watchUpload adds to both and unwatchUploads clears both.
     */
    private List<UploadCallback> uploadCallbacks = new ArrayList<>();
    private List<ContentUpload> uploads = new ArrayList<>();
    /**
     * Set once the owner is destroyed, so a background result that arrives later neither registers
     * listeners nor updates the view.
     */
    private boolean lifecycleDestroyed;

    public TagMixListPresenter(PostContract.PostView view, String tagHash, String language, LifecycleOwner lifecycleOwner) {
        this.view = view;
        this.tagHash = tagHash;
        this.language = language;
        assembler = new PostMixAssembler(view.getContext());
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                // The current state is checked rather than the event, and the observer removes
                // itself, so this cleanup runs once.
                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    lifecycleOwner.getLifecycle().removeObserver(this);
                    lifecycleDestroyed = true;
                    unwatchUploads();
                }
            }
        });

    }

    @Override
    public void showLoading() {
    }

    @Override
    public void setLoading(final boolean refresh) {
        // Without refresh, page and cursor come from the previous response.
        if (refresh) {
            cursor = "";
            page = 1;
        }

        TagItemsRequest.getTrendingItems(tagHash, language, page, cursor, new NetworkRequest2.ResponseCallback<MixFollowResultEntity>() {
            @Override
            public void onSuccess(MixFollowResultEntity result, Object tag, boolean isCache) {
                if (view.isDestroyed2()) {
                    return;
                }
                if (result != null && result.isSuccess()) {
                    List<PostMixEntity> lists = result.getData();
                    // Pinning and merging uploads apply only to a refresh, which is the first
                    // page.
                    if (refresh) {
                        pinTopPosts(lists);
                    }
                    if(refresh) {
                        loadWithUploads(lists);
                    } else {
                        List<PostMixUIEntity> uiLists = assembler.assemble(lists);
                        // The assembled rows are passed to AdLoaderHelper.showTopic before they
                        // reach the view.
                        AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).showTopic(uiLists);
                        view.showListPage(uiLists, false, uiLists.isEmpty());
                    }

                    // These updates run immediately, even on refresh, where the list itself is
                    // shown later by the executor's result callback.
                    cursor = result.getCursor();
                    // The next page is the server's getNext when it is 1 or more, otherwise the
                    // current page plus one; page 1 with next 0 gives 2, and with next 5 gives 5.
                    page = result.getNext() >= 1 ? result.getNext() : (page + 1);
                } else {
                    view.showError(null);
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                if (view.isDestroyed2()) {
                    return;
                }
                view.showError(null);
            }
        }).execute();
    }

    // Marks the first pinned list as sticky and moves it to the head of the first post list.
    public void pinTopPosts(List<PostMixEntity> lists) {
        if (lists == null) {
            return;
        }
        List<PostEntity> posts = null;
        // Only the first entry with a non-null post_top_list is used, and each of its posts is
        // flagged sticky.
        for(PostMixEntity post : lists) {
            if(post.getPost_top_list() != null) {
                posts = post.getPost_top_list();
                for(PostEntity postEntity : posts) {
                    postEntity.setStickyOnTop(true);
                }
                break;
            }
        }

        // Pinned posts go into the first entry that has a post_list. Copies already in that list
        // are removed first (one each, by equals), then all pinned posts are inserted at index 0
        // in their own order; [a,b,c] with pinned [c,d] becomes [c,d,a,b].
        if(posts != null && posts.size() > 0) {
            for(PostMixEntity post : lists) {
                if(post.getPost_list() != null) {
                    List<PostEntity> postList = post.getPost_list();
                    for(PostEntity topPost : posts) {
                        if(postList.contains(topPost)) {
                            postList.remove(topPost);
                        }
                    }
                    postList.addAll(0, posts);
                    break;
                }
            }
        }
    }

    private void loadWithUploads(final List<PostMixEntity> posts) {

        // Collects pending uploads for this tag in the background, then prepends them to the loaded posts.
        final List<ContentUpload> matched = new ArrayList<>();
        // The first callback builds uploadList and passes it on through setResult, and the second
        // callback receives that list as result; view.getKey() is passed as the executor key.
        BackgroundExecutor.execute(view.getKey(), new ExecutorHolder.Callback<List<PostMixUIEntity>>() {
            @Override
            public void onResult(List<PostMixUIEntity> uiLists) {
                List<ContentUpload> list = null;
                try {
                    // A database failure is printed and treated as having no uploads, so the feed
                    // is still shown.
                    list = AppDatabase.getInstance(view.getContext()).contentUploadDao().getAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<PostMixUIEntity> uploadList = new ArrayList<>();
                if (list != null) {
                    // With a null tagHash, no upload rows are added.
                    if (tagHash != null) {
                        for (int i = 0; i < list.size(); i++) {
                            ContentUpload item = list.get(i);
                            // Matching is by substring: an upload is included when its tag hash
                            // string contains this tagHash.
                            if (item.getTagHash() != null && item.getTagHash().contains(tagHash)) {
                                VideoEntity videoEntity = new VideoEntity(item);
                                PostEntity post = PostEntity.createLocalUploadingPost(videoEntity);
                                PostMixUIEntity uiEntity = PostMixUIEntity.createPostEntity(post);
                                uploadList.add(uiEntity);
                                matched.add(item);
                            }
                        }
                    }
                }
                setResult(uploadList);
            }
        }, new ExecutorHolder.Callback<List<PostMixUIEntity>>() {
            @Override
            public void onResult(List<PostMixUIEntity> result) {
                if (view.isDestroyed2() || lifecycleDestroyed) {
                    return;
                }
                // Earlier listeners are removed first, so repeated refreshes do not register the
                // same upload twice.
                unwatchUploads();
                for (ContentUpload item : matched) {
                    watchUpload(item);
                }
                List<PostMixUIEntity> uiLists = assembler.assemble(posts);
                AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).showTopic(uiLists);
                // Upload rows stay ahead of the feed rows.
                result.addAll(uiLists);

                // Emptiness is judged from the server posts only, so a page with upload rows but
                // no posts is still reported as empty.
                view.showListPage(result, true, posts == null || posts.isEmpty());
            }
        });
    }

    public void watchUpload(ContentUpload upload) {
        UploadCallback uploadCallback = new UploadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onPostSuccess(PostEntity post) {
                if (view.isDestroyed2()) {
                    return;
                }
                // Only a successful post is forwarded to the view; progress, item creation and
                // status changes are ignored.
                view.onUploaded(upload, post);
            }

            @Override
            public void onItemCreated(String itemId) {
            }

            @Override
            public void onStatusChanged(int status) {
            }
        };
        uploads.add(upload);
        uploadCallbacks.add(uploadCallback);
        UploadTaskManager.INSTANCE.addListener(upload, uploadCallback);
    }

    private void unwatchUploads() {
        // Indexes both lists together, which relies on their being the same length.
        for (int i = 0; i < uploadCallbacks.size(); i++) {
            UploadTaskManager.INSTANCE.removeListener(uploads.get(i), uploadCallbacks.get(i));
        }
        uploads.clear();
        uploadCallbacks.clear();
    }
}
