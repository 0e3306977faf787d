/*
 * Shows comments for one piece of content in a bottom-anchored dialog, with either a paged comment
 * list or a reply thread in the `flContainer` child slot. In `onViewCreated`, `loadArguments`
 * fills the fields from the argument bundle, and then `initViews` picks the starting child from
 * `isToReply`. `replyMode` is the shared switch: it drives the header (close versus back), whether
 * the back key is taken over, and which comment id the input dialog replies to. New comments from
 * the input dialog go to both child fragments and to the outer send listener. Deletes from either
 * child pass through to the outer delete listener.
 */
package com.ixnobex.feature.comment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.BaseSupportFragment;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.publish.CommentDialog;
import com.ixnobex.feature.comment.publish.CommentSheet;
import com.ixnobex.feature.comment.publish.OnCommentDeleteListener;
import com.ixnobex.feature.comment.publish.OnCommentSendListener;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.view.input.CommentFragmentFactory;
import com.ixnobex.feature.emoji.EmojiManager;
import com.lanreza.starhalo.utils.ScreenUtil;

import io.github.prototypez.appjoint.AppJoint;

/**
 * Acts as the `CommentDialog` handed out by `DefaultCommentFragmentFactory`, which sets the two
 * listener fields directly before the fragment is shown.
 */
public class CommentDialogFragment extends BaseSupportFragment implements View.OnClickListener, CommentDialog {

    /**
     * Prefix for the tag passed to children, so "feed" becomes "feed_pop"; a null value gives
     * "null_pop" through string concatenation.
     */
    String pageReferer;
    String videoId;
    String videoUserId;
    String commentId;
    String targetCid;
    UserEntity ownerUser;
    String contentType;
    String referer;
    /**
     * True while a reply thread is on screen; read by the back-key listener and by the input click
     * handler.
     */
    boolean replyMode;
    /**
     * Chooses the starting content: a reply thread when true, the comment list otherwise.
     */
    boolean isToReply;

    CommentListFragment listFragment;
    CommentRepliesFragment replyFragment;
    OnCommentSendListener commentSendListener;
    OnCommentDeleteListener commentDeleteListener;
    View closeView;
    ImageView backView;
    TextView titleView;

