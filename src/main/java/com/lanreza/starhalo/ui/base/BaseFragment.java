/*
 * Base fragment whose back press always finishes the hosting activity and reports the press as
 * handled.
 */
package com.lanreza.starhalo.ui.base;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;

public abstract class BaseFragment extends PageTrackFragment {

    private long lastActionTime = 0;

    @Override
    public boolean onBackPressedSupport() {
        getActivity().finish();
        return true;
    }
}
