/*
 * Lets the user choose between following the system language and forcing English, and keeps the
 * choice in the language_client and country_client preferences. initViews works out the current
 * mode from whether language_client is empty and marks the matching row as selected. onClick uses
 * that selected state to tell a repeat tap from a real change. A change writes both preferences,
 * calls z_(), posts a LanguageChangedEvent on the default EventBus, updates both check marks and
 * tracks the choice.
 */
package com.lanreza.starhalo.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.events.LanguageChangedEvent;
import com.lanreza.starhalo.stats.EventBuilder;
import com.lanreza.starhalo.utils.PrefsUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ChangeLanguageModeDialog extends DialogFragment implements View.OnClickListener {
    private LinearLayout defaultMode;
    private ImageView defaultModeSelect;
    private LinearLayout englishMode;
    private ImageView englishModeSelect;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_select_language_mode, container);
        initViews(view);
        return view;
    }

    @Override public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Stretches the window to the full screen width while keeping its current height.
            getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
        }
    }

    private void initViews(View view) {
        defaultModeSelect = (ImageView) view.findViewById(R.id.default_mode_select);
        defaultMode = (LinearLayout) view.findViewById(R.id.default_mode);
        defaultMode.setOnClickListener(this);

        englishModeSelect = (ImageView) view.findViewById(R.id.english_mode_select);
        englishMode = (LinearLayout) view.findViewById(R.id.english_mode);
        englishMode.setOnClickListener(this);

        // A null or empty language_client means default mode; any non-empty value, not only
        // English, marks the English row as selected.
        if (TextUtils.isEmpty(PrefsUtils.getString("language_client"))) {
            defaultModeSelect.setSelected(true);
            englishModeSelect.setSelected(false);
        } else {
            defaultModeSelect.setSelected(false);
            englishModeSelect.setSelected(true);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_mode:
                //当前为default模式
                if (defaultModeSelect.isSelected()) {
                    // Reached only when default mode is already active, so nothing is stored,
                    // posted or tracked.
                    b();
                } else {
                    //语言默认改为系统语言,removePrefs
                    PrefsUtils.putString("language_client", "");
                    // After this line both keys are empty strings, which initViews reads as
                    // default mode the next time the dialog opens.
                    PrefsUtils.putString("country_client", "");
                    // Any Exception from z_() is swallowed, so the event post, the selection
                    // update and the tracking below still run.
                    try {
                        z_();
                    } catch (Exception e) {
                    }
                    // Posted only after both preferences have been written.
                    EventBus.getDefault().post(new LanguageChangedEvent());
                    // The flags are updated by hand so that the next tap on either row is judged
                    // against the new mode.
                    defaultModeSelect.setSelected(true);
                    englishModeSelect.setSelected(false);
                    EventBuilder.event("langguage_change").param("item_type", "default").param("bot_tab", "me").track();
                }
                break;
            case R.id.english_mode:
                //当前为英语模式
                if (englishModeSelect.isSelected()) {
                    // Reached only when English is already active, so the stored values stay as
                    // they are.
                    b();
                } else {
                    // Locale.ENGLISH.getLanguage() yields "en", so the stored pair becomes en and
                    // US.
                    PrefsUtils.putString("language_client", Locale.ENGLISH.getLanguage());
                    PrefsUtils.putString("country_client", "US");
                    try {
                        z_();
                    } catch (Exception e) {
                    }
                    EventBus.getDefault().post(new LanguageChangedEvent());
                    defaultModeSelect.setSelected(false);
                    englishModeSelect.setSelected(true);
                    EventBuilder.event("langguage_change").param("item_type", "english").param("bot_tab", "me").track();
                }
                break;
        }
    }
}
