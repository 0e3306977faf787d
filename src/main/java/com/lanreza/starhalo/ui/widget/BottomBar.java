package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar of the home page: tabs side by side, one selected. A tap on a tab (or
 * setCurrentItem) first asks the listener whether to intercept it; a tap on the selected tab is
 * a reselection. While the tab at the dark position is selected the bar shows dark icons. The
 * selected position is kept in the view state (by its id), so a rebuilt page marks the tab shown.
 */
public class BottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        /** True keeps the current tab (the tap is handled elsewhere, e.g. a login page). */
        boolean interceptTabSelect(int position);

        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int currentPosition = 0;
    private int darkPos = -1;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(final BottomBarTab tab) {
        final int position = tabs.size();
        tab.setTabPosition(position);
        tab.setOnClickListener(v -> select(position));
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.setSelected(position == currentPosition);
        updateDark();
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** The tab position that turns the bar dark; -1: none. */
    public void setDarkPos(int position) {
        darkPos = position;
        updateDark();
    }

    public void setCurrentItem(int position) {
        select(position);
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public BottomBarTab getItem(int position) {
        if (position < 0 || position >= tabs.size()) {
            return null;
        }
        return tabs.get(position);
    }

    private void select(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        if (position == currentPosition) {
            if (listener != null) {
                listener.onTabReselected(position);
            }
            return;
        }
        if (listener != null && listener.interceptTabSelect(position)) {
            return;
        }
        int pre = currentPosition;
        currentPosition = position;
        tabs.get(pre).setSelected(false);
        tabs.get(position).setSelected(true);
        updateDark();
        if (listener != null) {
            listener.onTabUnselected(pre);
            listener.onTabSelected(position, pre);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("position", currentPosition);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        currentPosition = bundle.getInt("position");
        updateDark();
    }

    private void updateDark() {
        boolean dark = darkPos >= 0 && darkPos == currentPosition;
        for (BottomBarTab tab : tabs) {
            tab.setDark(dark);
            tab.setSelected(tab.getTabPosition() == currentPosition);
        }
    }
}
