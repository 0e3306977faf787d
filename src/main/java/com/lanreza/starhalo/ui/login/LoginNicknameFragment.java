/*
 * Collects a nickname and submits it either as a new-user registration, when the isFromPhoneSignIn
 * argument is true, or as an AccountManager login carrying that nickname. Each edit schedules a
 * debounced presenter check. onNicknameChecked applies a result only if it matches the current
 * text, toggles the login button and the error text, and continues into submitNickname when the
 * login button was pressed. While visible, the fragment is registered on EventBus, and LoginEvent
 * codes 5 and 6 either toast a failure or finish the activity with RESULT_OK.
 */
package com.lanreza.starhalo.ui.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.library.base.util.StringUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.event.LoginEvent;
import com.lanreza.starhalo.helper.AccountManager;
import com.lanreza.starhalo.ui.dialog.PhoneLoginedDialog;
import com.lanreza.starhalo.ui.home.ExposureLogger;
import com.lanreza.starhalo.ui.user.NicknameContract;
import com.lanreza.starhalo.ui.user.NicknamePresenterImpl;
import com.lanreza.starhalo.ui.user.RegisterContract;
import com.lanreza.starhalo.ui.user.RegisterTask;
import com.lanreza.starhalo.utils.LoadingDialogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginNicknameFragment extends BaseFragment implements View.OnClickListener, NicknameContract.NicknameView {
    private NicknameContract.NicknamePresenter presenter;
    private TextInputLayout nicknameLayout;
    private EditText nicknameInput;
    private ImageView closeView;
    private TextView loginButton;
    private TextView loginPhoneButton;
    private boolean isFromPhoneSignIn;
    /**
     * Set by a login click and cleared by onSubmitFinished or by the next check result for the
     * current text; it is the only link between the click and the later submit.
     */
    private boolean waitingForSubmit;
    private String titleText;

    /**
     * The flag is stored under the key "isFromPhoneSingIn" and initArguments reads it back with
     * the same spelling; if the two drift apart, the flag silently falls back to false.
     */
    public static LoginNicknameFragment newInstance(boolean isFromPhoneSignIn, String referer, String title) {
        Bundle args = new Bundle();
        args.putBoolean("isFromPhoneSingIn", isFromPhoneSignIn);
        args.putString("title", title);
        putReferer(args, referer);
        LoginNicknameFragment fragment = new LoginNicknameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_nickname, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initArguments();
        initViews(view);
        new ExposureLogger().logPageView(getReferer());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Paired with the unregister in onInvisible, so LoginEvent posts reach onEvent only while
        // the page is visible; greenrobot EventBus throws on a second register of the same
        // subscriber, so the calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        EventBus.getDefault().unregister(this);
    }

    private void initArguments() {
        titleText = getArguments().getString("title");
        isFromPhoneSignIn = getArguments().getBoolean("isFromPhoneSingIn", false);
        presenter = new NicknamePresenterImpl(this);
    }

    private void initViews(View view) {
        closeView = view.findViewById(R.id.ivClose);
        nicknameLayout = view.findViewById(R.id.til1);
        nicknameInput = view.findViewById(R.id.etNickName);
        loginButton = view.findViewById(R.id.login);
        loginPhoneButton = view.findViewById(R.id.tvLoginPhone);

        // In the phone sign-in case the close button, title and phone-login link keep their space
        // but are hidden, and the last-step text and skip link appear; otherwise those two are
        // removed from the layout.
        closeView.setVisibility(isFromPhoneSignIn ? View.INVISIBLE : View.VISIBLE);
        view.findViewById(R.id.tvTitle).setVisibility(isFromPhoneSignIn ? View.INVISIBLE : View.VISIBLE);
        loginPhoneButton.setVisibility(isFromPhoneSignIn ? View.INVISIBLE : View.VISIBLE);
        view.findViewById(R.id.tvLastStep).setVisibility(isFromPhoneSignIn ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tvSkip).setVisibility(isFromPhoneSignIn ? View.VISIBLE : View.GONE);

        // input text change watch
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                scheduleNicknameCheck();
            }
        });
        // Caps the field at 30 characters, so longer typed or pasted input is cut before any check
        // sees it.
        nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        // Only onNicknameChecked enables the button, so a nickname has to pass a check before a
        // login click is possible.
        loginButton.setEnabled(false);
        closeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPhoneButton.setOnClickListener(this);
        view.findViewById(R.id.tvSkip).setOnClickListener(this);
        // The runnable rechecks the activity because the fragment may be detached when it runs one
        // second later.
        nicknameInput.postDelayed(() -> requestFocusAndShowKeyboard(), 1000);

        TextView titleTv = view.findViewById(R.id.tvTitle);
        if (TextUtils.isEmpty(titleText)) {
            titleTv.setText("");
        } else {
            titleTv.setText(titleText);
        }
    }


    private void requestFocusAndShowKeyboard() {
        if (nicknameInput.requestFocus()) {
            if (getActivity() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(nicknameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * One shared instance, so removeCallbacks can cancel a pending check by identity before
     * another is posted.
     */
    private Runnable checkNicknameRunnable = new Runnable() {
        @Override
        public void run() {
            String nickname = getNickname();
            presenter.checkNickname(nickname);
        }
    };

    /**
     * Typing "a", "ab" and "abc" less than 600 ms apart removes the first two pending posts, so
     * only "abc" is checked, 600 ms after the last keystroke.
     */
    private void scheduleNicknameCheck() {
        nicknameInput.removeCallbacks(checkNicknameRunnable);
        nicknameInput.postDelayed(checkNicknameRunnable, 600);
    }

    /**
     * Trimmed, so "  abc " is checked and submitted as "abc"; onNicknameChecked compares against
     * this same trimmed value.
     */
    private String getNickname() {
        return nicknameInput.getText().toString().trim();
    }

    @Override
    public void onSubmitFinished() {
        waitingForSubmit = false;
    }

    /**
     * A result for "ab" that arrives after the field reads "abc" changes nothing. When error is
     * true, the button is enabled, the error text is cleared and a pending click submits. When it
     * is false, the loading dialog is hidden, message is shown and the button is disabled.
     */
    @Override
    public void onNicknameChecked(String nickname, boolean error, String message) {
        String curNickname = getNickname();
        if (!StringUtils.isEqual(nickname, curNickname)) {
            return;
        }

        nicknameLayout.setErrorEnabled(!error && TextUtils.isEmpty(message));
        loginButton.setEnabled(error);

        if (error) {
            nicknameLayout.setError("");
            if (waitingForSubmit) {
                submitNickname();
            }
        } else {
            LoadingDialogUtils.hide();
            nicknameLayout.setError(message);
        }
        waitingForSubmit = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLoginPhone: // 手机号登录
                goToPhoneLogin();
                new ExposureLogger().logPhoneLoginClick(getReferer());
                break;
            case R.id.login:
                nicknameInput.removeCallbacks(checkNicknameRunnable);
                // Cancels any debounced check and posts one to run at once; setting
                // waitingForSubmit after post is still in time because the runnable runs on a
                // later main-thread pass.
                nicknameInput.post(checkNicknameRunnable);
                waitingForSubmit = true;
                new ExposureLogger().logLoginClick(getReferer());
                break;
            case R.id.tvSkip:
                // Posted synchronously on the main thread, so this fragment's own onEvent, while
                // registered, also receives code 6 and sets RESULT_OK.
                EventBus.getDefault().post(new LoginEvent(6, 0));
                getActivity().finish();
                new ExposureLogger().logSkipClick(getReferer());
                break;
            case R.id.ivClose:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void submitNickname() {
        // 提交
        if (isFromPhoneSignIn) {
            submitNewUser();
        } else {
            verifyPhoneLogin();
        }
    }

    /**
     * Shows the loading dialog and registers the nickname through RegisterTask. On success it
     * posts LoginEvent code 6 and finishes the activity, and on failure it toasts and hides the
     * dialog.
     */
    private void submitNewUser() {
        LoadingDialogUtils.show(getActivity());
        RegisterTask task = new RegisterTask(new RegisterContract.RegisterView() {
            @Override
            public void onRegisterSuccess() {
                LoadingDialogUtils.hide();
                EventBus.getDefault().post(new LoginEvent(6, 0));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onRegisterFailed() {
                ToastUtils.show(R.string.load_failed);
                LoadingDialogUtils.hide();
            }

            @Override
            public void onRegisterStart() {

            }

            @Override
            public void onRegisterNotice(String msg) {

            }

            @Override
            public Context getContext() {
                return LoginNicknameFragment.this.getContext();
            }

            @Override
            public boolean isAlive() {
                return LoginNicknameFragment.this.isAlive();
            }

            @Override
            public String getPageName() {
                return LoginNicknameFragment.this.getPageName();
            }
        });
        task.execute(null, getNickname(), 0);
    }

    /**
     * Only the onAccountExists case is handled here: a PhoneLoginedDialog offers either switching
     * to phone login or repeating the login with no callback.
     */
    private void verifyPhoneLogin() {
        AccountManager.getInstance().login(getActivity(), new AccountManager.GuestLoginCallback() {
            @Override
            public void onAccountExists() {
                PhoneLoginedDialog dialog = PhoneLoginedDialog.newInstance(getReferer());
                dialog.setActionListener(new PhoneLoginedDialog.DialogActionListener() {
                    @Override
                    public void onLoginWithPhone() {
                        goToPhoneLogin();
                    }

                    @Override
                    public void onContinueAsGuest() {
                        AccountManager.getInstance().login(getContext(), null, "true", null);
                    }
                });
                dialog.showDialog(getFragmentManager(), "PhoneLoginedDialog");
            }
        }, "true", getNickname());
    }

    private void goToPhoneLogin() {
        InputPhoneFragment inputPhoneFragment = InputPhoneFragment.newInstance(getReferer(), titleText);
        switchFragment(inputPhoneFragment);
    }

    /**
     * The loading dialog is hidden for every event, including null, before the code is examined;
     * codes other than 5 and 6 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent e) {
        LoadingDialogUtils.hide();
        if (e == null) {
            return;
        }
        switch (e.code) {
            case 5:
                if (getActivity() != null) {
                    ToastUtils.show(getActivity(), getString(R.string.load_failed));
                }
                break;
            case 6:
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public String getPageCode() {
        return "qsu";
    }
}
