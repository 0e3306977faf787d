/*
 * Loads the follow feed page by page with a cursor, and on a refresh puts locally stored uploads
 * ahead of the server posts as placeholder items. setLoading fetches a page. A refresh goes
 * through mergeWithUploads, which reads uploads from the database, assembles everything and shows
 * it, while a later page is assembled and shown directly. Each shown upload gets a listener
 * through watchUpload, held in two parallel lists that clearUploads empties before each re-read
 * and when the lifecycle owner is destroyed. The destroyed flag and both lists are guarded by the
 * presenter's lock.
 */
package com.lanreza.starhalo.ui.user;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.lanreza.starhalo.api.FollowFeedRequest;
import com.lanreza.starhalo.upload.UploadCallback;
import com.lanreza.starhalo.upload.UploadTaskManager;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.MixFollowResultEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.PostMixEntity;
import com.lanreza.starhalo.entity.PostMixUIEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.PostMixAssembler;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowPostPresenter implements PostMixContract.PostMixPresenter {
    /**
     * Paging cursor sent with each request. A refresh resets it to an empty string, each
     * successful page replaces it with the server's value, and saveState and restoreState carry it
     * in a Bundle under "cursor".
     */
    String cursor;
    private PostMixContract.PostMixView view;
    private PostMixAssembler assembler;

    // listeners.get(i) is registered for uploads.get(i)
    private List<UploadCallback> listeners = new ArrayList<>();
    /**
     * Must stay the same size as listeners, since clearUploads pairs the entries of the two lists
     * by index.
     */
    private List<ContentUpload> uploads = new ArrayList<>();
    /**
     * Set once the owner is destroyed; from then on watchUpload registers nothing.
     */
    private boolean destroyed;

    public FollowPostPresenter(final PostMixContract.PostMixView view,
                               final LifecycleOwner lifecycleOwner) {
        this.view = view;
        this.assembler = new PostMixAssembler(view.getContext());
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // Uses the owner's current state, not the event. Setting the flag and clearing the
                // uploads inside one lock means a concurrent watchUpload either registers before
                // the clear or sees the flag and stops.
                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    lifecycleOwner.getLifecycle().removeObserver(this);
                    synchronized (FollowPostPresenter.this) {
                        destroyed = true;
                        clearUploads();
                    }
                }
            }
        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void setLoading(final boolean refresh) {
        // A refresh starts from an empty cursor and resets the assembler's post and user-tip
        // flags, so the first page is assembled afresh.
        if (refresh) {
            cursor = "";
            assembler.setHasPosts(false);
            assembler.setUserTipShown(false);
        }
        FollowFeedRequest.fetchMixReco(cursor, new NetworkRequest2.ResponseCallback<MixFollowResultEntity>() {
                    @Override
                    public void onSuccess(MixFollowResultEntity response, Object tag, boolean isFromCache) {
                        if (view.isDestroyed2()) {
                            return;
                        }

                        if (response == null || !response.isSuccess()) {
                            view.showError(null);
                            return;
                        }

                        final List<PostMixEntity> posts = response.getData();
                        // A refresh must re-read uploads, so mergeWithUploads shows that page
                        // itself. A later page is shown as a non-refresh page and flagged empty
                        // when assembly yields nothing.
                        if (refresh) {
                            // merge uploads
                            mergeWithUploads(posts);
                        } else {
                            List<PostMixUIEntity> assembleData = assembler.assemble(posts);
                            view.showListPage(assembleData, false, assembleData == null || assembleData.isEmpty());
                        }

                        // update cursor
                        cursor = response.getCursor();

                        if (refresh) {
                            // Only a refresh stores the server's prior value in shared
                            // preferences.
                            SpUtils.putString("last_follow_post_prior", response.getPrior());
                        }

                    }

                    @Override
                    public void onError(Exception error, Object tag) {
                        if (view.isDestroyed2()) {
                            return;
                        }

                        view.showError(null);
                    }
                }).execute();
    }

    /**
     * The first callback drops the old listeners and reads every stored upload. It turns each
     * upload into a local uploading post and watches it, then adds the assembled server posts
     * after them. It passes the list through setResult to the second callback, which shows it as a
     * refresh page. A failed database read is logged and treated as no uploads. The empty flag
     * looks only at the server posts: two uploads and no server posts give a two-item list that is
     * still reported empty.
     */
    private void mergeWithUploads(final List<PostMixEntity> posts) {
        BackgroundExecutor.execute(view.getKey(), new ExecutorHolder.Callback<List<PostMixUIEntity>>() {
            @Override
            public void onResult(List<PostMixUIEntity> list) {
                clearUploads();
                List<ContentUpload> contentUploads = null;
                try {
                    contentUploads = AppDatabase.getInstance(view.getContext()).contentUploadDao().getAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<PostMixUIEntity> data = new ArrayList<>();
                if (contentUploads != null) {
                    for (ContentUpload contentUpload : contentUploads) {
                        data.add(PostMixUIEntity.createPostEntity(PostEntity.createLocalUploadingPost(new VideoEntity(contentUpload))));
                        watchUpload(contentUpload);
                    }
                }

                List<PostMixUIEntity> assemble = assembler.assemble(posts);
                data.addAll(assemble);
                setResult(data);
            }
        }, new ExecutorHolder.Callback<List<PostMixUIEntity>>() {
            @Override
            public void onResult(List<PostMixUIEntity> list) {
                if (view.isDestroyed2()) {
                    return;
                }
                view.showListPage(list, true, posts == null || posts.isEmpty());
            }
        });
    }

    /**
     * Unregisters each listener from the upload at the same index, then empties both lists; with
     * nothing registered it does nothing.
     */
    private synchronized void clearUploads() {
        for (int i = 0; i < listeners.size(); i++) {
            UploadTaskManager.INSTANCE.removeListener(uploads.get(i), listeners.get(i));
        }
        uploads.clear();
        listeners.clear();
    }

    /**
     * The listener is built first but registered only if the presenter is not destroyed, appending
     * the upload and its listener at the same index. Only onPostSuccess acts: while the view is
     * alive, it asks the fragment to replace the placeholder for this upload with the finished
     * post.
     */
    public synchronized void watchUpload(final ContentUpload upload) {
        UploadCallback listener = new UploadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onPostSuccess(PostEntity postEntity) {
                if (view.isDestroyed2()) {
                    return;
                }
                ((PostMixFragment) view).replaceUploadingPost(upload, postEntity);
            }

            @Override
            public void onItemCreated(String itemId) {

            }

            @Override
            public void onStatusChanged(int status) {

            }
        };
        if (destroyed) {
            return;
        }
        uploads.add(upload);
        listeners.add(listener);
        UploadTaskManager.INSTANCE.addListener(upload, listener);
    }

    /**
     * This re-reads uploads and re-registers their listeners. clearUploads has just emptied the
     * list, so the contains check only skips repeats within this same read. If the read fails,
     * null is passed on (setResult) to onUploadListLoaded.
     */
    public void loadUploads() {
        BackgroundExecutor.execute(view.getKey(), new ExecutorHolder.Callback<List<ContentUpload>>() {
            @Override
            public void onResult(List<ContentUpload> list) {
                clearUploads();
                List<ContentUpload> contentUploads = null;
                try {
                    contentUploads = AppDatabase.getInstance(view.getContext()).contentUploadDao().getAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (contentUploads != null) {
                    synchronized (FollowPostPresenter.this) {
                        for (ContentUpload contentUpload : contentUploads) {
                            if (!uploads.contains(contentUpload)) {
                                watchUpload(contentUpload);
                            }
                        }
                    }
                }
                setResult(contentUploads);
            }
        }, new ExecutorHolder.Callback<List<ContentUpload>>() {
            @Override
            public void onResult(List<ContentUpload> list) {
                if (view.isDestroyed2()) {
                    return;
                }
                view.onUploadListLoaded(list);
            }
        });
    }

    public void saveState(Bundle outState) {
        // A null Bundle is ignored here and in restoreState, which then keeps the current cursor.
        if (outState != null) {
            outState.putString("cursor", cursor);
        }
    }

    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            cursor = savedState.getString("cursor");
        }
    }
}
