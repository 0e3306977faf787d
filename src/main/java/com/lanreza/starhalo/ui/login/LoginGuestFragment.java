/*
 * A login screen for a guest account that is shown by nickname and avatar, with a second option to
 * log in by phone. The login button calls AccountManager.guestLogin. If the callback reports that
 * a phone is needed, a PhoneLoginedDialog offers phone login or another guestLogin call made with
 * no callback. Results arrive as LoginEvents on EventBus while the page is visible: type 6
 * finishes the activity with RESULT_OK and type 5 shows a load-failed toast. Close finishes the
 * activity directly.
 */
package com.lanreza.starhalo.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.library.base.utils.ToastUtils;
import com.ixnobex.library.base.widget.AvatarView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.AccountManager;
import com.lanreza.starhalo.event.LoginEvent;
import com.lanreza.starhalo.ui.dialog.PhoneLoginedDialog;
import com.lanreza.starhalo.ui.home.ExposureLogger;
import com.lanreza.starhalo.utils.LoadingDialogUtils;
import com.lanreza.starhalo.utils.WordUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginGuestFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The "nickname" and "avatar" values are read back in initViews to fill the header and the tip
     * text.
     */
    public static LoginGuestFragment newInstance(String nickname, String avatar, String referer) {
        Bundle args = new Bundle();
        args.putString("nickname", nickname);
        args.putString("avatar", avatar);
        putReferer(args, referer);
        LoginGuestFragment fragment = new LoginGuestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_guest, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are wired after inflation, and the exposure is logged once per view creation.
        initViews(view);
        new ExposureLogger().logGuestExposure(getReferer());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Registration is paired with the unregister in onInvisible, so only a visible page
        // receives LoginEvents.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View root) {
        Bundle args = getArguments();
        String nickname = args.getString("nickname");
        String avatar = args.getString("avatar");

        AvatarView avatarView = root.findViewById(R.id.ivAvatar);
        TextView tvNickname = root.findViewById(R.id.tvNickname);
        TextView tvTips = root.findViewById(R.id.tvTips);

        root.findViewById(R.id.ivClose).setOnClickListener(this);
        root.findViewById(R.id.login).setOnClickListener(this);
        root.findViewById(R.id.tvLoginPhone).setOnClickListener(this);

        avatarView.bindData(avatar);
        tvNickname.setText(nickname);
        tvTips.setText(getString(R.string.login_as));
        tvTips.append(" ");
        // The tip reads as the login_as text, a space, the nickname passed through
        // WordUtil.highlight with R.color.text_color_gray_1, a space, and the already_signed_up
        // text.
        tvTips.append(WordUtil.highlight(getActivity(), R.color.text_color_gray_1, nickname, nickname));
        tvTips.append(" ");
        tvTips.append(getString(R.string.already_signed_up));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                getActivity().finish();
                break;
            case R.id.login:
                // The callback is used only for the phone-required case, and the other outcomes
                // come back as LoginEvents in onEvent.
                AccountManager.getInstance().guestLogin(getContext(), new AccountManager.GuestLoginCallback() {
                    @Override
                    public void onPhoneRequired() {
                        PhoneLoginedDialog dlg = PhoneLoginedDialog.newInstance(getReferer());
                        dlg.setListener(new PhoneLoginedDialog.DialogActionListener() {
                            @Override
                            public void onLoginWithPhone() {
                                goToPhoneLogin();
                            }

                            @Override
                            public void onSwitchAccount() {
                                // The switch-account choice calls guestLogin again with no
                                // callback, so this dialog is not shown from that second call.
                                AccountManager.getInstance().guestLogin(getContext(), null, "true", null);
                            }
                        });
                        dlg.showDialog(getFragmentManager(), "PhoneLoginedDialog");
                    }
                }, "true", null);
                // The click is logged as soon as the request starts, whatever its outcome.
                new ExposureLogger().logGuestLoginClick(getReferer());
                break;
            case R.id.tvLoginPhone:
                goToPhoneLogin();
                new ExposureLogger().logPhoneLoginClick(getReferer());
                break;
            default:
                break;
        }
    }

    private void goToPhoneLogin() {
        // An empty title makes InputPhoneFragment show a blank title.
        startFragment(InputPhoneFragment.newInstance(getReferer(), ""));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Any loading dialog is closed first, before the null check and the type switch.
        LoadingDialogUtils.dismiss();
        if (event == null) {
            return;
        }
        switch (event.type) {
            case 5:
                // The toast is shown only while the fragment still has an activity.
                if(getActivity() != null) {
                    ToastUtils.show(getActivity(), getString(R.string.load_failed));
                }
                break;
            case 6:
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
        }
    }

    @Override
    public String getPageName() {
        return "qlg";
    }
}
