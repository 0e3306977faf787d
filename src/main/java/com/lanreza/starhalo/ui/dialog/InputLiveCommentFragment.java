/*
 * Shows a bottom-anchored dialog where the user types a live comment for a video at a playback
 * offset, with tap-to-insert tag chips above the input. onCreate reads the offset, referer and
 * VideoEntity from the arguments, onCreateView builds the views, and onStart stretches the window
 * to screen width and raises the keyboard. sendComment sends the text as a comment request, then
 * dismisses the dialog and logs right away. A reply with any status but 400 posts a BarrageEntity
 * on the EventBus. The sent flag is set before dismiss(), so onDismiss does not log a cancel for a
 * send.
 */
package com.lanreza.starhalo.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.flexbox.FlexboxLayout;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.logic.entity.comment.AddCommentResultEntity;
import com.ixnobex.feature.comment.logic.request.AddCommentRequest;
import com.ixnobex.feature.comment.query.CommentListSource;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.BaseContext;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BarrageEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.List;

public class InputLiveCommentFragment extends DialogFragment {

    private EditText inputEdit;
    private View submitButton;
    private FlexboxLayout flexboxLayout;

    private int offsetTime;
    private VideoEntity videoEntity;
    private String referer;

    private String identityType;
    /**
     * Set only in sendComment; onDismiss reads it to tell a send from a cancel.
     */
    boolean sent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must exist and should carry offset_time, referer and VideoEntity. A
        // missing offset reads as 0, and every event logged later calls getItem_id() on the
        // VideoEntity.
        offsetTime = getArguments().getInt("offset_time");
        referer = getArguments().getString("referer");
        videoEntity = getArguments().getParcelable("VideoEntity");
        // identity_type decides the item_status sent with every event here: exactly "phone number"
        // gives "phone", and any other value, null included, gives "guest".
        identityType = SpUtils.getString("identity_type");

        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        View view = inflater.inflate(R.layout.fragment_live_comment_input, container, false);
        initViews(view);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Returning false leaves the back key unconsumed, so the dialog's default
                        // handling still runs after dismiss().
                        dismiss();
                        return false;

                    case KeyEvent.KEYCODE_MENU:
                        return false;

                    default:
                        break;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width becomes the full display width in pixels, while height keeps the window's current
        // height attribute.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        inputEdit.requestFocus();
        // Focus goes to the input first, so the always-visible soft input mode opens the keyboard
        // on that field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        EventLogger.event("live_comments_input_show")
                .put("item_id", videoEntity.getItem_id())
                .put("referer", referer)
                .put("item_status", "phone number".equals(identityType) ? "phone" : "guest")
                .report();
    }

    private void initViews(View view) {
        inputEdit = view.findViewById(R.id.input_edit);
        inputEdit.setHint(R.string.send_live_comments);

        submitButton = view.findViewById(R.id.submit_btn);
        submitButton.setEnabled(false);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button follows the raw length, so text made only of spaces enables it and
                // also passes the isEmpty check in sendComment.
                if (s.length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        view.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed as typed, without trimming.
                sendComment(inputEdit.getText().toString());
            }
        });

        flexboxLayout = view.findViewById(R.id.flexbox);
        // The shortcut tags are the comment tags that remote config gives for videos.
        List<String> tags = ServiceLocator.get(CommentListSource.class).getVideoTags();
        // A null tag list leaves the flexbox empty; otherwise each tag becomes its own chip, in
        // list order.
        if (tags != null) {
            for (String tag : tags) {
                flexboxLayout.addView(createTagView(tag));
            }
        }
    }

    private View createTagView(String tag) {
        TextView textView = new TextView(getContext());
        textView.setText(tag);
        // The view tag holds the text that tagClickListener appends; a chip with a null tag does
        // nothing on click.
        textView.setTag(tag);
        textView.setTextColor(0xFF4B45FF);
        textView.setBackgroundResource(R.drawable.barrage_bg);

        textView.setOnClickListener(tagClickListener);
        return textView;
    }

    /**
     * This field initializer runs when the fragment is constructed, so the listener exists before
     * initViews builds any chip.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                // Appends the tag plus one space to the current text, for example "so " plus
                // "funny" gives "so funny ". It then moves the cursor to the end so typing
                // continues after the tag.
                inputEdit.setText(inputEdit.getText().toString() + v.getTag().toString() + " ");
                inputEdit.setSelection(inputEdit.getText().toString().length());

                EventLogger.event("live_comments_shortcut_click")
                        .put("item_id", videoEntity.getItem_id())
                        .put("referer", referer)
                        .put("item_name", v.getTag().toString())
                        .put("item_status", "phone number".equals(identityType) ? "phone" : "guest")
                        .report();
            }
        }
    };

    /**
     * On empty text it returns without a request, dismiss or event, so the dialog stays open.
     */
    public void sendComment(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Must be set before dismiss() below, so onDismiss skips the cancel event.
        sent = true;
        // Sent as a comment on the item to the comment host (the barrage host); the offset stays
        // with the BarrageEntity posted on the app's event bus.
        AddCommentRequest.create(videoEntity.getItem_id(), null, null, text, null, new NetworkRequest2.ResponseCallback<AddCommentResultEntity>() {
            @Override
            public void onSuccess(AddCommentResultEntity response, Object msg, boolean fromCache) {
                Log.d("LiveCommentFragment", String.valueOf(response.getMsg()));
                // Any exception while handling the reply is printed and dropped, so the caller
                // sees no failure.
                try {
                    // Only an explicit 400 shows the server's msg. Any other status posts a
                    // BarrageEntity with the local text and offset.
                    int status = response.getStatus();
                    if (status == 400) {
                        ToastUtils.showShort(getContext(), response.getMsg());
                    } else {
                        BarrageEntity barrageEntity = new BarrageEntity();
                        barrageEntity.setMsg(text);
                        barrageEntity.setOffset_time(offsetTime);
                        org.greenrobot.eventbus.EventBus.getDefault().post(barrageEntity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error, Object msg) {
                Log.e("LiveCommentFragment", String.valueOf(error.getMessage()));
                // Uses the application context because the dialog is dismissed as soon as the
                // request starts.
                ToastUtils.showShort(BaseContext.getAppContext(), R.string.failed_send);

                EventLogger.event("live_comments_send_fail")
                        .put("item_id", videoEntity.getItem_id())
                        .put("referer", referer)
                        .put("item_status", "phone number".equals(identityType) ? "phone" : "guest")
                        .report();
            }
        }).execute();
        // dismiss() and the send event below run right after the request starts, without waiting
        // for its result.
        dismiss();

        EventLogger.event("live_comments_send")
                .put("item_id", videoEntity.getItem_id())
                .put("referer", referer)
                .put("item_status", "phone number".equals(identityType) ? "phone" : "guest")
                .report();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a close without a send is logged. item_type is "write" if text was left in the box
        // and "unwrite" if the box was empty.
        if (!sent) {
            EventLogger.event("live_comments_cancel")
                    .put("item_id", videoEntity.getItem_id())
                    .put("referer", referer)
                    .put("item_type", TextUtils.isEmpty(inputEdit.getText().toString()) ? "unwrite" : "write")
                    .put("item_status", "phone number".equals(identityType) ? "phone" : "guest")
                    .report();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where commit() would throw; the add may then be lost on restore.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
