/*
 * Abstract base for the attachments a repost row mounts. It inflates view_post_repost_attach,
 * keeps the title, author and content-frame views, and hides the distance, follow and more views.
 * On bindData it pulls the repost data out of the outer post, hiding the whole view when there is
 * none. Subclasses add their own content view to contentFrame after this constructor returns, pass
 * innerListener to it and implement onPostClick. Header and nickname taps open the author's
 * profile, and top layout and title taps go to onPostClick.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.ShareAnimationController.ActionPresenter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.nearby.post.BasePostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener;
import com.lanreza.starhalo.ui.user.UserProfileFragment;
import com.lanreza.starhalo.ui.widget.PostTitleView;
import com.lanreza.starhalo.utils.AppUtils;

public abstract class RepostAttach extends BaseAttachViewHolder implements View.OnClickListener {

    /**
     * Holds the same provider as the base class. LinkAttach, PollAttach and ProductAttach also
     * declare their own feed field that hides this one.
     */
    protected StatKeyProvider feed;
    protected ViewGroup group;
    protected Context context2;
    /**
     * Outer post from the last bindData, which may be null.
     */
    protected PostEntity ownPost;
    protected PostEntity repostPost;
    protected FrameLayout contentFrame;
    private PostTitleView titleView;
    private TextView showMoreView;
    protected ActionPresenter callback;
    protected BasePostViewHolder holder;
    protected View topLayout;
    protected FeedReporter state = new FeedReporter();
    private HeadView headView;
    private TextView nicknameView;

    /**
     * Given to each subclass's content view. Content clicks become onPostClick, and play-state
     * changes are forwarded to the post callbacks when any are set.
     */
    PostActionListener innerListener = new PostActionListener() {
        @Override
        public void onContentClick(View view, boolean isBtnClick) {
            onPostClick(view, isBtnClick);
        }

        @Override
        public void onPlayStateChanged(boolean isPlay) {
            if (getPostCallbacks() != null) {
                getPostCallbacks().onPlayStateChanged(isPlay);
            }
        }
    };

    public RepostAttach(Context context, ViewGroup group, StatKeyProvider provider, BasePostViewHolder holder,
        ActionPresenter callback, PostActionListener listener) {
        super(context, group, provider, listener);
        this.holder = holder;
        this.context2 = context;
        this.group = group;
        this.feed = provider;
        this.callback = callback;
        // Runs after the fields above are set. Subclasses rely on contentFrame and topLayout being
        // found before their own bindView runs.
        bindViews(getRootView());
    }

    public void bindViews(View view) {
        contentFrame = view.findViewById(R.id.flRepostContent);
        topLayout = view.findViewById(R.id.top_layout);
        nicknameView = view.findViewById(R.id.nickname);
        headView = view.findViewById(R.id.header);
        titleView = view.findViewById(R.id.tvTitle);
        showMoreView = view.findViewById(R.id.tvShowMore);
        // These views are used without a null check, so the layout must contain them.
        view.findViewById(R.id.distance).setVisibility(View.GONE);
        view.findViewById(R.id.tvFollow).setVisibility(View.GONE);
        view.findViewById(R.id.ivMore).setVisibility(View.GONE);
        nicknameView.setOnClickListener(this);
        headView.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    /**
     * Runs again on each rebind, so every field and view is overwritten rather than added to.
     */
    public void bindData(PostEntity entity) {
        ownPost = entity;
        // repostPost is cleared and the view hidden when no resource item exists.
        repostPost = null;
        if (entity != null && entity.getResourceItem() != null) {
            repostPost = entity.getResourceItem().getRepostData();
        }
        if (repostPost == null) {
            getRootView().setVisibility(View.GONE);
            return;
        }
        getRootView().setVisibility(View.VISIBLE);
        // feed must be non-null here. showMoreView is handed to the title view along with the
        // repost data.
        titleView.setupData(repostPost, feed.getStatKey(), showMoreView);
        bindAuthor();
    }

    /**
     * Only called with repostPost non-null. The empty values clear an author left over from an
     * earlier bind.
     */
    private void bindAuthor() {
        UserEntity user = repostPost.getAuthor();
        if (user != null) {
            headView.bindData(user.getAvatar(), user.getVerified());
            nicknameView.setText(user.getNickname());
        } else {
            headView.bindData("", 0);
            nicknameView.setText("");
        }
    }

    public abstract void onPostClick(View view, boolean isBtnClick);

    @Override
    public int getLayoutResId() {
        return R.layout.view_post_repost_attach;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header:
            case R.id.nickname:
                // There is no profile to open when there is no reposted post or it has no author.
                if (repostPost == null || repostPost.getAuthor() == null) {
                    return;
                }
                UserProfileFragment.open(AppUtils.findActivity(view), repostPost.getAuthor(), feed.getStatKey());
                break;
            case R.id.top_layout:
            case R.id.tvTitle:
                // These taps pass isBtnClick false, the same as the text-repost path in
                // MediaAttach.
                onPostClick(view, false);
                break;
            default:
                break;
        }
    }

    /**
     * Null when the last bound post had no repost data.
     */
    public PostEntity getRepostEntity() {
        return repostPost;
    }
}
