/*
 * Loads the blocked-user list page by page and changes a user's block state through
 * BlockUserRequest. setLoading drives paging: loadBlockList fetches one page for the stored cursor
 * and reports through BlockListCallback, and the anonymous callback moves the cursor forward and
 * hands the page to the ListDataView. toggleBlock and unblockUser send the same update request. On
 * success both report the action through FeedReporter, and both post the uid on the
 * "UpdateBlockListEvent" LiveEventBus channel when the change is an unblock.
 */
package com.lanreza.starhalo.ui.user;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.api.BlockListRequest;
import com.lanreza.starhalo.api.BlockUserRequest;
import com.lanreza.starhalo.entity.BlockStatus;
import com.lanreza.starhalo.entity.BlockUserEntity;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.ui.home.FeedReporter;

import java.util.ArrayList;
import java.util.List;

public class BlockListPresenter implements LoadingView {

    private final ListDataView<BlockUserEntity> callback;
    /**
     * Uid of the last user on the latest non-empty page, sent as the paging cursor; null asks for
     * the first page.
     */
    private String cursor = null;

    public BlockListPresenter(ListDataView<BlockUserEntity> callback) {
        this.callback = callback;
    }

    @Override
    public void showLoading() {

    }

    /**
     * A refresh clears the cursor first, so the request starts from the first page; a load-more
     * reuses the cursor left by the previous page.
     */
    @Override
    public void setLoading(boolean isRefresh) {
        if (isRefresh) {
            cursor = null;
        }
        loadBlockList(cursor, new BlockListCallback() {
            @Override
            public void onLoaded(List<BlockUserEntity> list) {
                // A null data list is treated as an empty page.
                if (list == null) {
                    list = new ArrayList<>();
                }
                // An empty page keeps the old cursor and is passed on with hasNoMore set to true.
                // Otherwise the last uid becomes the next cursor, e.g. a page ending with uid "u9"
                // makes the next load-more send "u9".
                if (!list.isEmpty()) {
                    BlockUserEntity last = list.get(list.size() - 1);
                    cursor = last.getUid();
                }
                if (callback != null) {
                    callback.showListPage(list, isRefresh, list.isEmpty());
                }
            }

            @Override
            public void onLoadFailed() {
                if (callback != null) {
                    // Both server refusals and network errors end here, and the view gets an empty
                    // message string.
                    callback.showError("");
                }
            }
        });
    }

    /**
     * Does nothing unless entity is a UserDetailInfo, because the current status is read from it
     * and the new status is written back to it after the server accepts the change. Results reach
     * the caller's BlockActionCallback, not the list view.
     */
    public void toggleBlock(UserEntity entity, final String source, final BlockActionCallback callback) {
        if (!(entity instanceof UserDetailInfo)) {
            return;
        }
        final String blockStatus = ((UserDetailInfo) entity).getBlock_status();
        // The user counts as blocked when isBeBlack or isBothBlack accepts the stored status, and
        // the request then asks for the opposite state.
        boolean isBlock = BlockStatus.isBeBlack(blockStatus) || BlockStatus.isBothBlack(blockStatus);
        isBlock = !isBlock;
        final boolean finalIsBlock = isBlock;
        final UserEntity user = entity;
        BlockUserRequest.updateBlockState(entity.getUid(), isBlock, new NetworkRequest2.ResponseCallback<BaseRequestEntity<String>>() {
            @Override
            public void onSuccess(BaseRequestEntity<String> entity, Object when, boolean fromCache) {
                if (entity.isSuccess()) {
                    // The new local status depends on both the requested action and the old
                    // status. Blocking stores "xx" when isBlockMe accepts the old status, else
                    // "-x". Unblocking stores "x-" when isBothBlack accepts it, else "--".
                    if (finalIsBlock) {
                        if (BlockStatus.isBlockMe(blockStatus)) {
                            ((UserDetailInfo) user).setBlock_status("xx");
                        } else {
                            ((UserDetailInfo) user).setBlock_status("-x");
                        }
                    } else {
                        if (BlockStatus.isBothBlack(blockStatus)) {
                            ((UserDetailInfo) user).setBlock_status("x-");
                        } else {
                            ((UserDetailInfo) user).setBlock_status("--");
                        }
                        // unblocked, notify the block list
                        LiveEventBus.get()
                                .with("UpdateBlockListEvent")
                                .setValue(user.getUid());
                    }
                    // Runs after the status update for both block and unblock, with the state that
                    // was requested.
                    new FeedReporter().reportProfileBlock(finalIsBlock, user.getUid(), source);
                    callback.onSuccess();
                } else {
                    // A refusal shows the server message and leaves the stored status unchanged.
                    ToastUtils.showShortAsync(entity.getMsg());
                    callback.onFailure();
                }
            }

            @Override
            public void onError(Exception e, Object when) {
                // Network errors give no toast, only onFailure.
                callback.onFailure();
            }
        }).execute();
    }

    /**
     * Unblocks by uid alone with no caller callback, so the only local effect is the list event.
     * Refusals show the server message, and network errors end with no feedback.
     */
    public void unblockUser(final String uid, final String source) {
        BlockUserRequest.updateBlockState(uid, false,
                new NetworkRequest2.ResponseCallback<BaseRequestEntity<String>>() {
                    @Override
                    public void onSuccess(BaseRequestEntity<String> entity, Object when, boolean fromCache) {
                        if (entity.isSuccess()) {
                            LiveEventBus.get()
                                    .with("UpdateBlockListEvent")
                                    .setValue(uid);
                            new FeedReporter().reportProfileBlock(false, uid, source);
                        } else {
                            ToastUtils.showShortAsync(entity.getMsg());
                        }
                    }

                    @Override
                    public void onError(Exception e, Object when) {
                    }
                }).execute();
    }

    /**
     * The cursor parameter shadows the field, so callers pick which cursor is sent. A successful
     * response passes its data through, which may be null; an unsuccessful one shows the server
     * message before onLoadFailed.
     */
    public void loadBlockList(String cursor, final BlockListCallback callback) {
        BlockListRequest request = BlockListRequest.fetchBlockList(cursor, new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<BlockUserEntity>>>() {
            @Override
            public void onSuccess(BaseRequestEntity<List<BlockUserEntity>> entity, Object when, boolean fromCache) {
                if (entity.isSuccess()) {
                    callback.onLoaded(entity.getData());
                } else {
                    ToastUtils.showShortAsync(entity.getMsg());
                    callback.onLoadFailed();
                }
            }

            @Override
            public void onError(Exception e, Object when) {
                callback.onLoadFailed();
            }
        });
        request.execute();
    }

    public interface BlockActionCallback {
        void onSuccess();

        void onFailure();
    }

    public interface BlockListCallback {
        void onLoaded(List<BlockUserEntity> list);

        void onLoadFailed();
    }
}
