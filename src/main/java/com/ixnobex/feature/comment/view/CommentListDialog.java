/*
 * Bottom-anchored dialog that shows either a comment list or a reply list in flContainer, chosen
 * by the isToReply argument, and passes sends and deletes on to listeners set by its host. When
 * the comment list calls back with a comment, a reply list for that comment is placed over it; the
 * back button or the Back key returns to the list. A shared input row opens CommentInputDialog,
 * aimed at the reply target while in reply mode. It hands each new comment to whichever lists are
 * open and to the outer listener. inReplyMode, replyTargetCid and the two fragment fields are the
 * state these handlers share.
 */
package com.ixnobex.feature.comment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.SupportDialogFragment;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.publish.CommentDeleteListener;
import com.ixnobex.feature.comment.publish.CommentDialogHost;
import com.ixnobex.feature.comment.publish.CommentSendListener;
import com.ixnobex.feature.comment.publish.ReplyListView;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.view.input.CommentInputDialog;
import com.ixnobex.feature.emoji.EmojiHelper;
import com.ixnobex.library.base.utils.ScreenUtils;

import io.github.prototypez.appjoint.AppJoint;

/**
 * 评论列表及回复对话框
 */

public class CommentListDialog extends SupportDialogFragment implements View.OnClickListener, CommentDialogHost {

    /**
     * Filled by readArguments() in onViewCreated; null until then, so the view setup and click
     * handlers depend on that call having run.
     */
    private String videoId;
    private String videoUid;
    private String commentId;
    private String targetCommentId;
    private String commentType;
    private UserEntity ownerUser;
    /**
     * referer goes to CommentInputDialog, while pageReferer only feeds getPopReferer() for the
     * child lists.
     */
    String referer;
    boolean toReply;
    String pageReferer;

    /**
     * True while a reply list is showing; it drives the header buttons, Back key handling and
     * which cid a new comment targets.
     */
    private boolean inReplyMode;
    /**
     * The cid that the input row replies to in reply mode; cleared when going back to the comment
     * list.
     */
    private String replyTargetCid;
    /**
     * Stays null when the dialog opens straight into reply mode; onClick uses that to decide
     * whether back returns to the list or takes the close path.
     */
    private CommentListFragment commentListFragment;
    private ReplyListFragment replyListFragment;

    /**
     * Package-private and set by the host after creation; every caller checks for null first.
     */
    CommentSendListener commentSendListener;
    CommentDeleteListener commentDeleteListener;

    View closeButton;
    ImageView backButton;
    TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before the view exists, so initViews can query EmojiHelper.isAvailable().
        EmojiHelper.init(context.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comment_fragment_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read first, because initViews branches on toReply and passes these ids
        // to the child fragments.
        readArguments();
        initViews(view);
    }

    private void readArguments() {
        // getArguments() must be non-null here; absent string keys yield null and an absent
        // isToReply yields false.
        videoId = getArguments().getString("vid");
        videoUid = getArguments().getString("vuid");
        commentId = getArguments().getString("cid");
        targetCommentId = getArguments().getString("targetCid");
        ownerUser = getArguments().getParcelable("ownerUser");
        commentType = getArguments().getString("ctype");
        referer = getArguments().getString("referer");
        toReply = getArguments().getBoolean("isToReply", false);
        pageReferer = getArguments().getString("pageReferer");
    }

