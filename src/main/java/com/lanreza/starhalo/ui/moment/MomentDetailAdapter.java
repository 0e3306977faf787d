/*
 * Plays video in a paged list of moments, with at most one holder playing at a time. Every holder
 * created is kept in a set so that releaseAll can stop all players. scrollToPosition swaps the
 * playing holder: it releases the old one before playing the new one, then pre-caches the next two
 * items. Holders read shared state back through the MomentCallback methods: the fragment's page
 * index, the auto-play flag, the stat provider and one shared action presenter. Pause, resume,
 * start and stop affect only the current holder, while recycling or detaching any view releases
 * that view's holder.
 */
package com.lanreza.starhalo.ui.moment;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.NoInterestEvent;
import com.lanreza.starhalo.player.cache.VideoPreloader;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.home.StatKeyProvider;

import java.util.HashSet;

public class MomentDetailAdapter extends BaseRecyclerAdapter<VideoEntity, BaseViewHolder> implements MomentCallback {

    /**
     * Only ever grows in this class: holders are added on creation and never removed, so
     * releaseAll can reach every player, including ones scrolled away.
     */
    private HashSet<MomentVideoHolder> holders;
    private ShareAnimationController.ActionPresenter interactionCallback;
    private StatKeyProvider dataProvider;
    private MomentVideoHolder currentHolder;
    private MomentDetailFragment fragment;
    /**
     * Stays -1 until the first scrollToPosition that finds a new holder; getPlayingPosition
     * returns it.
     */
    private int currentPosition = -1;
    /**
     * Package-private. It is cleared when a scroll lands on a position other than the fragment's
     * index, and nothing in this class sets it back to true.
     */
    boolean autoPlay = true;
    private boolean playbackEnabled = false;
    private int holderMode;

    public MomentDetailAdapter(MomentDetailFragment fragment, StatKeyProvider dataProvider, int holderMode) {
        super(R.layout.view_moment_detail);
        this.fragment = fragment;
        this.dataProvider = dataProvider;
        this.interactionCallback = new ContentActionPresenter(fragment.getActivity(), "detail");
        this.holderMode = holderMode;
        holders = new HashSet<>();
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoEntity item) {
        bindEntity(helper, item);
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder gets this adapter as its callback, so it reads page index, auto-play and stat
        // state from here.
        MomentVideoHolder holder = new MomentVideoHolder(getItemView(mLayoutResId, parent), this);
        holder.setBottomMargin(holderMode);
        holders.add(holder);
        return holder;
    }

    protected void bindEntity(BaseViewHolder helper, VideoEntity data) {
        if(helper instanceof MomentVideoHolder) {
            ((MomentVideoHolder) helper).bindVideo(data);
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder instanceof MomentVideoHolder) {
            ((MomentVideoHolder) holder).release();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder instanceof MomentVideoHolder) {
            ((MomentVideoHolder) holder).release();
        }
    }

    /**
     * Returns null when the position has no laid-out view, such as an off-screen page, or when the
     * view there is not a moment holder.
     */
    private MomentVideoHolder findHolderAt(int position) {
        RecyclerView.ViewHolder viewHolder = getRecyclerView().findViewHolderForLayoutPosition(position);
        if (viewHolder instanceof MomentVideoHolder) {
            return (MomentVideoHolder) viewHolder;
        }
        return null;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof MomentVideoHolder) {
            ((MomentVideoHolder) holder).updateOperaView();
        }
    }

    /**
     * indexOf finds the item through VideoEntity equality, and the data index is shifted by the
     * header count before it is passed to remove.
     */
    public void onEvent(NoInterestEvent event) {
        if(event == null || event.content == null) return;
        int index = getData().indexOf(event.content);
        // the item may not belong to this adapter
        if (index < 0) return;
        remove(index + getHeaderLayoutCount());
    }

    /**
     * A call whose holder is missing or already current does nothing, so repeated calls for the
     * same page don't restart playback. The old holder is released before the new one plays, which
     * keeps a single player active. Example: with the fragment at index 3, a call for 5 plays page
     * 5 and turns autoPlay off.
     */
    @Override
    public void scrollToPosition(int position) {
        MomentVideoHolder holder = findHolderAt(position);
        if (holder == null || holder == currentHolder) {
            return;
        }
        this.currentPosition = position;
        if (currentHolder != null) {
            currentHolder.release();
        }
        this.currentHolder = holder;
        if (currentHolder != null) {
            currentHolder.play();
        }

        if (position != getCurrentPosition()) {
            autoPlay = false;
        }

        preloadNeighbors();
    }

    /**
     * Pre-caches the two items after the playing one, and only when the application reports the
     * decoder as enabled. Example: playing 4 pre-caches 5 and 6, and preloadItem drops any index
     * outside 0..getItemCount()-1.
     */
    private void preloadNeighbors() {
        if (StarHaloApplication.getInstance().isDecoderEnabled()) {
            preloadItem(currentPosition + 1);
            preloadItem(currentPosition + 2);
        }
    }

    private void preloadItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        VideoEntity item = getItem(position);
        if (item == null) {
            return;
        }
        VideoPreloader.preCache(item);
    }

    @Override
    public boolean canAutoPlay(int position) {
        // True only for the fragment's current page, and only while autoPlay has not been cleared.
        return position == getCurrentPosition() && autoPlay;
    }

    @Override
    public int getVideoCount() {
        return getData().size();
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        // Forwards the boolean unchanged to the fragment's setLoading.
        fragment.setLoading(enabled);
    }

    public void pauseCurrent() {
        if (currentHolder != null) {
            currentHolder.pause();
        }
    }

    public void resumeCurrent() {
        if (currentHolder != null) {
            currentHolder.resume();
        }
    }

    /**
     * Dropping the reference means the next scrollToPosition treats any holder as new and plays
     * it.
     */
    public void releaseCurrent() {
        if (currentHolder != null) {
            currentHolder.release();
            currentHolder = null;
        }
    }

    /**
     * Skips holders that have no video view, releases the rest and stops their playback. It leaves
     * currentHolder and the set as they are.
     */
    public void releaseAll() {
        for (MomentVideoHolder holder : holders) {
            if (holder == null || holder.videoView == null) continue;
            holder.release();
            holder.videoView.stopPlayback();
        }
    }

    public void setPlaybackEnabled(boolean playbackEnabled) {
        this.playbackEnabled = playbackEnabled;
    }

    public void startCurrent() {
        if (currentHolder != null) {
            currentHolder.onAttach();
        }
    }

    public void stopCurrent() {
        if (currentHolder != null) {
            currentHolder.onDetach();
        }
    }

    @Override
    public StatKeyProvider getFeedParams() {
        return dataProvider;
    }

    /**
     * Returns the ContentActionPresenter built in the constructor, shared by all holders.
     */
    @Override
    public ShareAnimationController.ActionPresenter getVideoCache() {
        return interactionCallback;
    }

    /**
     * Comes from the fragment, unlike getPlayingPosition, which is the last page this adapter
     * started.
     */
    @Override
    public int getCurrentPosition() {
        return fragment.getCurrentIndex();
    }

    /**
     * Reports the flag set through setPlaybackEnabled; it is false until that setter is called.
     */
    @Override
    public boolean isSharedElementEnabled() {
        return playbackEnabled;
    }

    public int getPlayingPosition() {
        return currentPosition;
    }

    /**
     * The comment reaches only the playing holder and is dropped when none is current.
     */
    public void bindComment(CommentEntity entity) {
        if (currentHolder != null) currentHolder.onCommentAdded(entity);
    }
}
