/*
 * Builds the About screen: the app version name, a "Terms of use & Privacy Policy" line with
 * tappable links, and a join-group link that appears only when AppConfig supplies a URL. Nine
 * quick taps on the logo or on the version text flip the process-wide DebugConfig.enabled flag,
 * save it and call updateDebugInfo. updateDebugInfo then shows or hides the device identifiers, a
 * stat-report switch, an entry to LocationDebugFragment and a long-press URL tester. initView
 * binds every view field before it calls updateDebugInfo, which dereferences them.
 */
package com.lanreza.starhalo.ui.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.library.base.utils.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.config.DebugConfig;
import com.lanreza.starhalo.config.SessionStore;
import com.lanreza.starhalo.device.DeviceInfo;
import com.lanreza.starhalo.helper.AppConfig;
import com.lanreza.starhalo.helper.BrowserLauncher;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.utils.PrefsUtils;
import com.lanreza.starhalo.webview.WebViewFragment;

public class AboutUsFragment extends BaseFragment {
    /**
     * tvVersionCode, tvDid, tvSid, locationLayout and swReportLog are shown or hidden by
     * updateDebugInfo; every field is bound in initView.
     */
    private TextView tvVersionCode;
    private TextView tvDid;
    private TextView tvSid;
    private TextView tvNet;
    private TextView tvPolicy;
    private View locationLayout;
    private SwitchCompat swReportLog;

