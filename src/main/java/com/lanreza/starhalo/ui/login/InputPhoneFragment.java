/*
 * The first login step, which collects a phone number and a country prefix and asks
 * AccountManager.sendCode to send a verification code. The prefix comes from a fixed two-entry
 * list, and it can be changed through a popup only when FeatureFlags.countryDropdownEnabled is
 * set. The submit result arrives as a LoginEvent on EventBus. Type 2 opens InputCodeFragment with
 * the prefix plus the number, and error types show a message, reopen the keyboard and send a
 * tracking event. The EventBus registration is tied to onVisible and onInvisible, so only the
 * visible page handles events, and each time the page becomes visible it also starts a
 * ConfigLoader load.
 */
package com.lanreza.starhalo.ui.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.AccountManager;
import com.lanreza.starhalo.config.FeatureFlags;
import com.lanreza.starhalo.data.ConfigLoader;
import com.lanreza.starhalo.event.LoginEvent;
import com.lanreza.starhalo.stats.EventTracker;
import com.lanreza.starhalo.ui.home.ExposureLogger;
import com.lanreza.starhalo.utils.DensityUtil;
import com.lanreza.starhalo.utils.LoadingDialogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InputPhoneFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backView;
    private EditText phoneEdit;
    private ImageView deleteView;
    private TextView nextView;
    private TextView failedText;
    private TextView countryCodeText;
    /**
     * countryCodes is shared by the adapter and onCountrySelected, and a list position is the same
     * index in both.
     */
    ArrayList<String> countryCodes;
    ListView countryListView;
    PopupWindow countryPopup;
    private String title;

    public static InputPhoneFragment newInstance(String referer, String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        putReferer(args, referer);
        InputPhoneFragment fragment = new InputPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_input_phone, container, false);
        // The title may be empty, as LoginGuestFragment passes "", and initViews then blanks the
        // title view.
        title = getArguments().getString("title");
        initViews(root);
        new ExposureLogger().logPhoneExposure(getReferer());
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        EventBus.getDefault().register(this);
        // A new ConfigLoader is created and loaded on every visibility change to visible, not just
        // once.
        new ConfigLoader().load();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View root) {
        backView = root.findViewById(R.id.back);
        phoneEdit = root.findViewById(R.id.edit_text);
        backView.setOnClickListener(this);

        countryCodes = new ArrayList<>();
        countryCodes.add("+91");
        countryCodes.add("+86");
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter();
        countryListView = new ListView(getContext());
        countryListView.setVerticalScrollBarEnabled(false);
        countryListView.setAdapter(countryCodeAdapter);
        countryCodeText = root.findViewById(R.id.textView);
        // The default label matches the first list entry, so without the dropdown the prefix is
        // always that entry.
        countryCodeText.setText("+91");

        if (FeatureFlags.countryDropdownEnabled) {
            countryCodeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is built lazily on the first tap and reused afterwards, so its
                    // size is fixed from the label width at that moment.
                    if (countryPopup == null) {
                        // The width is twice the label, so a 60 px label gives a 120 px popup. The
                        // height is two 30 dp rows, which exactly fits the two list entries.
                        countryPopup = new PopupWindow(countryListView, countryCodeText.getWidth() * 2, DensityUtil.dpToPx(getActivity(), 30.0F) * 2, true);
                        countryPopup.setFocusable(true);
                        countryPopup.setOutsideTouchable(true);
                        countryPopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
                    }
                    countryPopup.showAsDropDown(countryCodeText);
                }
            });
        }
        // The item listener is set whether or not the flag is on, but items can be picked only
        // when the popup has been shown.
        countryListView.setOnItemClickListener((parent, view, position, id) -> onCountrySelected(parent, view, position, id));
        deleteView = root.findViewById(R.id.delete);
        deleteView.setOnClickListener(this);
        nextView = root.findViewById(R.id.next);
        nextView.setOnClickListener(this);
        failedText = root.findViewById(R.id.failed_text);
        // Next starts disabled and is enabled by the text watcher once any text is present.
        nextView.setEnabled(false);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the delete button and disables next, and any text shows the
                // delete button and enables next.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    deleteView.setVisibility(View.GONE);
                    nextView.setEnabled(false);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                    nextView.setEnabled(true);
                }
                // setTextSize(float) uses sp, so the field shows 16 sp while empty and 24 sp once
                // digits are typed.
                if (TextUtils.isEmpty(s)) {
                    phoneEdit.setTextSize(16);
                } else {
                    phoneEdit.setTextSize(24);
                }
            }
        });
        phoneEdit.setOnClickListener(v -> onPhoneEditClick(v));

        TextView titleView = root.findViewById(R.id.tvTitle);
        // A null or empty title both give a blank title view.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }

        scheduleShowKeyboard();
    }

    private void onCountrySelected(AdapterView parent, View view, int position, long id) {
        // The position indexes countryCodes in the same way as the adapter.
        countryCodeText.setText(countryCodes.get(position));
        if (countryPopup != null) {
            countryPopup.dismiss();
        }
    }

    private void onPhoneEditClick(View v) {
        String sCode = phoneEdit.getText().toString();
        // Tapping a non-empty field hides the previous error and re-enables next.
        if (!TextUtils.isEmpty(sCode)) {
            failedText.setVisibility(View.INVISIBLE);
            nextView.setEnabled(true);
        }
    }

    /**
     * The holder caches the row's TextView so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView textView;
    }

    /**
     * The adapter is an inner class so it can read the fragment's countryCodes, and getItem
     * returns the String prefix.
     */
    class CountryCodeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return countryCodes.size();
        }

        @Override
        public Object getItem(int position) {
            return getCountryCode(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getCountryCode(int position) {
            return countryCodes.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup root) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is given, and otherwise its holder is
            // taken from the tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.dropdown_item, null);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(getCountryCode(position));
            return convertView;
        }

    }

    private void scheduleShowKeyboard() {
        // The 500 ms delay lets the view settle before focus is requested. It runs both after the
        // views are built and after every error.
        phoneEdit.postDelayed(() -> showKeyboard(), 500);
    }

    private void showKeyboard() {
        // If the field cannot take focus, the keyboard is not requested.
        if (!phoneEdit.requestFocus()) {
            return;
        }

        // The delayed call can run after the fragment has left its activity.
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phoneEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    private void submitPhone(String phone) {
        AccountManager.getInstance().sendCode(phone, getActivity());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        LoadingDialogUtils.dismiss();
        if (event == null) {
            return;
        }
        // Type 3 shows an error, 6 finishes with RESULT_OK and 2 means the code was sent, so the
        // code step opens. Other types only close the loading dialog.
        switch (event.type) {
            case 3:
                showError(event);
                break;
            case 6:
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
            case 2:
                goToCodeStep();
                break;
        }
    }

    private void goToCodeStep() {
        // The same string as in the submit path is rebuilt at event time, for example "+91" plus
        // "919876543210" gives "+919876543210".
        String itemName = countryCodeText.getText().toString() + stripCountryPrefix(phoneEdit.getText().toString());
        startFragment(InputCodeFragment.newInstance(getReferer(), itemName));
    }

    private void showError(LoginEvent event) {
        failedText.setVisibility(View.VISIBLE);
        // Codes not listed keep the reason "unknow" and leave failedText with its previous text.
        // Codes 1000 and 1004 share one message, as do 1001 and 1005, but each pair logs different
        // reasons.
        String reason = "unknow";
        switch (event.code) {
            case 1000:
                reason = "unknow";
                failedText.setText(getString(R.string.system_error));
                break;
            case 1004:
                reason = "too many requests";
                failedText.setText(getString(R.string.system_error));
                break;
            case 1002:
                failedText.setText(getString(R.string.phone_invalid));
                reason = "invalid_phone_number";
                break;
            case 1001:
                reason = "network_error";
                failedText.setText(getString(R.string.internet));
                break;
            case 1005:
                reason = "time_out";
                failedText.setText(getString(R.string.internet));
                break;
        }
        scheduleShowKeyboard();
        // The logged item uses the raw typed number without stripCountryPrefix, so it can differ
        // from the value that was submitted.
        String itemName = countryCodeText.getText().toString() + phoneEdit.getText().toString();
        EventTracker.event("phone_number_submit_fail")
                .param("referer", getReferer())
                .param("reason", reason)
                .param("item_name", itemName)
                .send();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                hideSoftInput();
                getActivity().onBackPressed();
                break;
            case R.id.delete:
                // Clearing the text triggers the watcher, which hides the delete button and
                // disables next.
                phoneEdit.setText("");
                break;
            case R.id.next:
                String sCode = phoneEdit.getText().toString();
                // An empty field does nothing, so no loading dialog or tracking is started.
                if (TextUtils.isEmpty(sCode)) {
                    return;
                }
                LoadingDialogUtils.show(getContext());
                // For example, prefix "+91" with "919876543210" typed gives "+919876543210", while
                // "9876543210" typed gives the same result.
                String inputPhone = countryCodeText.getText().toString() + stripCountryPrefix(phoneEdit.getText().toString());
                submitPhone(inputPhone);
                EventTracker.event("phone_number_submit")
                        .param("referer", getReferer())
                        .param("item_name", inputPhone)
                        .send();
                break;
        }
    }

    // Drops a leading "91" from a 12-digit number, since the country code is prefixed separately
    private String stripCountryPrefix(String sPhone) {
        if (TextUtils.isEmpty(sPhone)) {
            return "";
        }
        // "919876543210" (12 characters) becomes "9876543210". A 10- or 11-character number, or a
        // 12-character one not starting with "91", is returned unchanged.
        if (sPhone.length() == 12 && sPhone.startsWith("91")) {
            return sPhone.substring(2);
        } else {
            return sPhone;
        }
    }

    @Override
    public String getPageName() {
        return "lgp";
    }
}