    private void initViews(View view) {
        closeButton = view.findViewById(R.id.ivClose);
        backButton = (ImageView) view.findViewById(R.id.ivBack);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        View submitBtn = view.findViewById(R.id.submit_btn);
        submitBtn.setEnabled(false);

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Direct entry creates no comment list, so commentListFragment stays null and back takes
        // the close path.
        if (toReply) {
            // 在当前评论的回复列表页
            ReplyListView.Factory replyListView = AppJoint.service(ReplyListView.Factory.class);
            // If AppJoint has no factory, nothing goes into the container and setReplyMode is
            // never called, so the header keeps its layout state.
            if (replyListView != null) {
                setReplyMode(true);
                ReplyListFragment replyListFragment =
                        (ReplyListFragment) replyListView.createReplyList(videoId, videoUid, commentId, targetCommentId,
                                getPopReferer(), new CommentSendListener() {
                                    @Override
                                    public void onCommentSend(CommentEntity commentEntity) {
                                        if (commentSendListener != null) {
                                            commentSendListener.onCommentSend(commentEntity);
                                        }
                                    }
                                }, commentDeleteHandler);
                getChildFragmentManager().beginTransaction()
                        .b(R.id.flContainer, replyListFragment)
                        .c();
                this.replyListFragment = replyListFragment;
                // In direct entry the input row replies to the opened comment's cid, not to
                // targetCid.
                replyTargetCid = commentId;
            }
        } else {
            // The three callbacks open a reply list, forward a sent comment and forward a delete
            // with its flag; the child receives getPopReferer() as its referer.
            commentListFragment = CommentListFragment.newInstance(videoId, ownerUser, targetCommentId,
                    entity -> showReplyFor(entity), entity -> notifyCommentSend(entity), (entity,show) -> notifyCommentDelete(entity,show), getPopReferer());
            getChildFragmentManager().beginTransaction()
                    .b(R.id.flContainer, commentListFragment)
                    .c();
            setReplyMode(false);
        }

        View inputLayout = view.findViewById(R.id.input_layout);
        inputLayout.setOnClickListener(this);

        // Back acts like the back button only in reply mode; otherwise it returns false and leaves
        // the key unhandled.
        c().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && inReplyMode) {
                    backButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // The emoji keyboard toggle is hidden when emoji data is unavailable or below API 19.
        if (!EmojiHelper.isAvailable() || Build.VERSION.SDK_INT < 19) {
            view.findViewById(R.id.keyboard_switch_btn).setVisibility(View.GONE);
        }
    }

    private void showReplyFor(CommentEntity commentEntity) {
        // 在评论列表页,点击回复
        ReplyListView.Factory replyListView = AppJoint.service(ReplyListView.Factory.class);
        if (replyListView != null) {
            setReplyMode(true);
            // Built for the tapped comment's vid and cid, with no target cid, unlike the
            // direct-entry path.
            ReplyListFragment replyListFragment =
                    (ReplyListFragment) replyListView.createReplyList(commentEntity.getVid(), videoUid, commentEntity.getCid(), null,
                            getPopReferer(), new CommentSendListener() {
                                @Override
                                public void onCommentSend(CommentEntity commentEntity) {
                                    if (commentSendListener != null) {
                                        commentSendListener.onCommentSend(commentEntity);
                                    }
                                }
                            }, commentDeleteHandler);
            // Unlike the direct-entry transaction, this one carries the slide animation resources,
            // includes commentListFragment and tags the reply fragment "reply"; the back button
            // later calls popBackStack() on this manager.
            getChildFragmentManager().beginTransaction()
                    .a(R.anim.comment_slide_right_in, R.anim.comment_slide_left_out, R.anim.comment_slide_left_in, R.anim.comment_slide_right_out)
                    .b(commentListFragment)
                    .a(R.id.flContainer, replyListFragment, "reply")
                    .a((String) null)
                    .c();
            this.replyListFragment = replyListFragment;
            // Input typed while this reply list is open is sent as a reply to this cid.
            replyTargetCid = commentEntity.getCid();
        }
    }

    private void notifyCommentSend(CommentEntity commentEntity) {
        if (commentSendListener != null) {
            commentSendListener.onCommentSend(commentEntity);
        }
    }

    private void notifyCommentDelete(CommentEntity commentEntity, boolean keepOpen) {
        if (commentDeleteListener != null) {
            commentDeleteListener.onCommentDelete(commentEntity, keepOpen);
        }
    }

