/*
 * ViewTarget that binds a DownloadProgressView to an object; its deliverProgress override has an
 * empty body, so progress callbacks change nothing.
 */
package com.lanreza.starhalo.ui.widget;

import android.view.View;

import com.lanreza.starhalo.download.target.ViewTarget;

public class DownloadProgressHandler extends ViewTarget {

  public DownloadProgressHandler(DownloadProgressView view, Object object) {
    super(view, object);
  }

  @Override
  public void deliverProgress(final int progress, View view) {
  }
}
