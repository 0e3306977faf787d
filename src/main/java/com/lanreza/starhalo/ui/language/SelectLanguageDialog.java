/*
 * Shows a three-column grid of languages in a dialog and applies the one the user picks. Tapping
 * an available language stores its locale, shows the host's loading indicator and starts a remote
 * config fetch. The RemoteConfigListener then hides loading, resets the config and shows a toast
 * on failure, and in every case runs finishSelection, which refreshes NetManager, hands a
 * LanguageChangedEvent to EventBus, sends a token through MyFirebaseInstanceIDService and logs the
 * choice. A separate switch sets or clears a stored English client language and country. The
 * listener is added in onCreateView and removed in onDestroyView, so it is registered only while
 * the view exists.
 */
package com.lanreza.starhalo.ui.language;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnobex.feature.comment.view.SpaceItemDecoration;
import com.ixnobex.feature.remoteconfig.core.RemoteConfigListener;
import com.ixnobex.feature.remoteconfig.core.RemoteConfigManager;
import com.ixnobex.library.base.utils.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.events.LanguageChangedEvent;
import com.lanreza.starhalo.net.NetManager;
import com.lanreza.starhalo.service.MyFirebaseInstanceIDService;
import com.lanreza.starhalo.stats.EventBuilder;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.widget.ItemClickListener;
import com.lanreza.starhalo.utils.DisplayUtils;
import com.lanreza.starhalo.utils.LanguageIconUtils;
import com.lanreza.starhalo.utils.PrefsUtils;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SelectLanguageDialog extends DialogFragment implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    RecyclerView recyclerView;
    LanguageAdapter adapter;
    List<LanguageSelectActivity.LanguageItem> languages;
    private ImageView closeButton;
    private Switch englishToggle;
    /**
     * Stays -1 until an available language is tapped; finishSelection logs a click only when it is
     * set.
     */
    private int selectedIndex = -1;
    /**
     * Kept in a field so the same instance is passed to addListener and to removeListener.
     */
    private RemoteConfigListener remoteConfigListener = loaded -> SelectLanguageDialog.this
        .onRemoteConfigLoaded(loaded);

    private void onRemoteConfigLoaded(boolean loaded) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
        // On failure the config is reset and a toast shown, but the selection still finishes with
        // the locale that was already stored.
        if (!loaded) {
            RemoteConfigManager.INSTANCE.reset();
            ToastUtils.show(R.string.load_failed);
        }
        finishSelection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        c().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_language_select, container);
        initViews(view);

        RemoteConfigManager.INSTANCE.addListener(remoteConfigListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        RemoteConfigManager.INSTANCE.removeListener(remoteConfigListener);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // full screen width, height wraps the content
        if (c() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The window width is the display width in pixels, and the height wraps the content.
            c().getWindow().setLayout(dm.widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // The span count 3 must match the 3 passed to SpaceItemDecoration, or the spacing will not
        // line up with the columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spacing = DisplayUtils.dp2px(getActivity(), 6.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(3, spacing, false));
        languages = LanguageIconUtils.getLanguageItems();
        adapter = new LanguageAdapter(getActivity(), languages, true);
        adapter.setItemSpacing(spacing);
        adapter.setCurrentLocale(LanguageIconUtils.getCurrentLocale());
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View itemView,
                RecyclerView.ViewHolder viewHolder) {

                LanguageSelectActivity.LanguageItem item = languages.get(position);
                // Items marked comingSoon ignore taps, so nothing is stored or fetched for them.
                if (!item.comingSoon) {
                    selectedIndex = position;
                    // The locale is stored before the fetch; finishSelection runs only when the
                    // listener reports that the fetch has ended.
                    LanguageIconUtils.setLanguage(languages.get(position).locale);
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showLoading();
                    }
                    RemoteConfigManager.INSTANCE.fetch();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Logs a language_show event each time the views are built.
        EventBuilder create = EventBuilder.create("language_show");
        create.put("referer", "home").send();
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        englishToggle = view.findViewById(R.id.english_toggle);
        // The switch starts on when a client language is stored and off when it is empty or unset.
        if (TextUtils.isEmpty(PrefsUtils.getString("language_client"))) {
            englishToggle.setChecked(false);
        } else {
            englishToggle.setChecked(true);
        }
        // The listener is attached after the initial setChecked calls, so setting the starting
        // state does not run onCheckedChanged.
        englishToggle.setOnCheckedChangeListener(this);
    }

    private void finishSelection() {
        if (isVisible()) {
            b();
        }
        NetManager.get().refresh();
        EventBus.a().c(new LanguageChangedEvent());

        MyFirebaseInstanceIDService
            .sendToken(FirebaseInstanceId.a().d());
        // Logs the language code of the tapped item; a fetch that no tap started logs nothing.
        if (selectedIndex != -1) {
            EventBuilder.create("language_click")
                .put("item_name", languages.get(selectedIndex).locale.getLanguage())
                .put("referer", "home").send();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            b();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // country holds the stored language_client value. Each branch returns early when the
        // stored state already matches the switch, so no duplicate event or log is sent.
        String country = PrefsUtils.getString("language_client");
        if (isChecked) {
            if (!TextUtils.isEmpty(country)) {
                return;
            }
            // Stores English with country US, and only when no client language was set before.
            PrefsUtils.putString("language_client", Locale.ENGLISH.getLanguage());
            PrefsUtils.putString("country_client", "US");
            EventBus.a().c(new LanguageChangedEvent());
            EventBuilder.create("langguage_change").put("item_type", "english").put("referer", "home").send();
        } else {
            if (TextUtils.isEmpty(country)) {
                return;
            }
            // Clears both keys to empty strings, which the isEmpty checks above treat as unset.
            PrefsUtils.putString("language_client", "");
            PrefsUtils.putString("country_client", "");
            EventBus.a().c(new LanguageChangedEvent());
            EventBuilder.create("langguage_change").put("item_type", "default").put("referer", "home").send();
        }
    }
}
