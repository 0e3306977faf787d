/*
 * Shows the replies under one comment. initData reads either a parcelled CommentEntity or separate
 * ids from the arguments, then builds the LatestCommentLoader and CommentAdapter that the base
 * list fragment receives through createPresenter and createAdapter. Tapping a reply opens an input
 * dialog whose send callback inserts the reply and forwards it to commentSendListener. Deletes
 * from the adapter go to commentDeleteListener. Each loaded page refreshes the header from its
 * first entry and, when targetCid is set, scrolls to that comment.
 */
package com.ixnobex.feature.comment.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.logic.LatestCommentLoader;
import com.ixnobex.feature.comment.logic.CommentLoaderContract.LatestLoaderContract;
import com.ixnobex.feature.comment.publish.CommentAdapter;
import com.ixnobex.feature.comment.publish.CommentSheet;
import com.ixnobex.feature.comment.publish.OnCommentClickListener;
import com.ixnobex.feature.comment.publish.OnCommentDeleteListener;
import com.ixnobex.feature.comment.publish.OnCommentSendListener;
import com.ixnobex.feature.comment.publish.SimpleCommentDialog;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.view.LoadingView;
import io.github.prototypez.appjoint.AppJoint;

import java.util.List;

public class CommentRepliesFragment extends BaseListFragment<CommentEntity> implements CommentSheet {

    /**
     * Both are created in initData, and createPresenter and createAdapter return these same
     * instances.
     */
    private LatestLoaderContract repliesPresenter;
    private CommentAdapter commentAdapter;

    private CommentEntity commentEntity;
    private String cid;
    private String vid;
    private String vuid;
    private String targetCid;
    private String ctype;

    /**
     * ReplyFragmentFactory sets these directly rather than through the arguments, so a fragment
     * recreated from saved state starts with both null; onDestroy also clears them.
     */
    OnCommentSendListener commentSendListener;
    OnCommentDeleteListener commentDeleteListener;

    @Override
    protected void initData(Bundle bundle) {
        Bundle args = getArguments();
        if (args != null) {
            commentEntity = args.getParcelable("commentEntity");
            cid = args.getString("cid");
            vid = args.getString("vid");
            vuid = args.getString("vuid");
            targetCid = args.getString("targetCid");
            ctype = args.getString("ctype");
        }
        // A parcelled entity overrides the cid and vid arguments, so the loader is keyed to that
        // comment. vuid, targetCid and ctype always come from the arguments.
        if (commentEntity != null) {
            cid = commentEntity.getCid();
            vid = commentEntity.getVid();
        }

        repliesPresenter = new LatestCommentLoader(this, vid, vuid, cid, null);
        commentAdapter = new CommentAdapter(getActivity(), getReferer(), replyClickListener, null, deleteListener);
        // Fills the header with the parent comment and its author before any page arrives;
        // showListPage later replaces them with the first loaded entry.
        if (commentEntity != null) {
            commentAdapter.showDetail(commentEntity);
            commentAdapter.setUserInfo(commentEntity.getUserinfo());
        }
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        commentAdapter.setEnableLoadMore(true);
        // Load-more is enabled but at once marked as ended, so the adapter shows its end state;
        // showListPage repeats this after each load.
        commentAdapter.loadMoreEnd(false);
    }

    /**
     * 添加评论
     */
    void addComment(CommentEntity comment) {
        commentAdapter.addComment(comment);
    }

    /**
     * 内层评论发送回调
     */
    private OnCommentSendListener sendListener = new OnCommentSendListener() {
        @Override
        public void onCommentSend(CommentEntity comment) {
            // Ignores a sent comment whose vid differs from this list's vid.
            if (!FormatUtils.isEqual(comment.getVid(), vid)) {
                return;
            }

            // The list scrolls only when addComment returns a non-negative position.
            int position = commentAdapter.addComment(comment);
            if (position >= 0) {
                recyclerView.scrollToPosition(position);
            }

            // Forwarded after the local insert so the screen that opened this list also learns of
            // the new reply.
            if (commentSendListener != null) {
                commentSendListener.onCommentSend(comment);
            }
        }
    };

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        EventLogger
                .event("see_replies_show")
                .put("item_id", vid)
                .put("referer", getReferer())
                .put("card_id", cid)
                .put("ser_type", ctype)
                .log();
    }

    private OnCommentDeleteListener deleteListener = new OnCommentDeleteListener() {

        @Override
        public void onCommentDelete(CommentEntity comment, boolean isParent) {
            // Only passes the delete and its isParent flag on, and only when a delete listener was
            // supplied.
            if (commentDeleteListener != null){
                commentDeleteListener.onCommentDelete(comment, isParent);
            }
        }
    };

    @Override
    protected BaseQuickAdapter<CommentEntity, BaseViewHolder> createAdapter() {
        return commentAdapter;
    }

    @Override
    protected boolean isAutoRefresh() {
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected LoadingView createPresenter() {
        return repliesPresenter;
    }

    @Override
    protected View getEmptyView(){
        return LayoutInflater.from(getActivity()).inflate(R.layout.comment_view_empty, null, false);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public String getReferrerSuffix() {
        return "reply";
    }

    private OnCommentClickListener replyClickListener = new OnCommentClickListener() {
        @Override
        public void onCommentClick(CommentEntity data) {
            // When AppJoint has no dialog factory registered, the tap does nothing.
            SimpleCommentDialog.Factory dialogFactory = AppJoint.service(SimpleCommentDialog.Factory.class);
            if (dialogFactory == null) {
                return;
            }
            // The reply targets the tapped comment's own vid, vuid and cid. Passing sendListener
            // makes a sent reply flow back into this list.
            dialogFactory.create(data.getVid(), data.getVuid(), data.getCid(), data.getUserinfo(), ctype, getReferer(), sendListener)
                    .show(getChildFragmentManager(), "input");
        }
    };

    @Override
    public void onDestroy() {
        commentSendListener = null;
        commentDeleteListener = null;
        super.onDestroy();
    }

    @Override
    public void showListPage(List<CommentEntity> data, boolean hasMore, boolean shouldClearExist) {
        // The first entry of a non-empty page is treated as the parent comment. A null or empty
        // page leaves the current header in place.
        if (data != null && !data.isEmpty()) {
            commentAdapter.showDetail(data.get(0));
            commentAdapter.setUserInfo(data.get(0).getUserinfo());
        }
        commentAdapter.loadMoreEnd(false);
        refreshLayout.setRefreshing(false);

        // Runs after every loaded page, so a given targetCid is scrolled to each time.
        if (!TextUtils.isEmpty(targetCid)) {
            commentAdapter.scrollToComment(targetCid);
        }
    }
}
