/*
 * Shows one comment as a list item. create inflates the layout and wires the clicks once.
 * bindComment, which runs again each time a recycled row is reused, fills the views and stores the
 * comment and user that every click handler reads later. A like passes through a login check, then
 * updates the stored count and flag and sends the change through CommentActionPresenter. Delete
 * and report are offered from a popup menu, and a finished deletion is passed on through
 * onCommentDeleted. Up to two replies are previewed, with a "view more" line when there are more
 * than two, and a long press copies the body.
 */
package com.ixnobex.feature.comment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.FragmentNavigator;
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.logic.CommentActionPresenter;
import com.ixnobex.feature.comment.logic.CommentDeleteListener;
import com.ixnobex.feature.comment.logic.typekey.CommentTypeKey;
import com.ixnobex.feature.comment.publish.OnCommentClickListener;
import com.ixnobex.feature.comment.publish.OnCommentDeleteListener;
import com.ixnobex.feature.comment.publish.OnSubCommentClickListener;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.publish.entity.CommentEvent;
import com.ixnobex.feature.picture.publish.ImagePublishView;
import com.ixnobex.library.base.entity.Image;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.TimeUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.utils.NetworkUtils;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * The holder is itself the click listener for several child views, told apart by id in onClick,
 * and the delete callback target given to CommentActionPresenter.
 */
public class CommentViewHolder extends BaseViewHolder implements OnClickListener, CommentDeleteListener {

    private OnCommentClickListener replyListener;
    private OnCommentDeleteListener deleteListener;
    private OnSubCommentClickListener subCommentListener;
    private CheckedTextView likeCountView;
    private ShineButton likeButton;

    private String referer;
    private CommentEntity commentEntity;
    private UserEntity currentUser;
    /**
     * Screen density, read once in the constructor, converts the dp sizes from computeImageSize
     * into pixels.
     */
    private float density;

