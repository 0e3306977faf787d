/*
 * Drives the video detail screen's single list, which mixes a video info header, recommended
 * videos, ads, a comment title and comments. Each row is a ListItem whose viewType selects the
 * holder built in onCreateDefViewHolder and the branch taken in bindHolder. The constructor seeds
 * three placeholder rows in fixed order: info 111, recommendation footer 222 and comment title
 * 555. setCurrentVideo replaces index 0, and loadReco inserts recommendation rows at index 1,
 * ahead of the footer. Comments are appended after the title or inserted before the first comment.
 * commentCount counts comments plus their replies and is kept in step by setComments,
 * insertComment and removeComment, which also adjust the load-more footer.
 */
package com.lanreza.starhalo.ui.detail.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.ixnobex.feature.ad.mediator.publish.adinfo.NativeAdInfo;
import com.ixnobex.feature.comment.publish.CommentDialog;
import com.ixnobex.feature.comment.publish.OnCommentClickListener;
import com.ixnobex.feature.comment.publish.OnCommentDeleteListener;
import com.ixnobex.feature.comment.publish.OnCommentSendListener;
import com.ixnobex.feature.comment.publish.OnSubCommentClickListener;
import com.ixnobex.feature.comment.publish.SimpleCommentDialog;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.view.CommentViewHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.feedad.AdLoaderHelper;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.tag.adapter.SearchVideoHolder;

import io.github.prototypez.appjoint.AppJoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情页总体 Adapter.
 */

public class VideoDetailUnionAdapter extends BaseQuickAdapter<VideoDetailUnionAdapter.ListItem, BaseViewHolder> {

    /**
     * Passed to the info holder on every bind; setInfoOffset changes it and rebinds the info row.
     */
    private int infoOffset;
    private ShareAnimationController.ActionPresenter infoListener;
    private VideoEntity currentVideo;
    /**
     * Last info holder created or bound, kept so getInfoOffset can measure where it sits on
     * screen.
     */
    private VideoDetailInfoHolder infoHolder;

    /**
     * True when loadReco held back rows beyond its display cap; the footer row reads it to decide
     * whether to show its expand control.
     */
    private boolean hasMoreReco;
    /**
     * Number of recommendation rows built by the last loadReco. The info holder is told whether it
     * is zero.
     */
    private int recoTotal;
    /**
     * Looks up recoClickListener at tap time, so setRecoClickListener may be called after holders
     * already exist.
     */
    private SearchVideoHolder.CoverClickListener recoItemListener = new SearchVideoHolder.CoverClickListener() {
        @Override
        public void onCoverClick(View view, VideoEntity video) {
            if (recoClickListener != null)
                recoClickListener.onRecoClick(view, video);
        }

    };
    private View.OnClickListener recoBottomClickListener = this::onRecoBottomClick;

    /**
     * Top-level comments plus their replies. For example, loading 2 comments with 3 and 0 replies
     * gives 5.
     */
    private int commentCount;
    private StatKeyProvider pageSource;
    private FeedReporter recoSource;
    private AppCompatActivity activity;
    private OnCommentSendListener commentSendCallback;
    private OnCommentDeleteListener commentDeleteCallback;
    /**
     * Set by focusComment; the matching comment row flashes once when it is bound, after which
     * targetCommentScrolled blocks further flashes.
     */
    private String targetCommentId;
    private boolean targetCommentScrolled;

    private RecoClickListener recoClickListener;

    LoadMoreView loadMoreView;

    /**
     * Comments sent from a dialog come back through these two handlers. A send is inserted with
     * the external send callback notified, and a delete removes the row; the recordOperation flag
     * is ignored.
     */
    private OnCommentSendListener commentSendHandler = new OnCommentSendListener() {
        @Override
        public void onCommentSend(CommentEntity comment) {
            insertComment(comment, true);
        }
    };
    private OnCommentDeleteListener commentDeleteHandler = new OnCommentDeleteListener() {
        @Override
        public void onCommentDelete(CommentEntity comment, boolean recordOperation) {
            removeComment(comment);
        }
    };

