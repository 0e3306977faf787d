/*
 * Shows a bottom-anchored dialog that lists the app's languages in a three-column grid, with the
 * current locale marked, and passes the tapped language to a listener. newInstance puts the
 * current locale in the arguments and sets the listener. onViewCreated then reads that locale
 * before building the grid, because the adapter needs it to mark the selection. Showing the grid
 * and each tap are both reported to analytics with the same referer.
 */
package com.lanreza.starhalo.ui.upload;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.base.publish.ui.BaseSupportFragment;
import com.ixnobex.feature.comment.view.ItemSpacingDecoration;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.ui.language.LanguageAdapter;
import com.lanreza.starhalo.ui.language.LanguageSelectActivity;
import com.lanreza.starhalo.utils.LanguageUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.List;
import java.util.Locale;

public class LanguageChooseDialog extends BaseSupportFragment {


    RecyclerView recyclerView;
    LanguageAdapter adapter;
    List<LanguageSelectActivity.LanguageItem> languages;
    Locale locale;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called here in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.language_choose_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLocale();
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog. When it is, the window
        // fills the screen width, is as tall as its content, has a white background and is pinned
        // to the bottom.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
        }
    }

    /**
     * The listener is kept only in this field, not in the arguments. An instance that the system
     * rebuilds from its arguments therefore has no listener until setListener is called again.
     */
    LanguageChooseListener listener;
    public static LanguageChooseDialog newInstance(Locale curLocale, LanguageChooseListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("curLocale", curLocale);
        LanguageChooseDialog fragment = new LanguageChooseDialog();
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(LanguageChooseListener listener) {
        this.listener = listener;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(com.ixnobex.login.R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Converts 9 dp to pixels for the screen density. The same value goes to both the
        // decoration and the adapter, and the decoration's column count of 3 matches the layout
        // manager's span count.
        int spacing = ScreenUtil.dpToPx(getActivity(), 9);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(3, spacing, false));
        languages = LanguageUtils.getLanguageList();
        adapter = new LanguageAdapter(getActivity(), languages, true);
        adapter.setSpacing(spacing);
        adapter.setSelectedLocale(locale);
        adapter.setOnItemClickListener(this::onLanguageClicked);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.ivClose).setOnClickListener(this::onCloseClicked);
        StatisticsReporter.getHost("language_show")
                .param("referer", getReferer())
                .report();
    }

    private void onLanguageClicked(int position, View view, RecyclerView.ViewHolder viewHolder) {
        // Without a listener the dialog stays open and the tap is only reported.
        if (listener != null) {
            listener.onChoose(languages.get(position));
            dismiss();
        }
        StatisticsReporter.getHost("language_click")
                .param("item_name", languages.get(position).locale.getLanguage())
                .param("referer", getReferer())
                .report();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void initLocale() {
        Bundle args = getArguments();
        locale = (Locale) args.getSerializable("curLocale");
        // If the "curLocale" argument is missing, the locale saved by LanguageUtils is used
        // instead.
        if (locale == null) {
            locale = LanguageUtils.getSavedLocale();
        }
    }

    private String getReferer() {
        return "upload_choose_lang";
    }

    public interface LanguageChooseListener {
        void onChoose(LanguageSelectActivity.LanguageItem languageItem);
    }

}
