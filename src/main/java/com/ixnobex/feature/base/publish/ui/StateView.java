/*
 * Lazily inflated view for list states such as errors: subclasses name a layout, a clickable view
 * and a text view, and every accessor inflates the layout on first use.
 */
package com.ixnobex.feature.base.publish.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public abstract class StateView {
  private Context context;
  private View view;

  public StateView(Context context) {
    this.context = context;
  }

  protected abstract int getLayoutId();

  protected abstract int getClickViewId();

  protected abstract int getTextViewId();

  public View getView() {
    ensureInflated();
    return view;
  }

  public void bindClickListener(View.OnClickListener listener) {
    ensureInflated();
    View cv = view.findViewById(getClickViewId());
    // A layout without the click view is skipped silently.
    if (cv != null) {
      cv.setOnClickListener(listener);
    }
  }

  public void setText(String text) {
    ensureInflated();
    TextView textView = view.findViewById(getTextViewId());
    if (textView != null) {
      textView.setText(text);
    }
  }

  private void ensureInflated() {
    if (view == null) {
      if (getLayoutId() == 0) {
        // Layout id 0 is rejected; the layout is inflated without a parent, so its root's layout
        // params are not applied.
        throw new IllegalArgumentException("Context be null or LayoutId == 0 !");
      }
      view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
      // Runs once, right after the first inflation, so subclasses can set up the view.
      onViewInflated(view);
    }
  }

  protected void onViewInflated(View view) {
  }
}