    /**
     * In list mode the back button stays visible, with no image and disabled, rather than being
     * removed.
     */
    private void setReplyMode(boolean inReplyMode) {
        this.inReplyMode = inReplyMode;
        if (inReplyMode) {
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setImageResource(R.drawable.comment_icon_back);
            titleView.setText("Reply");

            backButton.setEnabled(true);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setImageDrawable(null);
            backButton.setEnabled(false);
            titleView.setText(R.string.Comments);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (c() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // A dialogHeight of 0 or an absent one means 66% of the screen height; for example, a
            // 2000 px screen gives 1320 px. The width is always the full display width.
            int customHeight = getArguments().getInt("dialogHeight", 0);
            c().getWindow().setLayout(metrics.widthPixels, customHeight != 0 ? customHeight
                    : (int) ((float) ScreenUtils.getScreenHeight(getContext()) * 0.66f));
            c().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            c().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            c().getWindow().setGravity(Gravity.BOTTOM);
            b(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            b();
        } else if (v.getId() == R.id.ivBack) {
            // 如果有评论列表，则是关闭回复列表
            if (commentListFragment != null) {
                // Order: the header is switched first, then a transaction is made with the comment
                // list, and then the back stack is popped. The reply fields are cleared last so
                // later input targets no reply cid.
                setReplyMode(false);
                getChildFragmentManager().beginTransaction()
                        .c(commentListFragment)
                        .c();
                getChildFragmentManager().popBackStack();
                replyListFragment = null;
                replyTargetCid = null;
            } else {
                // A dialog opened straight into reply mode has no list to return to, so this makes
                // the same call as the close button.
                b();
            }
        } else if (v.getId() == R.id.input_layout) {
            // The cid is replyTargetCid in reply mode and null in list mode.
            new CommentInputDialog().setup(videoId, videoUid,
                    inReplyMode ? replyTargetCid : null,
                    null, commentType, referer, new CommentSendListener() {
                        @Override
                        public void onCommentSend(CommentEntity commentEntity) {
                            // 发送评论后通知回复列表和评论列表
                            if (replyListFragment != null) {
                                // Each receiver is null-checked because either list may be absent,
                                // depending on the mode and navigation.
                                replyListFragment.addComment(commentEntity);
                            }
                            if (commentListFragment != null) {
                                commentListFragment.scrollToComment(commentEntity);
                            }
                            if (commentSendListener != null) {
                                commentSendListener.onCommentSend(commentEntity);
                            }
                        }
                    }).a(getChildFragmentManager(), "input");
        }
    }

    @Override
    public void onDestroy() {
        // Released before super, so any callback that arrives later finds null and does nothing.
        commentListFragment = null;
        replyListFragment = null;
        commentDeleteListener = null;
        commentSendListener = null;
        super.onDestroy();
    }

    private String getPopReferer() {
        // Example: pageReferer "home" gives "home_pop"; an absent argument gives "null_pop".
        return pageReferer + "_pop";
    }

    @Override
    public void a(FragmentManager manager, String tag) {
        // Builds its own transaction on the given manager with this fragment and tag instead of
        // deferring to super.
        FragmentTransaction ft = manager.beginTransaction();
        ft.a(this, tag);
        ft.d();
    }

    /**
     * A field initialiser that runs at construction but touches backButton only when called, after
     * initViews. Deleting a top-level comment (isReply false) first leaves the reply list, which
     * in direct entry takes the close path. It then removes the comment from the list and notifies
     * the host.
     */
    private CommentDeleteListener commentDeleteHandler = (commentEntity, isReply) -> {
        if (!isReply) {
            backButton.performClick();//模拟关闭当前回复列表页，回到评论列表页
        }
        if (commentListFragment != null) {
            commentListFragment.removeComment(commentEntity);
        }
        if (commentDeleteListener != null) {
            commentDeleteListener.onCommentDelete(commentEntity, isReply);
        }
    };

    @Override
    public Fragment getFragment() {
        // Lets CommentDialogHost callers reach this dialog as a Fragment.
        return this;
    }
}
