/*
 * Builds the About screen: version name, policy links, an optional group-join link and a hidden
 * set of debug details. Nine taps within three seconds on the logo or on the version text flip the
 * shared static CommonFlags.flagOne, persist it, and call refreshDebugInfo. refreshDebugInfo then
 * shows or hides the debug views (identifiers, location picker, stat-report switch, long-press
 * page opener) to match. initViews must run before refreshDebugInfo or toggleItemIdVisibility,
 * because both write to the view fields it fills. The location row opens LocationFragment, where a
 * debug city is chosen.
 */
package com.lanreza.starhalo.ui.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.activation.ActivationLauncher;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.helper.AppConfigHelper;
import com.lanreza.starhalo.helper.WebUrlHelper;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.upload.richtext.ClickableLinkMovementMethod;
import com.lanreza.starhalo.utils.SpUtils;

public class AboutFragment extends PageTrackFragment {

    /**
     * These fields are filled in initViews and read again by refreshDebugInfo each time the debug
     * flag flips, so they belong to the current view hierarchy.
     */
    private TextView versionCodeView;
    private TextView didView;
    private TextView sidView;
    private TextView netView;
    private TextView policyView;
    private View locationLayout;
    private SwitchCompat reportLogSwitch;

    /**
     * The referrer travels in the arguments bundle rather than a field, so it survives the
     * fragment being re-created.
     */
    public static AboutFragment newInstance(String pageReferrer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, pageReferrer);
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getReferrerSuffix() {
        return "about";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_us, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // The host activity must be an AppCompatActivity, or the cast below throws. The toolbar id
        // comes from a different package's R class.
        Toolbar toolbar = rootView.findViewById(com.ixnobex.feature.privatemessage.R.id.title_bar);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        rootView.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            // Sliding window of the last nine tap times, with the oldest at index 0. Each listener
            // has its own array, so taps on the logo and taps on the version text are counted
            // separately.
            long[] clickTimes = new long[9];

            @Override
            public void onClick(View view) {
                // Shift left to drop the oldest tap, then store now at the end. The window fires
                // when the oldest of nine taps is at most 3000 ms old: taps from 10000 to 11600 at
                // 200 ms steps give 10000 >= 11600 - 3000 = 8600, so the flag flips.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if(clickTimes[0] >= SystemClock.uptimeMillis() - 3000) {
                    toggleItemIdVisibility();
                    // Zeroing the window means nine fresh taps are needed before the next toggle,
                    // instead of every further tap toggling again.
                    for (int i = 0; i < clickTimes.length; i++) {
                        clickTimes[i] = 0;
                    }
                }
            }
        });


        TextView versionTv = rootView.findViewById(R.id.tv_version);
        versionTv.setText(getVersionName(getActivity()));
        // Same nine-taps-in-three-seconds rule as the logo, but with an independent window.
        versionTv.findViewById(R.id.tv_version).setOnClickListener(new View.OnClickListener() {
            long[] clickTimes = new long[9];

            @Override
            public void onClick(View view) {
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if(clickTimes[0] >= SystemClock.uptimeMillis() - 3000) {
                    toggleItemIdVisibility();
                    for (int i = 0; i < clickTimes.length; i++) {
                        clickTimes[i] = 0;
                    }
                }
            }
        });


        policyView = rootView.findViewById(R.id.tvPolicy);
        locationLayout = rootView.findViewById(R.id.location_layout);
        // Hidden until refreshDebugInfo finds the debug flag set.
        locationLayout.setVisibility(View.GONE);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the debug city list in a container activity and passes no arguments.
                FragmentContainerActivity.start(getActivity(), new LocationFragment(), null);
            }
        });

        versionCodeView = rootView.findViewById(R.id.tv_version_code);
        didView = rootView.findViewById(R.id.did);
        sidView = rootView.findViewById(R.id.sid);
        netView = rootView.findViewById(R.id.net);
        reportLogSwitch = rootView.findViewById(R.id.swReportLog);
        reportLogSwitch.setVisibility(View.GONE);
        // The listener is set before refreshDebugInfo, which detaches it while it restores the
        // saved state, so a stored true does not fire it.
        reportLogSwitch.setOnCheckedChangeListener(this::onReportLogChanged);
        refreshDebugInfo();
        TextView joinWspView = rootView.findViewById(R.id.tvJoinWsp);
        // The join entry appears only when the configured group link is non-empty; a null or empty
        // link hides it.
        if (!TextUtils.isEmpty(AppConfigHelper.getInstance().getWspGroupLink())) {
            joinWspView.setVisibility(View.VISIBLE);
            joinWspView.setOnClickListener(this::onJoinWspClick);
        } else {
            joinWspView.setVisibility(View.GONE);
        }

        setupTerms();
    }

    /**
     * Persists the switch state under KEY_SHOW_STAT_REPORT. The toast asks for a restart, and
     * nothing here applies the new value to the running app.
     */
    private void onReportLogChanged(CompoundButton buttonView, boolean isChecked) {
        SpUtils.putBoolean("KEY_SHOW_STAT_REPORT", isChecked);
        ToastUtils.showLong(getActivity(), isChecked ? "open success，please reboot" : "close success，please reboot");
    }

    /**
     * Opens the configured group link, then reports the join with this page's referrer. The link
     * is read again at click time rather than kept from initViews.
     */
    private void onJoinWspClick(View view) {
        WebUrlHelper.openUrl(getActivity(), AppConfigHelper.getInstance().getWspGroupLink());
        new FeedReporter().reportJoinUserGroup(getReferer());
    }

    /**
     * Builds "Terms of use & Privacy Policy" with each label as its own underlined clickable span
     * covering the whole label. The " & " between them stays plain text.
     */
    private void setupTerms() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString termsStr = new SpannableString("Terms of use");
        termsStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                WebUrlHelper.openUrl(getActivity(), "http://static.policy.example/terms_of_use.html");
            }
        }, 0, termsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(termsStr);
        builder.append(" & ");
        SpannableString privacyStr = new SpannableString("Privacy Policy");
        privacyStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                WebUrlHelper.openUrl(getActivity(), "http://static.policy.example/privacy.html");
            }
        }, 0, privacyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(privacyStr);
        policyView.setText(builder);
        // Without a movement method the spans are drawn but ignore taps.
        policyView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
    }

    /**
     * Syncs every debug view with CommonFlags.flagOne. It is called once from initViews and again
     * after each toggle, so both branches set visibility and the long-press listener explicitly.
     */
    private void refreshDebugInfo() {
        if (CommonFlags.flagOne) {
            versionCodeView.setVisibility(View.VISIBLE);
            versionCodeView.setText(String.valueOf(30601001));
            didView.setVisibility(View.VISIBLE);
            sidView.setVisibility(View.VISIBLE);
            didView.setText("did: " + ActivationLauncher.getHostService().getDeviceId());
            // Shows the channel (labelled both sid and channel), the app id, the k_uid header and
            // the FCM token, all read fresh on each refresh.
            sidView.setText("sid: " + ActivationLauncher.getHostService().getChannel()
                    + "\n\naid: " + ActivationLauncher.getHostService().getAppId()
                    + "\n\nuid: " + HeaderMap.getInstance().getHeader("k_uid")
                    + "\n\nchannel: " + ActivationLauncher.getHostService().getChannel()
                    + "\n\nfcm_token: " + FirebaseInstanceId.getInstance().getToken());
            locationLayout.setVisibility(View.VISIBLE);
            reportLogSwitch.setVisibility(View.VISIBLE);
            reportLogSwitch.setOnCheckedChangeListener(null);
            reportLogSwitch.setChecked(SpUtils.getBoolean("KEY_SHOW_STAT_REPORT", false));
            reportLogSwitch.setOnCheckedChangeListener(this::onReportLogChanged);
            // Long-pressing the version code opens a dialog with an editable address prefilled
            // with a bundled asset page. On confirm that address opens as an in-app page, and
            // returning true consumes the long press.
            versionCodeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final EditText input = new EditText(getActivity());
                    input.setText("file:///android_asset/demo.html");
                    builder.setView(input);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebUrlHelper.openInAppPage(getActivity(), input.getText().toString(), getReferer());
                        }
                    });
                    builder.create().show();
                    return true;
                }
            });
        } else {
            versionCodeView.setVisibility(View.GONE);
            didView.setVisibility(View.GONE);
            sidView.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            reportLogSwitch.setVisibility(View.GONE);
            // Removing the long-press listener keeps the page opener unreachable once the debug
            // flag is off.
            versionCodeView.setOnLongClickListener(null);
        }
    }

    /**
     * Flips the process-wide flag, saves it under SHOW_ITEM_ID, toasts the new state and redraws
     * the debug views to match.
     */
    private void toggleItemIdVisibility() {
        CommonFlags.flagOne = !CommonFlags.flagOne;
        SpUtils.putBoolean("SHOW_ITEM_ID", CommonFlags.flagOne);
        ToastUtils.showLong(getActivity(), CommonFlags.flagOne ? "video item id is visible" : "video item id is invisible");
        refreshDebugInfo();
    }

    /**
     * Reads versionName for the app's own package from the package manager. If the package lookup
     * throws, the empty string is returned instead.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // 获取软件版本名，对应AndroidManifest.xml下android:versionName
            versionName = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
