/*
 * Shows a paged list of comments for a single content id. `newInstance` puts the ids into
 * arguments but sets the three callbacks straight onto the instance. `initData` reads the
 * arguments and builds the paging loader and adapter, which `createPresenter` and `createAdapter`
 * then return; those two give null if called before `initData`. Tapping a comment opens an input
 * dialog replying to it, and its result re-enters through `addComment`. `addComment` and
 * `removeComment` are also driven from outside by the hosting dialog.
 */
package com.ixnobex.feature.comment.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.logic.CommentLoaderContract;
import com.ixnobex.feature.comment.logic.CommentPagingLoader;
import com.ixnobex.feature.comment.publish.CommentAdapter;
import com.ixnobex.feature.comment.publish.OnCommentClickListener;
import com.ixnobex.feature.comment.publish.OnCommentDeleteListener;
import com.ixnobex.feature.comment.publish.OnCommentSendListener;
import com.ixnobex.feature.comment.publish.OnSubCommentClickListener;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.view.input.CommentFragmentFactory;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.view.LoadingView;

import java.util.List;

public class CommentListFragment extends BaseListFragment<CommentEntity> {

    private String contentId;
    /**
     * Id of a comment to scroll to once the first page is shown; empty or null means no scrolling.
     */
    private String cidExt;
    private String cidExtra;
    private UserEntity ownerUser;  //视频的作者
    private String contentType;

    private CommentAdapter commentAdapter;

    private OnSubCommentClickListener itemListener;
    private OnCommentDeleteListener deleteListener;
    private OnCommentSendListener sendListener;
    private CommentLoaderContract.MoreLoaderContract dataLogic;

    public static CommentListFragment newInstance(String contentId, UserEntity ownerUser, String cidExt, String contentType,
                                                  OnSubCommentClickListener listener,
                                                  OnCommentSendListener sendListener,
                                                  OnCommentDeleteListener deleteListener,
                                                  String pageReferer) {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putString("cidExt", cidExt);
        bundle.putParcelable("ownerUser", ownerUser);
        bundle.putString("ctype", contentType);
        // The referer goes into the bundle through the base-class helper, so it survives with the
        // other arguments.
        setPrePageReferer(bundle, pageReferer);
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(bundle);

        // Callbacks are plain fields, not arguments, so they exist only on this instance.
        fragment.itemListener = listener;
        fragment.deleteListener = deleteListener;
        fragment.sendListener = sendListener;
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            contentId = bundle.getString("contentId");
            cidExt = bundle.getString("cidExt");
            ownerUser = bundle.getParcelable("ownerUser");
            contentType = bundle.getString("ctype");
        }
        // The owner's uid is null when no owner user was passed.
        dataLogic = new CommentPagingLoader(this, contentId, ownerUser != null ? ownerUser.getUid() : null, cidExt, cidExtra);
        commentAdapter = new CommentAdapter(getActivity(), getReferer(), replyCallback, itemListener, deleteListener);
        commentAdapter.setUserInfo(ownerUser);
    }

    public void addComment(CommentEntity comment) {
        // Comments for other content are ignored, which lets the host push every new comment here.
        if (!FormatUtils.isEqual(comment.getVid(), contentId)) {
            return;
        }
        int position = commentAdapter.addComment(comment);
        // A negative position means the adapter placed no row, so there is nothing to scroll to.
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        // When the inserted comment is the only item, for example the first comment on an empty
        // list, load-more is marked as ended so no further page is requested.
        if (commentAdapter.getData().size() == 1) {
            commentAdapter.loadMoreEnd(false);
        }
    }

    public void removeComment(CommentEntity comment) {
        if (!FormatUtils.isEqual(comment.getVid(), contentId)) {
            return;
        }
        // Filtered by content id like `addComment`, because the host forwards every delete.
        commentAdapter.removeComment(comment);
    }

    @Override
    protected BaseQuickAdapter<CommentEntity, BaseViewHolder> createAdapter() {
        return commentAdapter;
    }

    @Override
    protected LoadingView createPresenter() {
        return dataLogic;
    }

    @Override
    protected View getEmptyView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.comment_view_empty, null, false);
    }

    private boolean headerShown;

    @Override
    public void showListPage(List<CommentEntity> model, boolean fromCache, boolean isReset) {
        super.showListPage(model, fromCache, isReset);
        // `headerShown` limits the scroll to `cidExt` to the first page shown; later pages and
        // reloads leave the scroll position alone.
        if (!TextUtils.isEmpty(cidExt) && !headerShown) {
            commentAdapter.scrollToComment(cidExt);
            headerShown = true;
        }
    }

    @Override
    public String getReferrerSuffix() {
        return "comment";
    }

    /**
     * Receives replies posted from this list's own input dialog: it adds the comment locally and
     * then forwards it to the host.
     */
    private OnCommentSendListener sendCallback = new OnCommentSendListener() {
        @Override
        public void onCommentSend(CommentEntity comment) {
            addComment(comment);
            if (sendListener != null) {
                sendListener.onCommentSend(comment);
            }
        }
    };

    /**
     * Opens the input dialog as a reply to the tapped comment, passing that comment's id and
     * author so the reply is addressed to them.
     */
    private OnCommentClickListener replyCallback = new OnCommentClickListener() {

        @Override
        public void onCommentClick(CommentEntity comment) {
            new CommentFragmentFactory().create(contentId, ownerUser != null ? ownerUser.getUid() : null, comment.getCid(), comment.getUserinfo(),
                    contentType, getReferer(), sendCallback)
                    .show(getChildFragmentManager(), "input");
        }
    };

    @Override
    public void onDestroy() {
        itemListener = null;
        super.onDestroy();
    }
}
