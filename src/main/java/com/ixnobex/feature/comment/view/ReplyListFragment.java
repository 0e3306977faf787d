/*
 * Lists the replies under one root comment, loading them through a CommentPresenter and showing
 * them with a CommentAdapter, both handed to BaseListFragment via createDataLoader and
 * createAdapter. Tapping reply opens a reply dialog from the AppJoint ReplyInputRouter service. A
 * reply sent from that dialog for the same vid is inserted, scrolled to and forwarded to
 * sendListener. Deletes are only relayed to deleteListener. Both listeners are cleared in
 * onDestroy.
 */
package com.ixnobex.feature.comment.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.Analytics;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.logic.CommentPresenter;
import com.ixnobex.feature.comment.logic.loader.CommentListLoader;
import com.ixnobex.feature.comment.publish.CommentAdapter;
import com.ixnobex.feature.comment.publish.CommentDeleteListener;
import com.ixnobex.feature.comment.publish.CommentInputListener;
import com.ixnobex.feature.comment.publish.CommentRouter;
import com.ixnobex.feature.comment.publish.CommentSendListener;
import com.ixnobex.feature.comment.publish.ReplyListView;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.library.base.data.RefreshListener;
import com.ixnobex.library.base.util.NumberUtil;

import java.util.List;

import io.github.prototypez.appjoint.AppJoint;

public class ReplyListFragment extends BaseListFragment<CommentEntity> implements ReplyListView {
    private CommentListLoader presenter;
    private CommentAdapter adapter3;
    private String vid;
    private String vuid;
    private String cid;
    private String targetCid;
    private CommentEntity commentEntity;

    /**
     * Package-visible and never assigned a non-null value in this class; the callbacks below
     * null-check before forwarding.
     */
    CommentSendListener sendListener;

    CommentDeleteListener deleteListener;

    /**
     * Passed to the reply dialog. Replies whose vid differs from this page's vid are dropped
     * entirely. A negative result from addReply skips the scroll but the reply is still forwarded;
     * for example, a reply inserted at position 3 scrolls to 3 and is then forwarded.
     */
    private CommentSendListener commentSendCallback = new CommentSendListener() {
        @Override
        public void onCommentSend(CommentEntity item) {
            if (!NumberUtil.isEqual(item.getVid(), vid)) {
                return;
            }

            int position = adapter3.addReply(item);
            if (position >= 0) {
                recyclerView.scrollToPosition(position);
            }

            if (sendListener != null) {
                sendListener.onCommentSend(item);
            }
        }
    };

    /**
     * Given to the adapter; it makes no list change here and only relays to deleteListener.
     */
    private CommentDeleteListener commentDeleteCallback = new CommentDeleteListener() {
        @Override
        public void onCommentDelete(CommentEntity entity, boolean isRoot) {
            if (deleteListener != null) {
                deleteListener.onCommentDelete(entity, isRoot);
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            commentEntity = bundle.getParcelable("commentEntity");
            cid = bundle.getString("cid");
            vid = bundle.getString("vid");
            vuid = bundle.getString("vuid");
            targetCid = bundle.getString("targetCid");
        }
        // A parcelled root comment overrides the "cid" and "vid" string arguments, while vuid and
        // targetCid come only from the arguments.
        if (commentEntity != null) {
            cid = commentEntity.getCid();
            vid = commentEntity.getVid();
        }
        // The presenter and adapter are built here, so createDataLoader and createAdapter return
        // null if called before initData.
        presenter = new CommentPresenter(this, vid, vuid, cid, null);
        adapter3 = new CommentAdapter(getActivity(), getReferer(), replyClickListener, null, commentDeleteCallback);
        // With a parcelled root, the adapter can show it before any load; onDataLoaded later
        // replaces it with the first loaded item.
        if (commentEntity != null) {
            adapter3.setRootComment(commentEntity);
            adapter3.setUserInfo(commentEntity.getUserinfo());
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Load-more is enabled but immediately ended with gone set to false, keeping the
        // end-of-list footer visible; onDataLoaded ends it again after every load.
        adapter3.setEnableLoadMore(true);
        adapter3.loadMoreEnd(false);
    }

    /**
     * Inserts without scrolling or forwarding to sendListener, unlike the send callback.
     */
    void addComment(CommentEntity commentEntity) {
        adapter3.addReply(commentEntity);
    }

    @Override
    public void onDestroy() {
        // Cleared before super so callbacks arriving after destruction forward nothing.
        sendListener = null;
        deleteListener = null;
        super.onDestroy();
    }

    @Override
    public void trackShow(Bundle bundle) {
        super.trackShow(bundle);
        Analytics.newEvent("see_replies_show")
                .put("item_id", vid)
                .put("referer", getReferer())
                .put("card_id", cid)
                .send();
    }

    @Override
    public void onDataLoaded(List<CommentEntity> items, boolean canLoadMore, boolean useCache) {
        // The first loaded item becomes the root comment and supplies the user info. A null or
        // empty list keeps the previous root. Paging is ended after every load regardless of
        // canLoadMore. A non-empty targetCid is reapplied each time.
        if (items != null && !items.isEmpty()) {
            adapter3.setRootComment(items.get(0));
            adapter3.setUserInfo(items.get(0).getUserinfo());
        }
        adapter3.loadMoreEnd(false);
        swipeRefreshLayout.setRefreshing(false);
        if (!TextUtils.isEmpty(targetCid)) {
            adapter3.setTargetCid(targetCid);
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }


    private CommentInputListener replyClickListener = new CommentInputListener() {

        @Override
        public void onReplyClick(CommentEntity commentEntity) {
            // A null router makes the reply tap do nothing.
            CommentRouter.ReplyInputRouter replyInputRouter = AppJoint.service(CommentRouter.ReplyInputRouter.class);
            if (replyInputRouter == null) {
                return;
            }

            // commentSendCallback is handed to the dialog so a sent reply flows back into this
            // list. The fifth argument is an empty string, and a is called with the child fragment
            // manager and tag "input".
            replyInputRouter.createReplyDialog(commentEntity.getVid(),
                    commentEntity.getVuid(),
                    commentEntity.getCid(),
                    commentEntity.getUserinfo(),
                    "", 
                    getReferer(),
                    commentSendCallback)
                    .a(getChildFragmentManager(), "input");

        }
    };

    @Override
    public String getPageTag() {
        return "reply";
    }

    @Override
    protected boolean shouldAutoLoad() {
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
    protected BaseQuickAdapter<CommentEntity, BaseViewHolder> createAdapter() {
        return adapter3;
    }


    @Override
    protected RefreshListener createDataLoader() {
        return presenter;
    }

    @Override
    protected View getEmptyView() {
        // A fresh empty view is inflated on each call, with no parent attached.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.comment_view_empty, null, false);
        return inflate;
    }
}
