/*
 * Feeds comment entities into a BaseQuickAdapter list in one of two modes. In list mode the rows
 * are top-level comments, and each row's replies live inside that entity. Detail mode is entered
 * through showDetail, and there the rows are one root comment followed by its replies. addComment
 * and removeComment edit both the adapter rows and the nested replys lists and reply counts, then
 * notify the RecyclerView. View holders route deletions through an inner listener, which removes
 * the comment here before forwarding to the caller's listener, and scrollToComment records a
 * target id that bindComment flashes.
 */
package com.ixnobex.feature.comment.publish;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.view.CommentViewHolder;
import com.ixnobex.feature.emoji.EmojiManager;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<CommentEntity, BaseViewHolder> {

    private UserEntity userInfo;
    private OnCommentClickListener clickListener;
    private OnSubCommentClickListener subCommentListener;
    private String referer;
    private OnCommentDeleteListener deleteListener;

    /**
     * Set to true only by showDetail and never cleared in this class. It changes the insert
     * position, the row backgrounds and the reply-count bookkeeping.
     */
    private boolean detailMode;
    private CommentEntity rootComment;

    /**
     * Set by scrollToComment even when no row matches. Once a row has flashed, targetHighlighted
     * stays true, so no later bind flashes again.
     */
    private String targetCid;
    private boolean targetHighlighted;

    public CommentAdapter(FragmentActivity activity,
                          String referer,
                          OnCommentClickListener clickListener,
                          OnSubCommentClickListener subCommentListener,
                          OnCommentDeleteListener deleteListener) {
        // The adapter starts with no data; showDetail or addComment fills it later.
        super(null);

        // A null activity skips emoji initialisation, which needs the application context.
        if (activity != null) {
            EmojiManager.init(activity.getApplicationContext());
        }

        this.clickListener = clickListener;
        this.referer = referer;
        this.deleteListener = deleteListener;
        this.subCommentListener = subCommentListener;
    }

    // Implements
    //======================================

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets the inner delete listener rather than the caller's, so a deletion
        // updates this adapter before the caller hears of it.
        return CommentViewHolder.create(parent, referer, clickListener, subCommentListener, innerDeleteListener);
    }

    @Override
    protected void convert(BaseViewHolder holder, CommentEntity comment) {
        bindComment(holder, comment);
    }

    // Public
    //======================================

    public void setUserInfo(UserEntity userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Replaces the whole data set with the root at data index 0, followed by its replies in their
     * stored order.
     */
    public void showDetail(CommentEntity rootComment) {
        if (rootComment == null) return;
        detailMode = true;

        this.rootComment = rootComment;

        List<CommentEntity> list = new ArrayList<>();
        list.add(rootComment);
        if (rootComment.getReplys() != null) {
            list.addAll(rootComment.getReplys());
        }

        setNewData(list);
    }

    /**
     * Returns -1 for null input. In list mode, a comment attached to an existing parent returns
     * that parent's data index. Every other case returns 0.
     */
    public int addComment(CommentEntity comment) {
        if (comment == null) return -1;
        if (detailMode) {
            // A direct reply to the root loses its reply-to user, so no reply-to name is shown for
            // it.
            if (rootComment != null && FormatUtils.isEqual(rootComment.getCid(), comment.getRef())) {
                comment.setReplyto(null);
            }
            if (rootComment != null) {
                rootComment.addCommentToReplys(comment);
            }

            // Index 1 keeps the new reply directly under the root. The root's replys list also
            // gets it at its front, so both orders stay newest first.
            if (this.getData().isEmpty()) {
                addData(0, comment);
            } else {
                // Right below the root comment
                addData(1, comment);
            }

        } else {
            // A comment with a ref is attached to the first top-level row whose cid matches. That
            // row is then redrawn at its adapter position, which is offset by header views; for
            // example, one header and a match at i=2 redraws position 3.
            if (!TextUtils.isEmpty(comment.getRef())) {
                // Sub comment
                for (int i = 0; i < this.getData().size(); i++) {
                    CommentEntity cmm = this.getData().get(i);
                    if (FormatUtils.isEqual(comment.getRef(), cmm.getCid())) {
                        cmm.addCommentToReplys(comment);
                        notifyItemChanged(this.getHeaderLayoutCount() + i);
                        return i;
                    }
                }
            }

            // Just top
            addData(0, comment);
        }
        return 0;
    }

    /**
     * Matches go by cid through CommentEntity.equals. A top-level match is removed and the search
     * stops. Otherwise the search continues through every row, removing one matching reply from
     * each parent's replys and lowering that parent's reply_num.
     */
    public void removeComment(CommentEntity toRemove) {
        if (toRemove == null) return;

        for (int i = 0; i < this.getData().size(); i++) {
            CommentEntity cmm = this.getData().get(i);
            if (cmm.equals(toRemove)) {
                this.getData().remove(i);
                notifyDataSetChanged();

                // In detail mode, removing any row other than the root also lowers the root's
                // reply_num, floored at zero: 3 becomes 2, and 0 stays 0.
                if (detailMode && rootComment != null && !rootComment.equals(cmm)) {
                    int num = rootComment.getReply_num() - 1;
                    if (num < 0) num = 0;
                    rootComment.setReply_num(num);
                }

                break;
            } else {
                List<CommentEntity> replys = cmm.getReplys();
                if (replys == null || replys.isEmpty()) continue;

                boolean removed = false;
                for (int j = 0; j < replys.size(); j++) {
                    if (replys.get(j).equals(toRemove)) {
                        replys.remove(j);
                        // Floors the parent's count at zero so a count already at 0 never goes
                        // negative.
                        int num = cmm.getReply_num() - 1;
                        if (num < 0) num = 0;
                        cmm.setReply_num(num);
                        removed = true;
                        break;
                    }
                }

                if (removed) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Scroll to the position of a comment on RecyclerView
     * If the comment cannot be found log a event
     *
     * @param cid Comment id
     * @return Position of find comment
     */
    public int scrollToComment(String cid) {
        // An empty cid returns 0 without recording a target.
        if (TextUtils.isEmpty(cid)) return 0;

        targetCid = cid;

        for (int i = 0; i < this.getData().size(); i++) {
            CommentEntity cmm = this.getData().get(i);
            if (cmm != null) {
                if (FormatUtils.isEqual(cid, cmm.getCid())) {
                    // The scroll target adds the header count to the data index, while the method
                    // returns the bare data index.
                    getRecyclerView().scrollToPosition(this.getHeaderLayoutCount() + i);
                    return i;
                }
            }
        }

        // When no row matches, a toast is shown and a view_detail_fail event is logged. The method
        // then returns 0, the same value as a match at data index 0.
        ToastUtils.showShortAsync(R.string.comment_be_remove);

        // Log event
        EventLogger.event("view_detail_fail")
                .put("item_id", cid)
                .put("referer", referer)
                .put("item_type", "comment")
                .log();

        return 0;
    }

    // Private
    //======================================

    private OnCommentDeleteListener innerDeleteListener = new OnCommentDeleteListener() {
        @Override
        public void onCommentDelete(CommentEntity comment, boolean delete) {
            removeComment(comment);

            if (deleteListener != null) {
                deleteListener.onCommentDelete(comment,
                        detailMode && rootComment != null && !rootComment.equals(comment));
            }
        }
    };

    /**
     * Binds the content first. In detail mode, data index 0 (the root) gets the accent colour and
     * every other row gets the click drawable; outside detail mode no background is set here.
     */
    protected void bindComment(BaseViewHolder holder, CommentEntity comment) {
        CommentViewHolder sh = (CommentViewHolder) holder;
        sh.bindComment(comment, detailMode, userInfo);

        // set background
        if (detailMode) {
            // In detail mode data index 0 holds the root comment and gets the accent background.
            if (holder.getLayoutPosition() - this.getHeaderLayoutCount() == 0) {
                sh.applyBackgroundRes(R.color.base_bg_accent);
            } else {
                sh.applyBackgroundRes(R.drawable.comment_bg_cmm_click);
            }
        }

        // highlight target cmm
        if (!TextUtils.isEmpty(targetCid) && FormatUtils.isEqual(comment.getCid(), targetCid)) {
            if (!targetHighlighted) {
                sh.flashHighlight();
                targetHighlighted = true;
            }
        }
    }

}
