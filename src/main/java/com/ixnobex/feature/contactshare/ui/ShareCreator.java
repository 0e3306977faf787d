/*
 * Builds the tabbed share page with its referer and starting tab in the arguments.
 */
package com.ixnobex.feature.contactshare.ui;

import android.os.Bundle;

import com.ixnobex.feature.contactshare.contract.ShareContract;

public class ShareCreator implements ShareContract.Creator {

    @Override
    public ShareContract create(String preReferer) {
        // Without a tab, the page opens on tab 0, Invite.
        return create(preReferer, 0);
    }

    @Override
    public ShareContract create(String preReferer, int currentTab) {
        Bundle bundle = new Bundle();
        bundle.putString("prePageReferer", preReferer);
        // ShareTabFragment.onViewCreated reads "TAB_INDEX" and moves the pager to it.
        bundle.putInt("TAB_INDEX", currentTab);
        ShareTabFragment shareTabFragment = new ShareTabFragment();
        shareTabFragment.setArguments(bundle);
        return shareTabFragment;
    }
}
