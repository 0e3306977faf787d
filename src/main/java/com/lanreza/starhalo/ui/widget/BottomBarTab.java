/*
 * Builds a bottom-bar tab in code: a vertical column with a 24dp icon over an 11sp title, and a
 * rounded red badge laid over the top of the tab. BottomBar assigns the position, and on each
 * change it calls setDark and then setSelected, in that order. The badge text also stores the
 * unread count, which getUnreadCount parses back.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanreza.starhalo.utils.ScreenUtil;

/**
 * One tab of BottomBar: an icon over a title, and a red unread badge. The icon is a selector
 * drawable (selected state); on a dark bar the dark icon is shown instead.
 */
public class BottomBarTab extends FrameLayout {
    /**
     * Normal icon resource; it is restored whenever the tab leaves the dark state.
     */
    private final int iconRes;
    private final int darkIconRes;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView unreadView;
    /**
     * Stays -1 until BottomBar.addItem assigns the tab's index in the bar.
     */
    private int tabPosition = -1;
    /**
     * Read by setSelected, so a change only affects the icon at the next setSelected call.
     */
    private boolean dark;

    public BottomBarTab(Context context, int iconRes, int darkIconRes, String title) {
        super(context);
        this.iconRes = iconRes;
        this.darkIconRes = darkIconRes;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        int iconSize = ScreenUtil.dpToPx(context, 24);
        iconView = new ImageView(context);
        iconView.setImageResource(iconRes);
        column.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setGravity(Gravity.CENTER);
        column.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The column fills the whole tab, so icon and title sit centred in the tab's width share.
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        unreadView = new TextView(context);
        unreadView.setTextColor(Color.WHITE);
        unreadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        unreadView.setGravity(Gravity.CENTER);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.parseColor("#F0533C"));
        badge.setCornerRadius(ScreenUtil.dpToPx(context, 8));
        unreadView.setBackground(badge);
        unreadView.setVisibility(View.GONE);
        // The badge is 16dp high with an 8dp corner radius, so its ends are fully round.
        // CENTER_HORIZONTAL plus a 14dp left margin places it 14dp right of the tab's centre, next
        // to the icon.
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(context, 16), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        badgeParams.leftMargin = ScreenUtil.dpToPx(context, 14);
        addView(unreadView, badgeParams);
    }

    void setTabPosition(int position) {
        tabPosition = position;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    void setDark(boolean dark) {
        this.dark = dark;
        // Swaps only the drawable. The icon's selected state stays as it was until setSelected
        // runs, which BottomBar.updateDark does right after this call.
        iconView.setImageResource(dark ? darkIconRes : iconRes);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // On a dark bar the icon is never marked selected, so the dark drawable is always shown in
        // its plain state. The title still follows the selection.
        iconView.setSelected(selected && !dark);
        titleView.setSelected(selected);
    }

    /** 0 or less hides the badge; more than 99 shows "99+". */
    public void setUnreadCount(int count) {
        if (count <= 0) {
            // Empty text is what getUnreadCount treats as zero.
            unreadView.setText("");
            unreadView.setVisibility(View.GONE);
        } else {
            unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
            unreadView.setVisibility(View.VISIBLE);
        }
    }

    public int getUnreadCount() {
        CharSequence text = unreadView.getText();
        if (text.length() == 0) {
            return 0;
        }
        // The capped label reads back as 100. For example, setUnreadCount(250) shows "99+" and
        // getUnreadCount then returns 100.
        return "99+".contentEquals(text) ? 100 : Integer.parseInt(text.toString());
    }
}
