/*
 * Collects a free-text description and a contact number in a bottom-anchored dialog and submits
 * them as feedback. initViews wires two text watchers that keep the submit button enabled while
 * either field has text and hide the matching error, plus a layout listener that scrolls the
 * window when the keyboard opens. On submit the input is validated, the user is logged in if
 * needed, and sendFeedback posts the request behind a loading indicator, starting a log upload
 * keyed by the returned feedback id on success. show adds the fragment with a state-loss-tolerant
 * commit and triggers a network check of the API host.
 */
package com.lanreza.starhalo.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.api.FeedbackRequest;
import com.lanreza.starhalo.upload.LogUploader;
import com.lanreza.starhalo.entity.FeedbackDataEntity;
import com.lanreza.starhalo.helper.AppConfigHelper;
import com.lanreza.starhalo.helper.NetworkChecker;
import com.lanreza.starhalo.helper.WebUrlHelper;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.utils.DialogUtils;
import com.lanreza.starhalo.utils.SpUtils;

public class FeedbackDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set by setDismissListener and invoked only after this fragment's own onDismiss has run for
     * the same dialog.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private String referer;
    private ImageView closeView;
    private TextView submitView;
    private TextView descriptionError;
    private TextView contactError;
    private EditText contactEdit;
    private EditText descriptionEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if called before the dialog is created, which is why it sits
        // in onCreate rather than onStart.
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    public static FeedbackDialog newInstance(String referer) {
        FeedbackDialog dialog = new FeedbackDialog();
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        referer = getArguments().getString("referer");
        View view = inflater.inflate(R.layout.dialog_feedback, container);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {

        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Full-width, content-height window anchored to the bottom edge on a white background.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            // The fragment still hears the dialog's dismiss and forwards it to the one set with
            // setDismissListener; null clears it. The fragment clears this listener when its view
            // is destroyed, so a rotation forwards nothing.
            getDialog().setOnDismissListener(dialog -> {
                onDismiss(dialog);
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            });
        }
    }

    private void initViews(View view) {
        contactEdit = view.findViewById(R.id.edit_text);
        contactEdit.clearFocus();
        // Each EditText shows its cursor only after being touched; the listener returns false so
        // normal focus and caret handling still runs.
        contactEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                contactEdit.setCursorVisible(true);
                return false;
            }
        });
        submitView = view.findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        StatisticsReporter.getHost("feedback_show").put("referer", referer).report();

        // submitView must already be assigned here because setSubmitEnabled dereferences it; the
        // button starts disabled until text is typed.
        setSubmitEnabled(false);
        closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(this);
        // The watchers use contactError and descriptionError, which are assigned further down;
        // this works because text changes only arrive after initViews has returned.
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
                contactError.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        final View decorView = getDialog().getWindow().getDecorView();
        // Scroll the dialog up so the submit button stays visible above the soft keyboard
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // diff is how much of the root view the visible frame leaves out at the bottom;
                // over 100 px counts as the keyboard being open. Example: root 2000, frame bottom
                // 1200, so diff 800; with the submit button at y 1150 and 60 px tall, y = 1150 +
                // 120 - 1200 = 70, lifting the window 70 px so one button height of space remains
                // below it.
                int diff = decorView.getRootView().getHeight() - rect.bottom;
                if (diff > 100) {
                    int[] position = new int[2];
                    submitView.getLocationInWindow(position);
                    int y = position[1] + submitView.getHeight() * 2 - rect.bottom;
                    decorView.scrollTo(0, y);
                } else {
                    // With no keyboard detected the window returns to its unscrolled position.
                    decorView.scrollTo(0, 0);
                }
            }
        });
        descriptionEdit = view.findViewById(R.id.descriptions_edit_text);
        descriptionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionEdit.setCursorVisible(true);
                return false;
            }
        });
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
                descriptionError.setVisibility(View.INVISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        descriptionError = view.findViewById(R.id.des_error);
        contactError = view.findViewById(R.id.whatsapp_error);
        TextView joinWspView = view.findViewById(R.id.tvJoinWsp);
        // The link row appears only when the app config supplies a non-empty group link; otherwise
        // it takes no space.
        if (!TextUtils.isEmpty(AppConfigHelper.getInstance().getWspGroupLink())) {
            joinWspView.setVisibility(View.VISIBLE);
            joinWspView.setOnClickListener(this);
        } else {
            joinWspView.setVisibility(View.GONE);
        }
    }

    private void setSubmitEnabled(boolean enabled) {
        submitView.setEnabled(enabled);
    }

    private void updateSubmitState() {
        // Enabled when at least one field is non-empty, e.g. a blank description with contact
        // "12345" enables it; both empty disables it.
        if (TextUtils.isEmpty(descriptionEdit.getText().toString())
                && TextUtils.isEmpty(contactEdit.getText().toString())) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                StatisticsReporter.getHost("rank_feedback_cancel").put("referer", referer).report();
                dismiss();
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.close:
                dismiss();
                break;
            case R.id.tvJoinWsp:
                WebUrlHelper.openExternal(getActivity(), AppConfigHelper.getInstance().getWspGroupLink());
                // The join report tags the referer with an "_fbd" suffix, e.g. referer "home"
                // becomes "home_fbd".
                new FeedReporter().reportJoinUserGroup(referer + "_fbd");
                break;
            default:
                break;
        }
    }

    private void submit() {
        final String description = descriptionEdit.getText().toString();
        // A description shorter than 20 non-blank characters passes only if a contact is given.
        // Example: "app crashes" (11 chars) with an empty contact shows the description error; the
        // same text with contact "12345" goes on.
        if (description.trim().length() < 20 && TextUtils.isEmpty(contactEdit.getText().toString().trim())) {
            descriptionError.setVisibility(View.VISIBLE);
            return;
        }
        // The contact must be digits only; an empty contact passes because isDigitsOnly finds no
        // non-digit character, while "12a" shows the contact error.
        if (!TextUtils.isDigitsOnly(contactEdit.getText().toString())) {
            contactError.setVisibility(View.VISIBLE);
            return;
        }
        UserService.LoginCallback loginCallback = new UserService.LoginCallback() {
            @Override
            public void onSuccess(UserEntity user) {
                // The login can complete after the dialog is gone, so sending is skipped once the
                // fragment is no longer added.
                if (!FeedbackDialog.this.isAdded()) {
                    return;
                }
                sendFeedback(description);
            }

            // onFailure is empty, so a failed login ends the submit without any message and the
            // dialog stays open.
            @Override
            public void onFailure(Exception e) {

            }
        };
        if (ServiceLocator.get(UserService.class).isLoggedIn()) {
            // When already logged in, the callback runs synchronously with a null user, which
            // onSuccess never reads.
            loginCallback.onSuccess(null);
        } else {
            ServiceLocator.get(UserService.class).login(getContext(), referer, loginCallback);
        }
    }

    private void sendFeedback(final String description) {
        // The loading indicator is dismissed in both network callbacks before the isAdded check,
        // so it closes even if the dialog is already gone.
        DialogUtils.showLoading(getContext());
        FeedbackRequest.reportFeedback(description, contactEdit.getText().toString(), new NetworkRequest2.ResponseCallback<BaseRequestEntity<FeedbackDataEntity>>() {
            @Override
            public void onSuccess(BaseRequestEntity<FeedbackDataEntity> response, Object originRequest, boolean fromCache) {
                // Log upload starts only on a successful response with data; the success toast and
                // dismiss() run only when the response reports success.
                if (response.isSuccess() && response.getData() != null) {
                    LogUploader logUploader = new LogUploader();
                    logUploader.startUpload(response.getData().getFeedback_id());
                }
                DialogUtils.dismissLoading();
                // getString and getContext need an attached fragment, hence the isAdded guard
                // before any toast.
                if (!FeedbackDialog.this.isAdded()) {
                    return;
                }
                if (!response.isSuccess()) {
                    ToastUtils.showShort(getContext(), getString(R.string.feedback_failed));
                    return;
                }
                Logger.logDebug("FeedBackDialog", "FeedbackRequest success");
                ToastUtils.showShort(getContext(), getString(R.string.submit_successfully));
                FeedbackDialog.this.dismiss();
            }

            @Override
            public void onError(Exception e, Object originRequest) {
                Logger.logError("FeedBackDialog", "FeedbackRequest failure");
                DialogUtils.dismissLoading();
                if (!FeedbackDialog.this.isAdded()) {
                    return;
                }
                ToastUtils.showShort(getContext(), getString(R.string.feedback_failed));
            }
        }).execute();
        // This flag and the submit report below run right after execute(), before any response, so
        // they are recorded even when the request later fails.
        SpUtils.putBoolean("has_goto_gp", true);
        //上报反馈Log
        StatisticsReporter.getHost("feedback_submit").put("referer", referer).put("item_name", contactEdit.getText().toString()).put("item_id", descriptionEdit.getText().toString()).report();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where a plain commit would throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();

        // Each call also runs a network check against the API host under the "feedback" label.
        NetworkChecker.INSTANCE.checkAndReport("feedback", ServerHosts.getApiHost(), false);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
