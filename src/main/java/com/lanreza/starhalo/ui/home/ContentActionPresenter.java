/*
 * Turns user actions on a content item into server interaction requests or local favorite records.
 * Every network action first drops items that isInvalid rejects. It then builds an
 * InteractionRequest from the item's fields and the referer given at construction, and runs it
 * with the one shared callback. Favorite and unfavorite never touch the network; they write or
 * delete a FeedFavorite row on the background executor. onLikeStateChanged also posts an
 * AuthResultEvent on the "LikePostEvent" bus channel.
 */
package com.lanreza.starhalo.ui.home;

import android.content.Context;
import android.text.TextUtils;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.lanreza.starhalo.api.InteractionRequest;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.FeedFavorite;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.event.AuthResultEvent;

public class ContentActionPresenter implements ShareAnimationController.ActionPresenter {

    private Context context;
    private String referer;

    public ContentActionPresenter(Context context, String referer){
        this.context = context;
        this.referer = referer;
    }

    /**
     * Every request below uses this callback, and both handlers are empty, so results and errors
     * are dropped and no caller learns whether a request failed.
     */
    NetworkRequest2.ResponseCallback<BaseRequestEntity<Void>> requestCallback = new NetworkRequest2.ResponseCallback<BaseRequestEntity<Void>>(){

        @Override
        public void onError(Exception e, Object tag) {

        }

        @Override
        public void onSuccess(BaseRequestEntity<Void> response, Object tag, boolean immediately) {

        }
    };

    /**
     * True for a null item or one whose route is null or empty; every request sent after this
     * check carries the route.
     */
    private boolean isInvalid(BaseContentEntity entity){
        if (entity == null || TextUtils.isEmpty(entity.getRoute())){
            return true;
        }
        return false;
    }

    @Override
    public void onLike(BaseContentEntity contentEntity) {
        if (isInvalid(contentEntity)){
            return;
        }
        // Sends the click interaction with item id, author id, referer and route.
        InteractionRequest.click(contentEntity.getItemId(), contentEntity.getAuthorId(), referer, contentEntity.getRoute(), requestCallback).execute();
    }

    @Override
    public void onUnlike(BaseContentEntity contentEntity) {
        if (isInvalid(contentEntity)){
            return;
        }
        // Sends the share interaction with the same four values.
        InteractionRequest.share(contentEntity.getItemId(), contentEntity.getAuthorId(), referer, contentEntity.getRoute(), requestCallback).execute();
    }

    @Override
    public void onLikeStateChanged(BaseContentEntity feedEntity, boolean state, String authorId) {
        if (isInvalid(feedEntity)){
            return;
        }
        // A true state is sent as 1 and false as 0.
        InteractionRequest.like(feedEntity.getItemId(), state ? 1 : 0, feedEntity.getAuthorId(), referer, feedEntity.getRoute(), requestCallback).execute();
        // The event carries the inverse of state and the authorId argument, not the item's own
        // author id; for example state true with "a1" posts (false, "a1").
        LiveEventBus.get().with("LikePostEvent", AuthResultEvent.class).postValue(new AuthResultEvent(!state, authorId));
    }

    @Override
    public void onDislike(BaseContentEntity contentEntity) {
        if (isInvalid(contentEntity)){
            return;
        }
        // Sends the download interaction.
        InteractionRequest.download(contentEntity.getItemId(), contentEntity.getAuthorId(), referer, contentEntity.getRoute(), requestCallback).execute();
    }

    @Override
    public void onFollow(BaseContentEntity contentEntity) {
        if (isInvalid(contentEntity)){
            return;
        }
        // Sends the dislike interaction.
        InteractionRequest.dislike(contentEntity.getItemId(), contentEntity.getAuthorId(), referer, contentEntity.getRoute(), requestCallback).execute();
    }

    @Override
    public void onFavorite(BaseContentEntity contentEntity) {
        // Only null is rejected; a missing route is fine because nothing goes to the server.
        if (contentEntity == null) return;
        // The database write runs on the background executor, off the calling thread.
        BackgroundExecutor.execute(() -> saveFavorite(contentEntity));
    }

    private void saveFavorite(BaseContentEntity contentEntity) {
        try {
            // Any exception is printed and swallowed, so the caller is not told when the row was
            // not saved.
            AppDatabase.getInstance(context).feedFavoriteDao().insertOrUpdate(new FeedFavorite(contentEntity.getItemId(), contentEntity.getSubCtype()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnfavorite(BaseContentEntity contentEntity) {
        if (contentEntity == null) return;
        BackgroundExecutor.execute(() -> removeFavorite(contentEntity));
    }

    private void removeFavorite(BaseContentEntity contentEntity) {
        try {
            // The row to delete is built from the same two fields used when saving, item id and
            // sub-type.
            AppDatabase.getInstance(context).feedFavoriteDao().delete(new FeedFavorite(contentEntity.getItemId(), contentEntity.getSubCtype()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReport(BaseContentEntity contentEntity) {
        if (isInvalid(contentEntity)){
            return;
        }
        // Only the item id is sent, yet the route is still required by the isInvalid check above.
        InteractionRequest.collect(contentEntity.getItemId(), requestCallback).execute();
    }
}
