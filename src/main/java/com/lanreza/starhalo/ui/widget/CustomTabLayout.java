/*
 * A TabLayout that gives each added tab a custom view, either from a caller-supplied provider or a
 * built-in single-line auto-sizing TextView. It switches that view's text between a bold selected
 * color and a normal unselected color as tabs change. addTab is the entry point: after the
 * superclass adds a tab, a tab without a custom view gets one, and a ViewPager recorded by
 * setupWithViewPager decides its initial highlight. init also sets the indicator drawable and
 * height and uses reflection to clear the indicator paint field.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanreza.starhalo.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CustomTabLayout extends TabLayout {

    /**
     * Views are requested by tab position; selection styling only works if the returned view
     * contains a TextView with id android.R.id.text1.
     */
    public interface CustomViewProvider {
        View getCustomView(int id);
    }

    private int tabPadding;
    private int selectTextColor;
    private int unSelectTextColor;
    private float textSize;

    private ViewPager viewPager;

    private CustomViewProvider customViewProvider;


    public CustomTabLayout(Context context) {
        super(context);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 5 dp converted to pixels; for example, a density of 3.0 gives 15 px of horizontal
        // padding on each side of a default tab.
        tabPadding = (int) (5 * metrics.density);

        selectTextColor = getResources().getColor(R.color.text_color_gray_1);
        unSelectTextColor = getResources().getColor(R.color.text_color_gray_3);
        // Applied as dp in addCustomView.
        textSize = 14.5f;

        setTabIndicatorFullWidth(false);
        addOnTabSelectedListener(onTabSelectedListener);

        setSelectedTabIndicator(R.drawable.tab_indicator);
        setSelectedTabIndicatorHeight((int) (3 * metrics.density));

        // Drops the final modifier of the indicator paint and sets it to null
        try {
            Field indicatorField = getClass().getSuperclass().getDeclaredField("slidingTabIndicator");
            indicatorField.setAccessible(true);
            Object indicator = indicatorField.get(this);
            Field paintField = indicator.getClass().getDeclaredField("selectedIndicatorPaint");
            Field accessFlagsField = Field.class.getDeclaredField("accessFlags");
            accessFlagsField.setAccessible(true);
            // Clears the FINAL bit from the field's modifiers and writes them back through
            // accessFlags so the following set() is permitted; any exception is caught and
            // printed, and the indicator keeps the settings made above.
            int modifiers = paintField.getModifiers() & ~Modifier.FINAL;
            accessFlagsField.setInt(paintField, modifiers);

            paintField.setAccessible(true);
            paintField.set(indicator, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * init registers it; reselecting a tab changes nothing.
     */
    private TabLayout.BaseOnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            setItemSelect(view, true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            setItemSelect(view, false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Without a provider, a default text view is built with id text1 so that setItemSelect can
     * find it.
     */
    private void addCustomView(TabLayout.Tab tab) {
        View view;
        if (customViewProvider != null) {
            view = customViewProvider.getCustomView(tab.getPosition());
        } else {
            AppCompatTextView textView = new AppCompatTextView(getContext());
            view = textView;
            textView.setText(tab.getText());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            textView.setPadding(tabPadding, 0, tabPadding, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setId(android.R.id.text1);
            // A single line with uniform auto-sizing makes long titles shrink to the tab width
            // instead of wrapping.
            textView.setLines(1);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
        // A selection made inside super.addTab ran before this view existed and found no custom
        // view, so the initial color is set here from whether this position is the pager's current
        // page.
        if (viewPager != null) {
            setItemSelect(view, viewPager.getCurrentItem() == tab.getPosition());
        }
        tab.setCustomView(view);
    }


    /**
     * Null views, and views without a text1 TextView, are skipped without error.
     */
    private void setItemSelect(View view, boolean select) {
        if (view == null) return;
        TextView textView = view.findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setTextColor(select ? selectTextColor : unSelectTextColor);
            textView.setTypeface(Typeface.DEFAULT, select ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    public void addTab(TabLayout.Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // Tabs that already carry a custom view keep it unchanged.
        if (tab.getCustomView() == null) {
            addCustomView(tab);
        }
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager, boolean autoRefresh) {
        // Stored before the superclass call, because setupWithViewPager fills the tabs from the
        // adapter through addTab, which reads this field to choose the initial highlight.
        this.viewPager = viewPager;
        super.setupWithViewPager(viewPager, autoRefresh);
    }

    public void setCustomViewProvider(CustomViewProvider customViewProvider) {
        this.customViewProvider = customViewProvider;
    }
}