    private OnSubCommentClickListener subCommentHandler = new OnSubCommentClickListener() {
        @Override
        public void onSubCommentClick(CommentEntity comment) {
            // Opens the full comment dialog for this comment's thread. It passes the author's uid
            // only when the current video and author exist, sizes the dialog from the
            // RecyclerView's measured height, and hands over the adapter's own send and delete
            // handlers so that changes update this list.
            AppJoint.service(CommentDialog.Factory.class)
                    .create(comment.getVid(),
                            currentVideo != null && currentVideo.getAuthor() != null ? currentVideo.getAuthor().getUid() : null,
                            comment.getCid(),
                            null,
                            currentVideo != null ? currentVideo.getSubCtype() : "",
                            pageSource.getReferer(),
                            getRecyclerView().getMeasuredHeight(),
                            commentSendHandler,
                            commentDeleteHandler)
                    .show(activity.getSupportFragmentManager(), "commentListDialog");
        }
    };

    private OnCommentClickListener replyCommentHandler = new OnCommentClickListener() {
        @Override
        public void onCommentClick(CommentEntity comment) {
            SimpleCommentDialog.Factory factory = AppJoint.service(SimpleCommentDialog.Factory.class);
            // Without a dialog factory or a current video, the reply tap is dropped.
            if (null == factory || currentVideo == null) {
                return;
            }
            factory
                    .create(
                            currentVideo.getItem_id(),
                            comment.getVuid(),
                            comment.getCid(),
                            comment.getUserinfo(),
                            currentVideo.getSubCtype(),
                            pageSource.getReferer(),
                            commentSendHandler)
                    .show(activity.getSupportFragmentManager(), "InputCommentFragment");
        }
    };

    /**
     * Reused on every getInfoOffset call to receive window coordinates.
     */
    private final int[] recyclerLocation = new int[2];
    private final int[] itemLocation = new int[2];
    /**
     * All recommendation rows from loadReco. Until the footer is tapped, only the first
     * showMaxCount of them may be in the visible data.
     */
    private List<ListItem> recoItems = new ArrayList<>();
    /**
     * Starts true and is set false by any load-more completion, end or failure; the comment title
     * holder receives it together with commentCount.
     */
    private boolean hasMoreComments = true;

    public VideoDetailUnionAdapter(AppCompatActivity activity,
                                   ShareAnimationController.ActionPresenter actionListener,
                                   StatKeyProvider pageSource,
                                   FeedReporter recoSource, OnCommentSendListener commentCallback, OnCommentDeleteListener deleteCallback) {
        super(null);
        this.activity = activity;
        this.infoListener = actionListener;
        this.pageSource = pageSource;
        this.recoSource = recoSource;

        // Each row's item type is simply its stored viewType, which onCreateDefViewHolder maps to
        // a holder.
        setMultiTypeDelegate(new MultiTypeDelegate<ListItem>() {
            @Override
            protected int getItemType(final ListItem item) {
                return getViewType(item);
            }

            protected int getViewType(final ListItem item) {
                return item.viewType;
            }
        });

        // 加入一些 header/footer item type 占位项
        addData(new ListItem(null, 111));
        addData(new ListItem(null, 222));
        addData(new ListItem(null, 555));
        commentSendCallback = commentCallback;
        commentDeleteCallback = deleteCallback;

    }

    public void setRecoClickListener(RecoClickListener recoListener) {
        this.recoClickListener = recoListener;
    }

    private void onRecoBottomClick(View view) {
        restoreRecoItems();
    }


    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // A viewType not listed here yields a null holder.
        switch (viewType) {
            case 111:
                holder = VideoDetailInfoHolder.create(parent, infoListener, pageSource);
                // Cached at creation so getInfoOffset works before the first bind.
                infoHolder = (VideoDetailInfoHolder) holder;
                break;
            case 222:
                holder = VideoDetailRecoBottomHolder.create(parent);
                break;
            case 333:
                holder = SearchVideoHolder.createWithoutTags(parent, recoSource, pageSource, recoItemListener);
                break;
            case 555:
                holder = VideoDetailCommentTitleHolder.create(parent);
                break;
            case 444:
                holder = CommentViewHolder.create(parent, pageSource.getReferer(), replyCommentHandler, subCommentHandler, commentDeleteHandler);
                break;
            case 334:
                holder = VideoDetailRecoGifHolder.create(parent, recoItemListener);
                break;
            case 666:
                holder = StatusDetailAdHolder.create(parent.getContext(), parent);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder helper, ListItem item) {
        bindHolder(helper, item);
    }