    /**
     * Stores the previous page's referer in the arguments bundle, so it is kept together with the
     * fragment's other arguments.
     */
    public static AboutUsFragment newInstance(String prePageReferer) {
        Bundle bundle = new Bundle();
        BaseFragment.setPrePageReferer(bundle, prePageReferer);
        AboutUsFragment fragment = new AboutUsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_us, container, false);
        initView(view);
        return view;
    }

    @Override
    public String getPageTag() {
        return "about";
    }

    private void initView(View view) {
        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.title_bar);
        // The toolbar becomes the host activity's action bar; the cast requires the host to be an
        // AppCompatActivity.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        View imageView = view.findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            // Sliding window of the last nine tap times, oldest at index 0; every entry starts at
            // 0.
            long[] mHits = new long[9];

            @Override
            public void onClick(View view) {
                // Each tap shifts the window left and records the time now, so the check passes
                // when the ninth-most-recent tap is within 3000 ms. Example: taps every 300 ms
                // from 10000 to 12400 ms of uptime; on the ninth tap mHits[0]=10000 ≥
                // 12400−3000=9400, so debug mode toggles.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - 3000)) {
                    // The window is zeroed after toggling so a tenth tap can't switch straight
                    // back; nine fresh taps are needed.
                    toggleItemIdVisibility();

                    // 清空计数
                    for (int i = 0; i < mHits.length; i++) {
                        mHits[i] = 0;
                    }
                }
            }
        });

        //点击toggle item id 功能
        TextView version = (TextView) view.findViewById(R.id.tv_version);
        // getVersionName yields an empty string if the package lookup fails.
        version.setText(getVersionName(getActivity()));
        // Has its own counter, separate from the logo's, so taps on the logo and on the version
        // text don't add up; findViewById on the view itself returns this same TextView.
        version.findViewById(R.id.tv_version).setOnClickListener(new View.OnClickListener() {
            long[] mHits = new long[9];

            @Override
            public void onClick(View view) {
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - 3000)) {
                    toggleItemIdVisibility();

                    // 清空计数
                    for (int i = 0; i < mHits.length; i++) {
                        mHits[i] = 0;
                    }
                }
            }
        });

        tvPolicy = (TextView) view.findViewById(R.id.tvPolicy);
        locationLayout = view.findViewById(R.id.location_layout);
        // Stays hidden until updateDebugInfo finds debug mode on.
        locationLayout.setVisibility(View.GONE);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new LocationDebugFragment());
            }
        });

        tvVersionCode = (TextView) view.findViewById(R.id.tv_version_code);
        tvDid = (TextView) view.findViewById(R.id.did);
        tvSid = (TextView) view.findViewById(R.id.sid);
        tvNet = (TextView) view.findViewById(R.id.net);
        swReportLog = (SwitchCompat) view.findViewById(R.id.swReportLog);
        swReportLog.setVisibility(View.GONE);
        // This listener is replaced in updateDebugInfo when the switch is shown.
        swReportLog.setOnCheckedChangeListener((buttonView, isChecked) -> onStatReportToggled(buttonView, isChecked));
        updateDebugInfo();

        TextView tvJoinWsp = (TextView) view.findViewById(R.id.tvJoinWsp);
        // The link is shown only for a non-empty URL; a null or empty value hides it.
        String wdappUrl = AppConfig.getInstance().getWhatsAppGroupUrl();
        if (!TextUtils.isEmpty(wdappUrl)) {
            tvJoinWsp.setVisibility(View.VISIBLE);
            tvJoinWsp.setOnClickListener(v -> onJoinWspClick(v));
        } else {
            tvJoinWsp.setVisibility(View.GONE);
        }

        setupPolicyText();
    }

    private void onStatReportToggled(CompoundButton buttonView, boolean isChecked) {
        // Only stores the preference and asks for a restart; nothing here applies the new value to
        // the running app.
        PrefsUtils.put("KEY_SHOW_STAT_REPORT", isChecked);
        ToastUtils.show(getActivity(), (isChecked ? "open success，please reboot" : "close success，please reboot"));
    }

    private void onJoinWspClick(View view) {
        // Reads the URL again at click time instead of reusing the value checked in initView.
        String wdappUrl = AppConfig.getInstance().getWhatsAppGroupUrl();
        BrowserLauncher.openUrl(getActivity(), wdappUrl);

        AnalyticsTracker tracker = new AnalyticsTracker();
        // Reports the click together with this screen's referer.
        tracker.trackJoinGroupClick(getReferer());
    }

    private void setupPolicyText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString toService = new SpannableString("Terms of use");
        toService.setSpan(new ClickableSpan() {
            // Doesn't call super, so only the underline is set and the default link colour isn't
            // applied.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                BrowserLauncher.openUrl(getActivity(), "http://static.appsite.example/terms_of_use.html");
            }
        }, 0, toService.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(toService);

        // Plain separator outside both spans; the exclusive spans don't grow over text appended
        // after them.
        builder.append(" & ");

        SpannableString policy = new SpannableString("Privacy Policy");
        policy.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                BrowserLauncher.openUrl(getActivity(), "http://static.appsite.example/privacy.html");
            }
        }, 0, policy.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(policy);

        tvPolicy.setText(builder);
        // Without LinkMovementMethod, taps on the text don't reach ClickableSpan.onClick.
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * When debug mode is on, it makes the debug views visible and fills them in; otherwise it hides them.
     */
    private void updateDebugInfo() {
        // The same static flag that toggleItemIdVisibility flips.
        if (DebugConfig.enabled) {
            tvVersionCode.setVisibility(View.VISIBLE);
            // Shows a fixed literal, not a value read from the package manager.
            tvVersionCode.setText(String.valueOf(25102003));

            tvDid.setVisibility(View.VISIBLE);
            tvSid.setVisibility(View.VISIBLE);
            tvDid.setText("did: " + DeviceInfo.getInstance().getDid());
            // One multiline block with blank lines between sid, aid, the uid stored under "k_uid",
            // channel and the value labelled fcm_token.
            tvSid.setText("sid: " + DeviceInfo.getInstance().getSid() + "\n\n" + "aid: " + DeviceInfo.getInstance().getAid() + "\n\n" + "uid: " + SessionStore.getInstance().get("k_uid") + "\n\n" + "channel: " + DeviceInfo.getInstance().getChannel() + "\n\n" + "fcm_token: " + FirebaseInstanceId.getInstance().d());

            locationLayout.setVisibility(View.VISIBLE);
            swReportLog.setVisibility(View.VISIBLE);

            boolean isShowStatReport = PrefsUtils.get("KEY_SHOW_STAT_REPORT", false);
            // Detaching the listener before setChecked keeps the restored state from running
            // onStatReportToggled, which would rewrite the preference and show a restart toast.
            swReportLog.setOnCheckedChangeListener(null);
            swReportLog.setChecked(isShowStatReport);
            swReportLog.setOnCheckedChangeListener((buttonView, isChecked) -> onStatReportToggled(buttonView, isChecked));

            // A long press opens a prompt prefilled with a bundled asset page; confirming loads
            // the URL in a WebViewFragment inside FragmentContainerActivity.
            tvVersionCode.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder webTestDialog = new AlertDialog.Builder(getActivity());
                    final EditText urlInput = new EditText(getActivity());
                    urlInput.setText("file:///android_asset/demo.html");
                    webTestDialog.setView(urlInput);
                    webTestDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the field when confirm is pressed, so whatever the user edited
                            // is what loads.
                            WebViewFragment webFragment = WebViewFragment.newInstance(urlInput.getText().toString(), AboutUsFragment.this.getReferer());
                            FragmentContainerActivity.start(AboutUsFragment.this.getActivity(), webFragment, null);
                        }
                    });
                    webTestDialog.create().show();
                    return true;
                }
            });
        } else {
            tvVersionCode.setVisibility(View.GONE);
            tvDid.setVisibility(View.GONE);
            tvSid.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            swReportLog.setVisibility(View.GONE);
            // Dropping the listener stops the URL tester from working once debug mode is off.
            tvVersionCode.setOnLongClickListener(null);
        }
    }

    private void toggleItemIdVisibility() {
        // Flips the shared flag and saves it under "SHOW_ITEM_ID", a different key from the
        // stat-report switch's.
        DebugConfig.enabled = (!DebugConfig.enabled);
        PrefsUtils.put("SHOW_ITEM_ID", DebugConfig.enabled);
        ToastUtils.show(DebugConfig.enabled ? "video item id is visible" : "video item id is invisible");
        // Re-runs the show/hide logic at once so the screen matches the new state.
        updateDebugInfo();
    }

    /**
     * Looks up this app's package info; on NameNotFoundException it prints the stack trace and
     * returns "".
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context
                    .getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
