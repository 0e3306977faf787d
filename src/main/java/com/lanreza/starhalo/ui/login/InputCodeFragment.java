/*
 * The second login step, where the user enters the verification code that was sent to the phone
 * number passed in the arguments. The code is collected with VerifyCodeEt and is submitted
 * automatically once it is complete, or through the next button when that button is shown.
 * Submission goes through AccountManager.verifyCode behind a loading dialog, and the result comes
 * back as a LoginEvent on EventBus. The resend label follows AccountManager's countdown: it is
 * refreshed when the page becomes visible, on "time_down_event" string events and after a resend.
 * EventBus registration lasts from onCreateView to onDestroyView.
 */
package com.lanreza.starhalo.ui.login;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.AccountManager;
import com.lanreza.starhalo.event.LoginEvent;
import com.lanreza.starhalo.stats.EventTracker;
import com.lanreza.starhalo.ui.widget.verifycode.VerifyCodeEt;
import com.lanreza.starhalo.utils.LoadingDialogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InputCodeFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backView;
    private TextView nextView;
    private VerifyCodeEt verifyCodeView;
    private TextView failedText;
    private String phone;
    private TextView resendText;
    private ColorStateList resendDefaultColors;

    /**
     * The "phone" argument is the display string that InputPhoneFragment builds from the chosen
     * prefix plus the number, and onCreateView reads it back.
     */
    public static InputCodeFragment newInstance(String referer, String phone) {
        Bundle args = new Bundle();
        putReferer(args, referer);
        args.putString("phone", phone);
        InputCodeFragment fragment = new InputCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_input_code, container, false);
        // This requires arguments set by newInstance, because getArguments() is used without a
        // null check.
        phone = getArguments().getString("phone");
        initViews(root);
        // Registration is paired with the unregister call in onDestroyView, so events keep
        // arriving while the view exists, even when it is not visible.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        refreshResendText();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    private void initViews(View root) {
        backView = root.findViewById(R.id.back);
        backView.setOnClickListener(this);
        nextView = root.findViewById(R.id.next);
        nextView.setOnClickListener(this);
        verifyCodeView = root.findViewById(R.id.verify_code_view);
        failedText = root.findViewById(R.id.failed_text);
        // Tapping the code field with some digits already entered hides the old error and
        // re-enables next.
        verifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sCode = verifyCodeView.getTextStr();
                if (!TextUtils.isEmpty(sCode)) {
                    failedText.setVisibility(View.INVISIBLE);
                    nextView.setEnabled(true);
                    nextView.setAlpha(1);
                }
            }
        });
        verifyCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty input clears the error and enables next, but visibility is handled
                // separately below.
                String sCode = verifyCodeView.getTextStr();
                if (!TextUtils.isEmpty(sCode)) {
                    failedText.setVisibility(View.INVISIBLE);
                    nextView.setEnabled(true);
                    nextView.setAlpha(1);
                    getView();
                }
                // Next is hidden while fewer than 6 characters are entered, for example "123".
                // Only showError for codes 1000, 1001 and 1005 makes it visible again.
                if (TextUtils.isEmpty(sCode) || sCode.length() < 6) {
                    nextView.setVisibility(View.GONE);
                }

            }
        });
        // A complete code submits straight away, with no tap needed.
        verifyCodeView.setOnCompleteListener(new VerifyCodeEt.OnCompleteListener() {
            @Override
            public void onComplete(String code) {
                submitCode();
            }
        });

        resendText = root.findViewById(R.id.resent_text);
        // The default colours are saved so the countdown state can restore them after the active
        // colour has been set.
        resendDefaultColors = resendText.getTextColors();

        TextView tipsView = root.findViewById(R.id.verify_tips);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        String tips = getString(R.string.verify_code_tips);
        spanBuilder.append(tips);
        spanBuilder.append(" " + phone);
        int highlightColor = 0xff3d3d47;
        // Both spans start at tips.length() and cover " " plus the phone number. For a
        // 20-character tip and "+919876543210", they cover offsets 20 to 34, so only the number
        // part is coloured and bolded.
        spanBuilder.setSpan(new ForegroundColorSpan(highlightColor), tips.length(), spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanBuilder.setSpan(new StyleSpan(Typeface.BOLD), tips.length(), spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(spanBuilder);
    }

    private void refreshResendText() {
        // While the countdown is above 0 the label shows it, keeps its default colour and has its
        // click listener removed. Resend is clickable only at 0 or below.
        int countdown = AccountManager.getInstance().getCountdown();
        if (countdown > 0) {
            resendText.setText(getString(R.string.resend, countdown));
            resendText.setTextColor(resendDefaultColors);
            resendText.setOnClickListener(null);
        } else {
            resendText.setText(getString(R.string.resend_code));
            resendText.setTextColor(0xff337aff);
            // Clicks are routed to onClick's R.id.resent_text case.
            resendText.setOnClickListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // Only "time_down_event" is handled, and any other string event posted on the bus is
        // ignored.
        switch (event) {
            case "time_down_event":
                refreshResendText();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // The loading dialog is closed before the null check, so any LoginEvent delivered here
        // closes it.
        LoadingDialogUtils.dismiss();
        if (event == null) {
            return;
        }
        // Types 3 and 5 show an error, 6 finishes the activity with RESULT_OK, 7 opens the
        // nickname step and 2 refreshes the resend label. Other types are ignored.
        switch (event.type) {
            case 5:
                showError(event);
                break;
            case 3:
                showError(event);
                break;
            case 6:
                // The activity can be null if the fragment is detached when the event arrives.
                if (getActivity() == null) {
                    return;
                }
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
            case 7:
                startFragment(LoginNicknameFragment.newInstance(true, getReferer(), getString(R.string.login_to_continue)));
                break;
            case 2:
                refreshResendText();
                break;
        }
    }

    private void showError(LoginEvent event) {
        failedText.setVisibility(View.VISIBLE);
        // For 1003 the code is cleared and the keyboard reopened, so the user retypes, with next
        // left hidden. For 1000, 1001 and 1005 next is shown so the same code can be resent. An
        // unlisted code makes failedText visible with whatever text it last had.
        switch (event.code) {
            case 1000:
                failedText.setText(getString(R.string.system_error));
                nextView.setVisibility(View.VISIBLE);
                break;
            case 1003:
                failedText.setText(getString(R.string.code_invalid));
                verifyCodeView.clearText();
                verifyCodeView.focus();
                verifyCodeView.showInput();
                break;
            case 1001:
            case 1005:
                failedText.setText(getString(R.string.internet));
                nextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The result does not come back from this call but later, as a LoginEvent handled in onEvent.
     */
    private void verifyCode(String code) {
        AccountManager.getInstance().verifyCode(code, getActivity());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                hideSoftInput();
                getActivity().onBackPressed();
                break;
            case R.id.next:
                submitCode();
                break;
            case R.id.resent_text:
                // The dialog stays up until a LoginEvent arrives, and type 2 then refreshes the
                // resend label.
                LoadingDialogUtils.show(getContext());
                AccountManager.getInstance().resendCode(getActivity());
                break;
        }
    }

    /**
     * This is public and is reached both from next and from VerifyCodeEt completion. An empty code
     * is ignored before anything is shown or sent.
     */
    public void submitCode() {
        String code = verifyCodeView.getTextStr();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        LoadingDialogUtils.show(getContext());
        verifyCode(code);
        // The tracking event is sent once the request has been issued, with only the referer and
        // not the code.
        EventTracker.event("phone_code_submit")
                .param("referer", getReferer())
                .send();
    }

    @Override
    public String getPageName() {
        return "lgc";
    }
}
