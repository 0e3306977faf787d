/*
 * Share page contract: a FragmentProvider whose Creator builds it from a referer and an optional
 * starting tab.
 */
package com.ixnobex.feature.contactshare.contract;

import com.ixnobex.feature.base.publish.ui.FragmentProvider;

public interface ShareContract extends FragmentProvider {

    interface Creator {

        ShareContract create(String preReferer);

        ShareContract create(String preReferer, int currentTab);
    }
}
