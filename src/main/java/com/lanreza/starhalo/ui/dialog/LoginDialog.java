/*
 * Shows a bottom sheet that asks the user to log in by phone or as a guest, with a title and a
 * login reason taken from the arguments. Clicking phone opens the phone input screen. Clicking
 * guest starts a guest login whose callback shows a follow-up dialog, and cancel just closes. The
 * phone and guest choices log login_click. A close without either choice logs login_pop_cancel
 * with the reason from getItemType.
 */
package com.lanreza.starhalo.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.EventTracker;
import com.lanreza.starhalo.manager.AccountManager;
import com.lanreza.starhalo.task.ConfigLoader;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.fragment.MainFragment;
import com.lanreza.starhalo.ui.login.InputPhoneFragment;

public class LoginDialog extends DialogFragment implements View.OnClickListener {

    private RelativeLayout phoneLoginButton;
    private RelativeLayout guestLoginButton;

    private TextView cancelButton;
    private TextView titleView;

    private int loginCode;
    private String title;
    private String referer;

    /**
     * Set by the phone and guest buttons, so onDismiss does not log those closes as cancels.
     */
    boolean sent = false;
    /**
     * Only the cancel button sets this; any other close, such as the back key, reports action_type
     * "other".
     */
    String dismissAction = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
        referer = getArguments().getString("referer");
        title = getArguments().getString("title");
        // code selects the reason reported by getItemType and is passed on when launching phone
        // login. Without it the value is 0 and the reason is empty.
        loginCode = getArguments().getInt("code");

        // An empty or missing title falls back to the login_first string.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.login_first);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_login, container);

        initViews(view);

        // A ConfigLoader load starts each time the view is created.
        ConfigLoader loader = new ConfigLoader();
        loader.load();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing is skipped when there is no dialog, but the show event is still reported.
        if (getDialog() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Full display width, a height wrapped to content, a white background and bottom
            // gravity make the dialog a bottom sheet.
            getDialog().getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
        }
        String itemType = getItemType();
        EventTracker.event("login_pop_show")
                .put("item_type", itemType)
                .put("referer", getReferer())
                .report();
    }

    private void initViews(View view) {
        phoneLoginButton = view.findViewById(R.id.login_phone);
        phoneLoginButton.setOnClickListener(this);

        guestLoginButton = view.findViewById(R.id.login_guest);
        guestLoginButton.setOnClickListener(this);

        cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        titleView = view.findViewById(R.id.title);
        titleView.setText(title);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_phone) {
            sent = true;
            InputPhoneFragment fragment = InputPhoneFragment.newInstance(getReferer(), "");
            FragmentContainerActivity.launch(getActivity(), loginCode, fragment, null);
            EventTracker.event("login_click")
                    .put("item_type", "phone")
                    .put("referer", getReferer())
                    .report();
            // dismiss() comes after sent is set, so this close is not logged as a cancel.
            dismiss();
        } else if (id == R.id.login_guest) {
            sent = true;
            // The callback shows PhoneLoginedDialog. Its phone choice casts the parent fragment to
            // MainFragment, so that path needs this dialog to be hosted by one.
            AccountManager.getInstance().loginAsGuest(getContext(), new AccountManager.GuestLoginCallback() {
                @Override
                public void onResult() {
                    PhoneLoginedDialog phoneLoginedDialog = PhoneLoginedDialog.newInstance(getReferer());
                    phoneLoginedDialog.setListener(new PhoneLoginedDialog.DialogActionListener() {
                        @Override
                        public void onPhoneLogin() {
                            ((MainFragment) getParentFragment()).openFragment(InputPhoneFragment.newInstance(getReferer(), ""));
                        }

                        @Override
                        public void onGuestLogin() {
                            // This second guest login passes no callback, so nothing in this
                            // dialog follows it.
                            AccountManager.getInstance().loginAsGuest(getContext(), null, "true", null);
                        }
                    });
                    phoneLoginedDialog.show(getFragmentManager(), "PhoneLoginedDialog");
                }
            }, "true", null);

            EventTracker.event("login_click")
                    .put("item_type", "guest")
                    .put("referer", getReferer())
                    .report();
            dismiss();
        } else if (id == R.id.cancel) {
            dismiss();
            dismissAction = "cancel";
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!sent) {
            String itemType = getItemType();
            EventTracker.event("login_pop_cancel")
                    .put("referer", referer)
                    .put("item_type", itemType)
                    .put("action_type", TextUtils.isEmpty(dismissAction) ? "other" : dismissAction)
                    .report();
        }
        super.onDismiss(dialog);
    }

    /**
     * Maps loginCode to a reason name: 101 gives "comment", 102 "upload" and 103 "follow". Any
     * other code, 0 included, gives an empty string. For example, code 102 reports item_type
     * "upload" both on show and on cancel.
     */
    public String getItemType() {
        if (loginCode == 101) {
            return "comment";
        } else if (loginCode == 102) {
            return "upload";
        } else if (loginCode == 103) {
            return "follow";
        }
        return "";
    }

    private String getReferer() {
        return referer;
    }
}
