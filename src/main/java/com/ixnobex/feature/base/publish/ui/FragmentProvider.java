/*
 * Contract for any object that can hand out a Fragment when asked.
 */
package com.ixnobex.feature.base.publish.ui;

import androidx.fragment.app.Fragment;

public interface FragmentProvider {
  Fragment getFragment();
}
