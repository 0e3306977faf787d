/*
 * Base fragment that records how long a page stays visible and tracks whether its view is gone.
 * onSupportVisible stamps the start in seconds; onSupportInvisible then sends an on_time_page
 * event with the elapsed seconds and a referer. The referer joins the previous page's name from
 * the arguments with this page's suffix.
 */
package com.ixnobex.feature.base.publish.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;

import me.yokeyword.fragmentation.SupportFragment;

public class PageTrackFragment extends SupportFragment {
  private boolean destroyed;
  public long startTime;
  private String prePageReferer;
  private String referer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Reset at each creation step, so a fragment whose view is rebuilt from the back stack is no
    // longer treated as destroyed.
    destroyed = false;
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    destroyed = false;
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    destroyed = false;
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    destroyed = true;
    // Background work submitted under getKey() is cancelled along with the view; the key is this
    // instance's toString().
    BackgroundExecutor.cancel(getKey());
    super.onDestroyView();
  }

  /**
   * Async callbacks check this before touching views, as BaseListFragment does.
   */
  public boolean isDestroyed2() {
    return destroyed;
  }

  public String getKey() {
    return this.toString();
  }

  @Override
  public void onSupportVisible() {
    super.onSupportVisible();
    // Stored in whole seconds. onSupportInvisible truncates both ends before subtracting, so 1000.9 s to 1002.1 s
    // reports 2.
    startTime = System.currentTimeMillis() / 1000;
  }

  @Override
  public void onSupportInvisible() {
    super.onSupportInvisible();
    if (isTrackEnabled()) {
      long duration = System.currentTimeMillis() / 1000 - startTime;
      EventLogger.event("on_time_page")
          .put("on_time", String.valueOf(duration))
          .put("referer", getReferer())
          .send();
    }
  }

  protected boolean isTrackEnabled() {
    return true;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }


  public String getPrePageReferer() {
    // Read once from the arguments and cached; an empty string stands for no previous page.
    if (prePageReferer == null) {
      if (getArguments() != null) {
        prePageReferer = getArguments().getString("prePageReferer", "");
      } else {
        prePageReferer = "";
      }
    }
    return prePageReferer;
  }

  /**
   * Adds an underscore only when both parts are non-empty: home with detail gives home_detail,
   * empty with detail gives detail, and home with empty gives home.
   */
  public String getReferer() {
    if (referer == null) {
      referer = getPrePageReferer();
      if (!TextUtils.isEmpty(referer)) {
        referer += TextUtils.isEmpty(getReferrerSuffix()) ? "" : "_";
      }
      referer += getReferrerSuffix();
    }
    return referer;
  }

  /**
   * Put the previous page's referer into the new fragment's arguments before showing it;
   * getPrePageReferer reads it back.
   */
  public static void setPrePageReferer(Bundle arguments, String prePageReferer) {
    arguments.putString("prePageReferer", prePageReferer);
  }

  public String getReferrerSuffix() {
    return "";
  }
}