    public static CommentViewHolder create(ViewGroup parent, String referer, OnCommentClickListener replyListener, OnSubCommentClickListener subCommentListener, OnCommentDeleteListener deleteListener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item_view_v2, parent, false);
        return new CommentViewHolder(view, referer, replyListener, subCommentListener, deleteListener);
    }

    private CommentViewHolder(View itemView, String referer, OnCommentClickListener replyListener, OnSubCommentClickListener subCommentListener, OnCommentDeleteListener deleteListener) {
        super(itemView);
        this.replyListener = replyListener;
        this.deleteListener = deleteListener;
        this.subCommentListener = subCommentListener;
        this.referer = referer;

        getView(R.id.ivAvatar).setOnClickListener(this);
        getView(R.id.tvUsername).setOnClickListener(this);
        getView(R.id.ivMore).setOnClickListener(this);
        getView(R.id.tvLikeCount).setOnClickListener(this);
        // subCommentClickListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        getView(R.id.llReplies).setOnClickListener(subCommentClickListener);
        getView(R.id.ivComment).setOnClickListener(this);
        getView(R.id.comment_id).setOnClickListener(this);
        likeButton = getView(R.id.shineButton);
        likeCountView = getView(R.id.tvLikeCount);

        // The check state of the shine button is settled in the callback, so a like is only
        // applied once the user is logged in.
        likeButton.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, final boolean isChecked) {
                UserService.LoginCallback callback = new UserService.LoginCallback() {
                    @Override
                    public void onSuccess(UserEntity userEntity) {
                        if (likeButton != null && likeCountView != null) {
                            likeButton.setChecked(isChecked);
                            likeCountView.setChecked(isChecked);
                            // The count moves by one in the direction of the new state: 12 likes
                            // become 13 on check and 11 on uncheck. The had_up flag is updated to
                            // match.
                            commentEntity.setUp(commentEntity.getUp() + (isChecked ? 1 : -1));
                            commentEntity.setHad_up(isChecked ? 1 : 0);
                            setText(R.id.tvLikeCount, FormatUtils.formatCount(commentEntity.getUp()));
                            updateLike(isChecked);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                };

                // A user who is not logged in starts login with this callback, and the button and
                // flag go back to the state before the tap. If login succeeds, onSuccess applies
                // the requested state. A logged-in user gets the callback at once with a null
                // user, which it does not read.
                if (!ServiceLocator.get(UserService.class).isLoggedIn()) {
                    ServiceLocator.get(UserService.class).login(view.getContext(), referer, callback);
                    likeButton.setChecked(!isChecked);
                    commentEntity.setHad_up(isChecked ? 0 : 1);
                } else {
                    callback.onSuccess(null);
                }
            }
        });


        density = itemView.getResources().getDisplayMetrics().density;

        // A plain tap on the row opens reply. A long press copies, and returns true so the tap is
        // not also delivered.
        itemView.setOnClickListener(v -> onReplyClick(replyListener, v));
        itemView.setOnLongClickListener(v -> onItemLongClick(v));
    }

    private void onReplyClick(OnCommentClickListener l, View v) {
        if (l != null) {
            l.onCommentClick(commentEntity);
        }
    }

    private boolean onItemLongClick(View v) {
        if (commentEntity != null) {
            copyComment(v.getContext(), commentEntity);
        }
        // Return true to prevent subsequent onClick calls
        return true;
    }

    /**
     * Fields are stored before the null check, so a null entity also clears the stored comment,
     * and every click handler then returns early. isSubComment picks the reply target prefix,
     * turns off the reply previews and affects the top mark.
     */
    public void bindComment(CommentEntity commentEntity, boolean isSubComment, UserEntity currentUser) {
        this.commentEntity = commentEntity;
        this.currentUser = currentUser;

        if (commentEntity == null) {
            return;
        }

        HeadView headView = getView(R.id.ivAvatar);
        if (commentEntity.getUserinfo() != null) {
            headView.bindData(commentEntity.getUserinfo().getMidAvatar(), commentEntity.getUserinfo().getVerified());
            setText(R.id.tvUsername, commentEntity.getUserinfo().getNickname());
        } else {
            headView.bindData(R.color.base_bg_accent);
            setText(R.id.tvUsername, "");
        }

        setGone(R.id.comment_id, false);
        ChildCommentView commentView = getView(R.id.tvComment);
        commentView.setNeedForceEventToParent(true);
        // For the main text, comment is passed as null, so a sub-comment always shows its reply
        // target's name when one is set, and no image is shown inline because the image has its
        // own view.
        commentView.bindData(commentEntity.getBody(), null, isSubComment ? commentEntity.getReplyto() : null, null, this.commentEntity.getVid(), null);

        // A comment with an empty body and no prefix hides the text view instead of leaving a
        // blank line.
        if (TextUtils.isEmpty(commentView.getText())) {
            commentView.setVisibility(View.GONE);
        } else {
            commentView.setVisibility(View.VISIBLE);
        }

        setText(R.id.tvTime, TimeUtils.getTimeAgo(itemView.getContext(), commentEntity.getTm()));

        // had_up == 1 means the current user has liked the comment. The button and count view are
        // both set from it, so a recycled row does not keep the previous comment's state.
        boolean isLike = this.commentEntity.getHad_up() == 1;

        likeButton.setChecked(isLike);
        likeCountView.setText(FormatUtils.formatCount(this.commentEntity.getUp()));
        likeCountView.setChecked(isLike);

        ImageView imageView = (ImageView) getView(R.id.imageView);
        // The Image, or null, is kept as a tag under view_tag whether or not it is shown.
        imageView.setTag(R.id.view_tag, commentEntity.getImg());
        if (commentEntity.getImg() != null) {
            applyImageSize(imageView, commentEntity.getImg());
            imageView.setVisibility(View.VISIBLE);
            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(
                    itemView.getContext(),
                    imageView,
                    commentEntity.getImg().getImg(),
                    R.color.base_bg_accent
            );
            imageView.setOnClickListener(new ImageClickListener(commentEntity));
            boolean isAutoGif = Image.P_TYPE_GIF.equals(commentEntity.getImg().getPtype());
        } else {
            imageView.setVisibility(View.GONE);
        }

        setVisible(R.id.ivGif, commentEntity.getImg() != null && Image.P_TYPE_GIF.equals(commentEntity.getImg().getPtype()));

        LinearLayout repliesLayout = (LinearLayout) getView(R.id.llReplies);
        List<CommentEntity> subCommentList = this.commentEntity.getReplys();
        // Reply previews appear only on top-level comments that carry at least one reply. Second
        // preview and "more" start hidden and are shown below only when needed, because a recycled
        // row may have shown them before.
        if (!isSubComment && subCommentList != null && !subCommentList.isEmpty()) {
            repliesLayout.setVisibility(View.VISIBLE);

            ChildCommentView commentView1 = getView(R.id.tvChildComment1);
            ChildCommentView commentView2 = getView(R.id.tvChildComment2);
            View subView1 = getView(R.id.llChildComment1);
            View subView2 = getView(R.id.llChildComment2);
            TextView tvChildNick1 = getView(R.id.tvChildNick1);
            TextView tvChildNick2 = getView(R.id.tvChildNick2);
            commentView1.setNeedForceEventToParent(true);
            commentView2.setNeedForceEventToParent(true);
            TextView repliesMore = getView(R.id.tvRepliesMore);
            commentView2.setVisibility(View.GONE);
            subView2.setVisibility(View.GONE);
            repliesMore.setVisibility(View.GONE);
            if (subCommentList.size() > 0) {
                CommentEntity subComment = subCommentList.get(0);
                if (subComment.getUserinfo() != null) {
                    tvChildNick1.setText(subComment.getUserinfo().getNickname() + ":  ");
                } else {
                    tvChildNick1.setText("");
                }
                // Here comment is the reply's author and child its target, so ChildCommentView
                // names the target only when the reply is aimed at someone else. The nickname
                // label before it gets a ":  " suffix.
                commentView1.bindData(subComment.getBody(), subComment.getUserinfo(), subComment.getReplyto(), subComment.getImg(), subComment.getVid(), new ImageClickListener(subComment));
                tvChildNick1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LiveEventBus.get().with("key_comment_event").setValue(CommentEvent.createJumpUserEvent(subComment.getVid(), subComment.getUserinfo()));
                    }
                });
            }
            if (subCommentList.size() > 1) {
                subView2.setVisibility(View.VISIBLE);
                commentView2.setVisibility(View.VISIBLE);
                CommentEntity subComment = subCommentList.get(1);
                if (subComment.getUserinfo() != null) {
                    tvChildNick2.setText(subComment.getUserinfo().getNickname() + ":  ");
                } else {
                    tvChildNick2.setText("");
                }
                commentView2.bindData(subComment.getBody(), subComment.getUserinfo(), subComment.getReplyto(), subComment.getImg(), subComment.getVid(), new ImageClickListener(subComment));
                tvChildNick2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LiveEventBus.get().with("key_comment_event").setValue(CommentEvent.createJumpUserEvent(subComment.getVid(), subComment.getUserinfo()));
                    }
                });
            }

            // reply_num is the total count, not the list size: with 5 replies and 2 previews the
            // "view more" text is filled with "5".
            if (this.commentEntity.getReply_num() > 2) {
                repliesMore.setVisibility(View.VISIBLE);
                repliesMore.setText(itemView.getResources().getString(R.string.view_replies, String.valueOf(this.commentEntity.getReply_num())));
            }
        } else {
            repliesLayout.setVisibility(View.GONE);
        }

        // The top mark depends on the row being a top-level comment whose rating is the string
        // "1".
        setGone(R.id.ivTopMark, !isSubComment && "1".equals(this.commentEntity.getRating()));

    }

    /**
     * dp to px, rounded to nearest: a 200-dp side at density 2.0 gives 200 * 2 + 0.5 = 400.5,
     * which becomes 400 px.
     */
    private void applyImageSize(ImageView imageView, Image image) {

        if (image == null) {
            return;
        }

        int[] imageSize = computeImageSize(image);
        int height = (int) ((float) imageSize[1] * this.density + 0.5F);
        imageView.getLayoutParams().width = (int) ((float) imageSize[0] * this.density + 0.5F);
        imageView.getLayoutParams().height = height;
        imageView.requestLayout();
    }

    /**
     * Returns {width, height} in dp inside a 200-dp box. Unknown size (either side 0) gives
     * 200x200. An auto-GIF that already fits keeps its size, with each side raised to at least 50:
     * 30x120 becomes 50x120. Otherwise the longer side becomes 200 and the other side is scaled:
     * 400x100 gives 200x50, 1000x100 gives 200x20 raised to 200x50, and 100x400 gives 50x200.
     * Square images take the else branch: 300x300 gives 200x200.
     */
    private int[] computeImageSize(Image image) {
        int[] dims;
        int maxInSize = 200;
        if (image.getWidth() == 0 || image.getHeight() == 0) {
            dims = new int[]{maxInSize, maxInSize};
            return dims;
        }

        dims = new int[2];
        int width = image.getWidth();
        int height = image.getHeight();

        if (image.isAutoGif() && width <= maxInSize && height <= maxInSize) {
            int minInSize = 50;
            height = height < minInSize ? minInSize : height;
            width = width < minInSize ? minInSize : width;
            dims[0] = width;
            dims[1] = height;
            return dims;
        }

        if (width > height) {
            dims[0] = maxInSize;
            height = (int) ((float) maxInSize * ((float) image.getHeight() / image.getWidth()));
            if (height < 50) {
                height = 50;
            }
            dims[1] = height;
        } else {
            width = (int) ((float) maxInSize * ((float) image.getWidth() / image.getHeight()));
            if (width < 50) {
                dims[0] = 50;
                dims[1] = maxInSize;
            } else {
                dims[0] = width;
                dims[1] = maxInSize;
            }
        }

        return dims;
    }

    public void applyBackgroundRes(int res) {
        itemView.setBackgroundResource(res);
    }

    /**
     * The skin's highlight color is stripped of its alpha and redrawn with alpha 0x0F, since
     * 0xf000000 is 0x0F000000. After one second the alpha animates from 15 to 0 over 400 ms, using
     * the same (value << 24) | color form, so the first frame matches the initial fill. At the end
     * the row returns to its clickable background drawable.
     */
    public void flashHighlight() {
        final int color = SkinCompatResources.getColor(itemView.getContext(), R.color.base_high_light) & 0xffffff;
        itemView.setBackgroundColor(0xf000000 | color);

        itemView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ValueAnimator animator = ValueAnimator.ofInt(15, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (Integer) valueAnimator.getAnimatedValue();
                        itemView.setBackgroundColor((value << 24) | color);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        itemView.setBackgroundResource(R.drawable.comment_bg_cmm_click);
                    }
                });
                animator.setDuration(400);
                animator.start();
            }
        }, 1000);
    }


    @Override
    public void onClick(View v) {
        // Before the first bind, or after binding null, every tap is ignored.
        if (commentEntity == null) {
            return;
        }
        if (v.getId() == R.id.ivAvatar || v.getId() == R.id.tvUsername) {
            LiveEventBus.get().with("key_comment_event").setValue(CommentEvent.createJumpUserEvent(commentEntity.getVid(), commentEntity.getUserinfo()));
        } else if (v.getId() == R.id.ivMore) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(v.getContext(), R.style.CommentMenu);
            PopupMenu popupMenu = new PopupMenu(themedContext, v);
            popupMenu.inflate(R.menu.comment_more);
            // Author of the comment: delete only. Otherwise, when the user passed to bindComment
            // matches the logged-in user: both delete and report. Anyone else: report only.
            if (isCurrentUser(commentEntity.getUserinfo())) {
                popupMenu.getMenu().findItem(R.id.report).setVisible(false);
                popupMenu.getMenu().findItem(R.id.delete).setVisible(true);
            } else if (isCurrentUser(currentUser)) {
                popupMenu.getMenu().findItem(R.id.delete).setVisible(true);
                popupMenu.getMenu().findItem(R.id.report).setVisible(true);
            } else {
                popupMenu.getMenu().findItem(R.id.report).setVisible(true);
                popupMenu.getMenu().findItem(R.id.delete).setVisible(false);
            }
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(item -> onMenuItemClick(item));
        } else if (v.getId() == R.id.tvLikeCount) {
            // Tapping the count flips the stored flag and pushes the new state to the shine
            // button.
            commentEntity.setHad_up(commentEntity.getHad_up() == 0 ? 1 : 0);
            boolean isLike = commentEntity.getHad_up() == 1;
            likeButton.setChecked(isLike, true);
        } else if (v.getId() == R.id.ivComment) {
            if (this.replyListener != null) {
                replyListener.onCommentClick(commentEntity);
            }
        } else if (v.getId() == R.id.comment_id) {
            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(((TextView) getView(R.id.comment_id)).getText());
            ToastUtils.showShort(v.getContext(), "Copied " + clipboard.getText());

        }
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            confirmDelete(commentEntity);
        } else if (item.getItemId() == R.id.report) {
            showReportDialog(commentEntity);
        }
        // Returning false leaves the menu item event unconsumed after the action has started.
        return false;
    }

    /**
     * Only a non-blank body is copied, trimmed, with the hash of the untrimmed text as the clip
     * label. The toast and the log event follow in every case, including when nothing was placed
     * on the clipboard.
     */
    private void copyComment(Context context, CommentEntity entity) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = entity.getBody();
        if (text != null) {
            String trimmed = text.trim();
            if (!TextUtils.isEmpty(trimmed)) {
                ClipData clip = ClipData.newPlainText("" + text.hashCode(), trimmed);
                clipboard.setPrimaryClip(clip);
            }
        }
        ToastUtils.showShort(context, R.string.copy_successfully);

        EventLogger.event("content_copy")
                .put("referer", referer)
                .put("item_type", "comment")
                .put("total_num", "1")
                .log();
    }

    /**
     * The last argument is 0 when liking and 1 when unliking. Only likes are logged, with item_src
     * "comment" when ref is empty and "reply" otherwise.
     */
    private void updateLike(boolean isLiked) {
        new CommentActionPresenter(this).likeComment(commentEntity.getVid(), commentEntity.getVuid(), commentEntity.getCid(), isLiked ? 0 : 1);
        if (isLiked) {
            EventLogger.event("comment_like")
                    .put("item_id", commentEntity.getVid())
                    .put("referer", referer)
                    .put("item_fmt", CommentTypeKey.build(commentEntity))
                    .put("item_src", FormatUtils.isEmpty(commentEntity.getRef()) ? "comment" : "reply")
                    .put("card_id", commentEntity.getRefroot())
                    .put("message_id", commentEntity.getCid())
                    .log();
        }
    }

    /**
     * Deletion starts only after confirmation and only when the network is connected. The
     * presenter is given this holder, whose onCommentDeleted passes the result on.
     */
    private void confirmDelete(CommentEntity commentEntity) {

        new AlertDialog.Builder(itemView.getContext())
                .setMessage("Delete the comment? ")
                .setPositiveButton("sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (NetworkUtils.isConnected()) {
                            new CommentActionPresenter(CommentViewHolder.this).deleteComment(commentEntity);
                        } else {
                            ToastUtils.showShortAsync(R.string.feedback_failed);
                        }
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).create()
                .show();
    }

    /**
     * The item view's context must be a FragmentActivity, or the cast fails.
     */
    private void showReportDialog(CommentEntity commentEntity) {
        ReportDialog
                .newInstance(commentEntity, "")
                .show(((FragmentActivity) itemView.getContext()).getSupportFragmentManager(), "report dialog");
    }

    /**
     * A null user is never current. When nobody is logged in, the uid is compared against null
     * through FormatUtils.isEqual.
     */
    private boolean isCurrentUser(UserEntity userEntity) {
        if (userEntity != null) {
            UserEntity user = ServiceLocator.get(UserService.class).getUser();
            return FormatUtils.isEqual(userEntity.getUid(), user != null ? user.getUid() : null);
        }
        return false;
    }

    private OnClickListener subCommentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (subCommentListener != null) {
                subCommentListener.onSubCommentClick(commentEntity);
            }
        }
    };

    /**
     * The flag tells the delete listener whether the removed comment had no replies.
     */
    @Override
    public void onCommentDeleted(CommentEntity comment) {
        if (deleteListener != null) {
            deleteListener.onCommentDelete(comment, comment.getReply_num() == 0);
        }
    }

    /**
     * The comment is captured at creation rather than read from the holder, so each reply preview
     * opens its own image even after the holder is rebound.
     */
    private class ImageClickListener implements OnClickListener {

        private CommentEntity comment;

        public ImageClickListener(CommentEntity comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            Image image = comment.getImg();
            if (image == null) {
                return;
            }

            FragmentNavigator navigator = ServiceLocator.get(FragmentNavigator.class);
            ImagePublishView mImagePublishView = ServiceLocator.get(ImagePublishView.Launcher.class)
                    .start(image, false, referer);

            navigator.open(v.getContext(), mImagePublishView.getFragment(), null);

            UserEntity user = ServiceLocator.get(UserService.class).getUser();
            EventLogger.event("comment_file_click")
                    .put("item_id", comment.getVid())
                    .put("referer", referer)
                    .put("item_fmt", CommentTypeKey.build(comment))
                    .put("item_src", FormatUtils.isEmpty(comment.getRef()) ? "comment" : "reply")
                    .put("card_id", comment.getRefroot())
                    .put("message_id", comment.getCid())
                    .put("item_type", FormatUtils.isEqual(comment.getUid(), user != null ? user.getUid() : null) ? "me" : "owner")
                    .log();
        }
    }
}
