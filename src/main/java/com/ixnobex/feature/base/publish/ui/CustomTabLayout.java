/*
 * TabLayout variant that gives each added tab a custom view and restyles its text on selection.
 * addTab installs either a view from the provider or a plain centred TextView, and both are found
 * later through android.R.id.text1. The selection listener then switches that text between the
 * selected and unselected colours and weights. For new tabs to start in the right state,
 * setupWithViewPager must be used, since the initial selection is read from the pager;
 * setCustomViewProvider must be called before tabs are added.
 */
package com.ixnobex.feature.base.publish.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.component.featurebase.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CustomTabLayout extends TabLayout {

  private int tabPadding;
  private int selectTextColor, unSelectTextColor;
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

  public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // 5 dp in pixels; at density 3 this gives 15 px of side padding per tab.
    tabPadding = (int) (5 * dm.density);
    selectTextColor = getResources().getColor(R.color.text_color_gray_1);
    unSelectTextColor = getResources().getColor(R.color.text_color_gray_3);
    // Passed to TextView.setTextSize, which reads it as sp.
    textSize = 14.5f;
    setTabIndicatorFullWidth(false);
    addOnTabSelectedListener(onTabSelectedListener);
    setSelectedTabIndicator(R.drawable.tab_indicator);
    // 3 dp indicator height, e.g. 9 px at density 3.
    setSelectedTabIndicatorHeight((int) (3 * dm.density));

    try {
      // Every reflective step is inside the try; if a field is missing or access fails, the
      // exception is printed and the layout keeps its usual indicator paint.
      Field indicatorField = getClass().getSuperclass().getDeclaredField("slidingTabIndicator");
      indicatorField.setAccessible(true);
      Object indicatorContainer = indicatorField.get(this);
      Field selectedIndicatorPaintField = indicatorContainer.getClass().getDeclaredField("selectedIndicatorPaint");
      // drop the final flag so the paint field can be overwritten
      Field modifiersField = Field.class.getDeclaredField("accessFlags");
      modifiersField.setAccessible(true);
      modifiersField.setInt(selectedIndicatorPaintField, selectedIndicatorPaintField.getModifiers() & ~Modifier.FINAL);
      selectedIndicatorPaintField.setAccessible(true);
      selectedIndicatorPaintField.set(indicatorContainer, null);  //把整个indicator画笔置空
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Lets callers supply their own view for each position; to get the selection styling, it must
   * contain a TextView with id android.R.id.text1.
   */
  public interface CustomViewProvider {
    public View createTabView(int position);
  }

  /**
   * Restyles the view each tab carries through setItemSelect: method a passes true, b passes
   * false, and c does nothing.
   */
  private TabLayout.BaseOnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
    @Override
    public void a(Tab tab) {
      View v = tab.b();
      setItemSelect(v, true);
    }

    @Override
    public void b(Tab tab) {
      View v = tab.b();
      setItemSelect(v, false);
    }

    @Override
    public void c(Tab tab) {
    }
  };

  /**
   * The default TextView gets the id android.R.id.text1, so setItemSelect finds it the same way as
   * in provider-made views.
   */
  private void addCustomView(Tab tab) {
    View rootView;
    if (customViewProvider != null) {
      rootView = customViewProvider.createTabView(tab.d());
    } else {
      TextView tabText = new TextView(getContext());
      rootView = tabText;
      tabText.setText(tab.e());
      tabText.setTextSize(textSize);
      tabText.setPadding(tabPadding, 0, tabPadding, 0);
      tabText.setGravity(Gravity.CENTER);
      tabText.setId(android.R.id.text1);
    }

    // Without a pager, the view keeps TextView defaults until the listener styles it on the next
    // selection change.
    if (viewPager != null) {
      setItemSelect(rootView, viewPager.getCurrentItem() == tab.d());
    }
    tab.setCustomView(rootView);
  }

  private void setItemSelect(View rootView, boolean select) {
    // Null views and views without a text1 child are left unchanged.
    if (rootView == null) {
      return;
    }
    TextView tabText = rootView.findViewById(android.R.id.text1);
    if (tabText != null) {
      tabText.setTextColor(select ? selectTextColor : unSelectTextColor);
      tabText.setTypeface(Typeface.DEFAULT, select ? Typeface.BOLD : Typeface.NORMAL);
    }
  }

  @Override
  public void addTab(Tab tab, int position, boolean setSelected) {
    super.addTab(tab, position, setSelected);
    // A view is only added when tab.b() returns null, so a tab that already carries one keeps it.
    if (tab.b() == null) {
      addCustomView(tab);
    }
  }

  @Override
  public void setupWithViewPager(ViewPager vp, boolean autoRefresh) {
    // Stored before super runs, because super fills the tabs from the pager's adapter and
    // addCustomView reads viewPager for each one.
    viewPager = vp;
    super.setupWithViewPager(vp, autoRefresh);
  }

  public void setCustomViewProvider(CustomViewProvider customViewProvider) {
    this.customViewProvider = customViewProvider;
  }
}