    protected void bindHolder(BaseViewHolder holder, ListItem item) {
        if (holder instanceof VideoDetailInfoHolder) {
            // Cached again on bind, since the bound info holder may be a different instance from
            // the one first created.
            infoHolder = (VideoDetailInfoHolder) holder;
            ((VideoDetailInfoHolder) holder).bind((VideoEntity) item.value, recoTotal == 0, infoOffset);
        } else if (holder instanceof VideoDetailRecoBottomHolder) {
            ((VideoDetailRecoBottomHolder) holder).setExpandVisible(hasMoreReco, recoBottomClickListener);
        } else if (holder instanceof VideoDetailCommentTitleHolder) {
            ((VideoDetailCommentTitleHolder) holder).setEmptyState(commentCount, hasMoreComments);
        } else if (holder instanceof SearchVideoHolder) {
            ((SearchVideoHolder) holder).bind((VideoEntity) item.value, null);
        } else if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            commentHolder.bindComment((CommentEntity) item.value, false,
                    currentVideo != null ? currentVideo.getAuthor() : null);

            // Flashes only the first time the target comment is bound, so scrolling it off and
            // back does not flash it again.
            if (item.value != null && FormatUtils.isEqual(targetCommentId, ((CommentEntity) item.value).getCid())
                    && !targetCommentScrolled) {
                commentHolder.flashHighlight();
                targetCommentScrolled = true;
            }
        } else if (holder instanceof VideoDetailRecoGifHolder) {
            // Built by loadReco as a pair. With an odd number of videos the second slot of the
            // last pair is null, and bindRight then returns without binding.
            VideoEntity[] videos = (VideoEntity[]) item.value;
            ((VideoDetailRecoGifHolder) holder).bind(videos[0], videos[1]);
        } else if (holder instanceof StatusDetailAdHolder) {
            NativeAdInfo adInfo = (NativeAdInfo) item.value;
            ((StatusDetailAdHolder) holder).bindAd(holder.itemView.getContext(), adInfo);
        }
    }

    @Override
    public void loadMoreComplete() {
        super.loadMoreComplete();
        // Each of the three load-more outcomes leaves hasMoreComments false for the comment title
        // row.
        hasMoreComments = false;
    }

    @Override
    public void loadMoreEnd(boolean gone) {
        super.loadMoreEnd(gone);
        hasMoreComments = false;
    }

    @Override
    public void loadMoreFail() {
        super.loadMoreFail();
        hasMoreComments = false;
    }

    @Override
    public void setLoadMoreView(LoadMoreView loadMoreView) {
        super.setLoadMoreView(loadMoreView);
        // Kept so insertComment can switch the end-gone setting off when the first comment
        // arrives.
        this.loadMoreView = loadMoreView;
    }

    public void setInfoOffset(int offset) {
        this.infoOffset = offset;
        // Adapter positions count header views before the data, so the info row, which is data
        // index 0, sits after them.
        notifyItemChanged(getHeaderLayoutCount() + 0);
    }

    public void setCurrentVideo(VideoEntity currentVideo) {
        this.currentVideo = currentVideo;
        // Replaces the info placeholder that the constructor put at index 0.
        setData(0, new ListItem(currentVideo, 111));
    }

    public int getInfoOffset() {
        if (infoHolder != null && getRecyclerView() != null) {
            getRecyclerView().getLocationInWindow(recyclerLocation);
            infoHolder.itemView.getLocationInWindow(itemLocation);
            // The info row's scrolled-up distance: if the list's top is at y 200 and the info
            // row's top at y 50, the result is 150. It is 0 until a holder and a RecyclerView
            // exist.
            return recyclerLocation[1] - itemLocation[1];
        }
        return 0;
    }

    public void loadReco(List<VideoEntity> items, boolean forItems) {
        // Clears any recommendation and ad rows already shown before new ones are inserted.
        removeRecoItems();
        recoTotal = 0;

        if (items != null && !items.isEmpty()) {
            if (forItems) {
                // two videos per row
                int size = items.size();
                VideoEntity entity1, entity2;
                VideoEntity[] entitys;
                // Pairs videos row by row: 5 videos give the pairs [0,1], [2,3] and [4,null].
                for (int i = 0; i < size; i += 2) {
                    entity1 = items.get(i);
                    entitys = new VideoEntity[2];
                    entitys[0] = entity1;
                    if (i + 1 < size) {
                        entity2 = items.get(i + 1);
                        entitys[1] = entity2;
                    }
                    recoItems.add(new ListItem(entitys, 334));
                }
            } else {
                for (VideoEntity item : items) {
                    recoItems.add(new ListItem(item, 333));
                }
                // recoTotal is read after this call, so any rows it places in recoItems are
                // counted.
                AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).showStatusDetail(recoItems);
            }

            recoTotal = recoItems.size();
            // The cap is 4 rows for pairs and 8 for single rows. For example, 11 videos in pairs
            // make 6 rows; 6 exceeds 4, so 4 rows are shown and hasMoreReco turns on.
            int showMaxCount = forItems ? 4 : 8;
            if (recoTotal > showMaxCount) {
                addData(1, recoItems.subList(0, showMaxCount));
                hasMoreReco = true;
            } else {
                addData(1, recoItems);
                hasMoreReco = false;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Runs when the footer is tapped: every row in recoItems is shown and the expand control is
     * turned off. Nothing happens when there are no rows.
     */
    private void restoreRecoItems() {
        if (recoItems.isEmpty()) {
            return;
        }

        removeRecoItems();
        hasMoreReco = false;
        addData(1, recoItems);

        notifyDataSetChanged();
    }

    private void removeRecoItems() {
        List<ListItem> allItems = getData();
        // Walks backwards so that removing an entry does not shift the indices still to be
        // checked.
        for (int i = allItems.size() - 1; i >= 0; --i) {
            ListItem item = allItems.get(i);
            if (item.viewType == 333 || item.viewType == 334 ||
                    item.viewType == 666) {
                // Edits the backing list directly without any notify call; each caller calls
                // notifyDataSetChanged afterwards.
                allItems.remove(i);
            }
        }
    }

    public void addComment(CommentEntity commentEntity) {
        insertComment(commentEntity, false);
    }

    private void insertComment(CommentEntity comment, boolean callListener) {
        if (comment == null) {
            return;
        }
        // Counted for both top-level comments and replies, before the list is changed.
        ++commentCount;
        if (TextUtils.isEmpty(comment.getRef())) {
            // A new top-level comment goes in front of the first existing comment, or at the end
            // when there is none.
            addData(getFirstCommentIndex(), new ListItem(comment, 444));

        } else {
            // a reply: attach it to its parent comment
            for (int i = getFirstCommentIndex(); i < getData().size(); ++i) {
                ListItem commentItem = getData().get(i);
                // The parent is the comment row whose cid equals the reply's ref; each matching
                // row is refreshed at its header-shifted position.
                if (commentItem.viewType == 444 && commentItem.value != null && FormatUtils.isEqual(comment.getRef(), ((CommentEntity) commentItem.value).getCid())) {
                    ((CommentEntity) commentItem.value).addCommentToReplys(comment);
                    notifyItemChanged(getHeaderLayoutCount() + i);
                }
            }
        }
        // For the first comment, the end footer is made visible instead of gone, and loading is
        // marked finished.
        if (commentCount == 1) {
            if (loadMoreView != null) {
                loadMoreView.setLoadMoreEndGone(false);
            }
            loadMoreEnd(false);
        }

        notifyDataSetChanged();

        // The external callback fires only for comments sent from this adapter's dialogs;
        // addComment passes false.
        if (callListener && commentSendCallback != null) {
            commentSendCallback.onCommentSend(comment);
        }
    }

    public void setComments(List<CommentEntity> comments, boolean clear) {
        // With clear set, only comment rows are dropped and the count restarts at 0; the title and
        // other rows stay.
        if (clear) {
            removeComments();
            commentCount = 0;
            notifyDataSetChanged();
        }

        if (comments == null) {
            return;
        }

        for (CommentEntity entity : comments) {
            addData(new ListItem(entity, 444));
            // Each comment adds its reply count here and 1 more below. Comments with 2, 0 and 1
            // replies raise the count by 3 + 3 = 6.
            commentCount += entity.getReply_num();
        }
        commentCount += comments.size();
    }

    private void removeComment(CommentEntity comment) {
        if (comment == null) {
            return;
        }

        boolean remove = false;
        // Matches by equals on the row's value and removes only the first match.
        for (int i = 0; i < getData().size(); ++i) {
            if (comment.equals(getData().get(i).value)) {
                remove(i);
                // Removing a comment with 2 replies lowers the count by 3.
                commentCount -= comment.getReply_num() + 1;
                remove = true;
                break;
            }
        }

        if (!remove) {
            return;
        }

        // With no comments left, the end footer is hidden and the list redrawn.
        if (commentCount == 0) {
            loadMoreEnd(true);
            notifyDataSetChanged();
        }

        // Runs only when a row was actually removed.
        if (commentDeleteCallback != null) {
            commentDeleteCallback.onCommentDelete(comment, false);
        }
    }

    public int getFirstCommentIndex() {
        List<ListItem> allItems = getData();
        for (int i = 0; i < allItems.size(); ++i) {
            if (allItems.get(i).viewType == 444) {
                return i;
            }
        }

        // Returns the list size when there is no comment row, so inserting at that index appends.
        return allItems.size();
    }

    /**
     * Same search as getFirstCommentIndex, but for the title row; it returns the size when none is
     * found.
     */
    public int getCommentTitleIndex() {
        List<ListItem> allItems = getData();
        for (int i = 0; i < allItems.size(); ++i) {
            if (allItems.get(i).viewType == 555) {
                return i;
            }
        }

        return allItems.size();
    }

    public int getCommentCount() {
        return commentCount;
    }

    private void removeComments() {
        List<ListItem> allItems = getData();
        // Backwards for the same reason as removeRecoItems; it also makes no notify call.
        for (int i = allItems.size() - 1; i >= 0; --i) {
            if (allItems.get(i).viewType == 444) {
                allItems.remove(i);
            }
        }
    }

    /**
     * 评论没有找到 Toast 提示.
     */
    public void focusComment(String commentId) {
        // Stored for the highlight in bindHolder. The search below covers only comments already
        // loaded into the list.
        targetCommentId = commentId;
        boolean hasComment = false;
        List<ListItem> allItems = getData();
        for (int i = 0; i < allItems.size(); ++i) {
            ListItem commentItem = allItems.get(i);
            if (commentItem.viewType == 444 && commentItem.value != null && FormatUtils.isEqual(commentId, ((CommentEntity) commentItem.value).getCid())) {
                hasComment = true;
                break;
            }
        }

        if (!hasComment) {
            ToastUtils.showShortAsync(R.string.comment_be_remove);

            StatisticsReporter.getHost("view_detail_fail")
                    .put("item_id", commentId)
                    .put("referer", pageSource.getReferer())
                    .put("item_type", "comment").report();
        }
    }

    /**
     * value depends on viewType: a VideoEntity for 111 and 333, a VideoEntity pair for 334, a
     * CommentEntity for 444, a NativeAdInfo for 666, and null for the placeholders 222 and 555.
     */
    public static class ListItem {

        public ListItem(Object value, int viewType) {
            this.value = value;
            this.viewType = viewType;
        }

        public Object value;

        public int viewType;

    }

    public interface RecoClickListener {
        void onRecoClick(View view, VideoEntity video);
    }

}