    /**
     * Comment id that the input dialog replies to while `replyMode` is on; set when replies open
     * and cleared when going back to the list.
     */
    String replyTargetCid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the normal dialog style; `setStyle` has to run in `onCreate`, before the
        // dialog is built.
        setStyle(0, R.style.BottomDialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Initialised with the application context before initViews checks
        // EmojiManager.isInitialized().
        EmojiManager.init(context.getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_fragment_list_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before `initViews`, which reads `isToReply`, the ids and the content type; it
        // needs non-null arguments, as every factory method provides.
        loadArguments();
        initViews(view);
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        videoId = bundle.getString("vid");
        videoUserId = bundle.getString("vuid");
        commentId = bundle.getString("cid");
        targetCid = bundle.getString("targetCid");
        ownerUser = bundle.getParcelable("ownerUser");
        contentType = bundle.getString("ctype");

        referer = bundle.getString("referer");
        // A missing key defaults to false, so a bundle from a list-mode factory opens the list.
        isToReply = bundle.getBoolean("isToReply", false);
        pageReferer = bundle.getString("pageReferer");
    }

    private void initViews(View view) {
        closeView = view.findViewById(R.id.ivClose);
        backView = view.findViewById(R.id.ivBack);
        titleView = view.findViewById(R.id.tvTitle);

        View submitView = view.findViewById(R.id.submit_btn);
        // The submit button stays disabled here, because typing happens in the separate input
        // dialog opened from `input_layout`.
        submitView.setEnabled(false);

        closeView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // Reply-first path: no list fragment exists, so the back button later dismisses the whole
        // dialog instead of returning to a list.
        if (isToReply) {
            CommentSheet.Factory factory = AppJoint.service(CommentSheet.Factory.class);
            if (factory != null) {
                setReplyMode(true);
                // The factory result is cast to `CommentRepliesFragment`, so the registered
                // factory must return that type or a `ClassCastException` is thrown.
                CommentRepliesFragment fragment = (CommentRepliesFragment) factory.create(videoId, videoUserId, commentId, targetCid, contentType, getPopTag(),
                        new OnCommentSendListener() {
                            @Override
                            public void onCommentSend(CommentEntity comment) {
                                if (commentSendListener != null) {
                                    commentSendListener.onCommentSend(comment);
                                }
                            }
                        }, commentDeleteListenerImpl);
                // Uses `replace` without the back stack because this thread is the root content of
                // the dialog.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContainer, fragment)
                        .commit();
                replyFragment = fragment;

                // While in reply mode, input replies to the comment whose thread was opened.
                replyTargetCid = commentId;
            }
        } else {
            // The three lambdas route list events: tapping a sub-comment opens its replies here,
            // and sends and deletes are forwarded to the outer listeners.
            listFragment = CommentListFragment.newInstance(videoId, ownerUser, targetCid, contentType,
                    item -> CommentDialogFragment.this.openReply(item),
                    comment -> CommentDialogFragment.this.dispatchSend(comment),
                    (comment, isReply) -> CommentDialogFragment.this.dispatchDelete(comment, isReply),
                    getPopTag());
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flContainer, listFragment)
                    .commit();
            setReplyMode(false);
        }

        view.findViewById(R.id.input_layout).setOnClickListener(this);
        // In reply mode the back key is turned into a tap on the back icon, which returns to the
        // list or dismisses; returning false otherwise leaves the normal dialog back handling in
        // place.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && replyMode) {
                    backView.performClick();
                    return true;
                }
                return false;
            }
        });

        // The emoji keyboard switch is hidden when `EmojiManager` did not initialise or the device
        // is below KitKat (API 19).
        if (!EmojiManager.isInitialized() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View emoji = view.findViewById(R.id.keyboard_switch_btn);
            emoji.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes a reply thread over the list: the list is hidden rather than removed, and the
     * transaction goes on the back stack so the `popBackStack` in `onClick` can restore it.
     */
    private void openReply(CommentEntity item) {
        CommentSheet.Factory factory = AppJoint.service(CommentSheet.Factory.class);
        if (factory != null) {
            // The header switches to reply mode before the transaction commits, so the title and
            // back icon change at once.
            setReplyMode(true);
            CommentRepliesFragment fragment = (CommentRepliesFragment) factory.create(item.getVid(), videoUserId, item.getCid(), null, contentType, getPopTag(),
                    new OnCommentSendListener() {
                        @Override
                        public void onCommentSend(CommentEntity comment) {
                            if (commentSendListener != null) {
                                commentSendListener.onCommentSend(comment);
                            }
                        }
                    }, commentDeleteListenerImpl);
            // The four animations are enter, exit, pop-enter and pop-exit, so popping slides the
            // thread back out the opposite way.
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.comment_slide_right_in, R.anim.comment_slide_left_out, R.anim.comment_slide_left_in, R.anim.comment_slide_right_out)
                    .hide(listFragment)
                    .add(R.id.flContainer, fragment, "reply")
                    .addToBackStack(null)
                    .commit();
            replyFragment = fragment;
            replyTargetCid = item.getCid();
        }
    }

    private void dispatchSend(CommentEntity comment) {
        if (commentSendListener != null) {
            commentSendListener.onCommentSend(comment);
        }
    }

    private void dispatchDelete(CommentEntity comment, boolean isReply) {
        if (commentDeleteListener != null) {
            commentDeleteListener.onCommentDelete(comment, isReply);
        }
    }

    /**
     * In list mode `backView` stays visible but has no image and is disabled, so it keeps its
     * space without taking taps; reply mode hides the close icon and shows an enabled back arrow.
     */
    private void setReplyMode(boolean replyMode) {
        this.replyMode = replyMode;
        if (replyMode) {
            closeView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
            backView.setImageResource(R.drawable.comment_icon_back);
            titleView.setText("Reply");

            backView.setEnabled(true);
        } else {
            closeView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
            backView.setImageDrawable(null);

            backView.setEnabled(false);
            titleView.setText(R.string.Comments);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Window size is the full display width by the `dialogHeight` argument; 0 or a missing key
        // falls back to 66% of screen height, for example 2000 px gives 1320 px. Only the
        // reply-mode factory sets `dialogHeight`.
        if (getDialog() != null) {
            android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = getArguments().getInt("dialogHeight", 0);
            getDialog().getWindow().setLayout(dm.widthPixels, height == 0 ? (int) (ScreenUtil.getScreenHeight(getContext()) * 0.66f) : height);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // `ADJUST_NOTHING` keeps the dialog from resizing or moving when the soft keyboard
            // opens.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            dismiss();
        } else if (v.getId() == R.id.ivBack) {
            // When a list exists, showing it and popping the back stack undo the hide-and-add from
            // `openReply`. With no list, the dialog was opened straight into replies, so back
            // closes it.
            if (listFragment != null) {
                setReplyMode(false);
                getChildFragmentManager().beginTransaction().show(listFragment).commit();
                getChildFragmentManager().popBackStack();
                replyFragment = null;
                replyTargetCid = null;
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.input_layout) {
            // A null target makes the input post a top-level comment. The new comment goes to
            // whichever children exist; the list ignores comments for other content.
            new CommentFragmentFactory().create(videoId, videoUserId, replyMode ? replyTargetCid : null, null, contentType, referer,
                    new OnCommentSendListener() {
                        @Override
                        public void onCommentSend(CommentEntity comment) {
                            if (replyFragment != null) {
                                replyFragment.addComment(comment);
                            }
                            if (listFragment != null) {
                                listFragment.addComment(comment);
                            }
                            if (commentSendListener != null) {
                                commentSendListener.onCommentSend(comment);
                            }
                        }
                    })
                    .show(getChildFragmentManager(), "input");
        }
    }

    @Override
    public void onDestroy() {
        // Drops the references to the child fragments and the outer listeners held by this dialog.
        listFragment = null;
        replyFragment = null;
        commentDeleteListener = null;
        commentSendListener = null;
        super.onDestroy();
    }

    private String getPopTag() {
        return pageReferer + "_pop";
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // `commitAllowingStateLoss` avoids the `IllegalStateException` a normal commit throws
        // after the host has saved its state; that transaction can then be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Handed to reply threads. Deleting a top-level comment (`isReply` false) also leaves the
     * thread through the back icon, since the thread's root is gone. After that, the comment is
     * removed from the list and the delete is forwarded.
     */
    private OnCommentDeleteListener commentDeleteListenerImpl = new OnCommentDeleteListener() {
        @Override
        public void onCommentDelete(CommentEntity comment, boolean isReply) {
            if (!isReply) {
                backView.performClick();
            }

            if (listFragment != null) {
                listFragment.removeComment(comment);
            }

            if (commentDeleteListener != null) {
                commentDeleteListener.onCommentDelete(comment, isReply);
            }
        }
    };
}
