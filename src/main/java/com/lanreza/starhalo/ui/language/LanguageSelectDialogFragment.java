/*
 * Offers the same language grid as a full-width dialog over a running screen, with a checkbox on
 * the selected card and a close button. Picking an unlocked language saves its locale, remembers
 * its index, shows the host's loading dialog when the host is a BaseActivity and starts a
 * RemoteConfig fetch. The listener registered in onCreateView handles the result: it hides that
 * dialog, and on failure it resets the config and shows a toast. It then calls
 * notifyLanguageChanged, which dismisses the dialog, updates the video sections, posts
 * RefreshLanguageEvent, sends the Firebase token and reports the chosen language. The English
 * switch behaves as in LanguageSelectActivity, with "home" as the referer.
 */
package com.lanreza.starhalo.ui.language;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnobex.feature.comment.view.ItemSpacingDecoration;
import com.ixnobex.feature.remoteconfig.api.FetchListener;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.event.RefreshLanguageEvent;
import com.lanreza.starhalo.account.VideoSectionManager;
import com.lanreza.starhalo.service.MyFirebaseMessagingService;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.widget.OnItemClickListener;
import com.lanreza.starhalo.utils.LanguageUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LanguageSelectDialogFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public LanguageSelectDialogFragment() {
    }

    private FetchListener configListener = isSuccess -> onConfigLoaded(isSuccess);

    private void onConfigLoaded(boolean isSuccess) {
        FragmentActivity activity = getActivity();
        // The loading dialog is only reachable through BaseActivity; other hosts, or a detached
        // fragment, skip this step.
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity)activity).hideLoadingDialog();
        }
        // A failed fetch still runs notifyLanguageChanged, so the saved locale takes effect with
        // the reset config.
        if (!isSuccess) {
            RemoteConfig.INSTANCE.resetConfig();
            ToastUtils.showLongAsync(R.string.load_failed);
        }
        notifyLanguageChanged();

    }

    RecyclerView languageList;
    LanguageAdapter adapter;
    List<LanguageSelectActivity.LanguageItem> languages;
    private ImageView closeButton;
    private Switch englishToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title feature must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_language_select, container);
        initViews(view);

        // Paired with the removal in onDestroyView, so the listener lives only as long as the view
        // it updates.
        RemoteConfig.INSTANCE.addFetchListener(configListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        RemoteConfig.INSTANCE.removeFetchListener(configListener);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // DialogFragment shows its dialog in super.onStart, so the width is applied afterwards;
        // this stretches the window to the full screen width, and WRAP_CONTENT lets the grid
        // decide the height.
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getDialog().getWindow().setLayout(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initViews(View view) {
        languageList = view.findViewById(com.ixnobex.login.R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        languageList.setLayoutManager(layoutManager);

        int space = ScreenUtil.dpToPx(getActivity(), 6);
        languageList.addItemDecoration(new ItemSpacingDecoration(3, space, false));

        languages = LanguageUtils.getLanguageList();
        // true turns on the checkbox for the selected card, which LanguageSelectActivity leaves
        // off.
        adapter = new LanguageAdapter(getActivity(), languages, true);
        adapter.setSpacing(space);

        adapter.setSelectedLocale(LanguageUtils.getSavedLocale());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                if (languages.get(position).locked) {
                    return;
                }
                LanguageUtils.saveLocale(languages.get(position).locale);
                // Kept for the report in notifyLanguageChanged, which is sent only after the fetch
                // finishes.
                selectedIndex = position;
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof BaseActivity) {
                    ((BaseActivity)activity).showLoadingDialog();
                }
                RemoteConfig.INSTANCE.fetch();
            }
        });
        languageList.setAdapter(adapter);

        StatisticsReporter.getHost("language_show").put("referer", "home").report();
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        englishToggle = view.findViewById(R.id.english_toggle);
        String clientLanguage = SpUtils.getString("language_client");
        if (TextUtils.isEmpty(clientLanguage)) {
            englishToggle.setChecked(false);
        } else {
            englishToggle.setChecked(true);
        }
        englishToggle.setOnCheckedChangeListener(this);
    }

    /**
     * -1 means no language was picked in this dialog, so no click is reported.
     */
    private int selectedIndex = -1;
    private void notifyLanguageChanged() {
        // Dismisses only while the dialog is shown, for example not after the close button has
        // already dismissed it.
        if (isVisible()) {
            this.dismiss();
        }
        VideoSectionManager.getInstance().updateSection();
        EventBus.getDefault().post(new RefreshLanguageEvent());
        MyFirebaseMessagingService.updateTokenOnServer(FirebaseInstanceId.getInstance().getToken());
        if (selectedIndex != -1) {
            // Reported after the fetch completes, not on tap as in LanguageSelectActivity.
            StatisticsReporter.getHost("language_click").put("item_name", languages.get(selectedIndex).locale.getLanguage())
                    .put("referer", "home").report();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        if (v.getId() == R.id.close) {
            this.dismiss();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String clientLan = SpUtils.getString("language_client");

        if (isChecked) {
            // No write and no event when the stored override already matches the switch state.
            if (!TextUtils.isEmpty(clientLan)) {
                return;
            }
            SpUtils.putString("language_client", java.util.Locale.ENGLISH.getLanguage());
            SpUtils.putString("country_client", "US");

            //Header
            HeaderMap.getInstance().setHeader("k_clan", java.util.Locale.ENGLISH.getLanguage());

            EventBus.getDefault().post(new RefreshLanguageEvent());
            StatisticsReporter.getHost("langguage_change").put("item_type", "english")
                    .put("referer", "home").report();
        } else {
            if (TextUtils.isEmpty(clientLan)) {
                return;
            }

            SpUtils.putString("language_client", "");
            SpUtils.putString("country_client", "");

            //Header
            HeaderMap.getInstance().setHeader("k_clan", "");
            EventBus.getDefault().post(new RefreshLanguageEvent());
            StatisticsReporter.getHost("langguage_change").put("item_type", "default")
                    .put("referer", "home").report();
        }
    }
}
