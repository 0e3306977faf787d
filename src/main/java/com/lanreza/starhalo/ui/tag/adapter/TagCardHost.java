/*
 * Supplies card holders with the reporter and referer source used for click analytics.
 */
package com.lanreza.starhalo.ui.tag.adapter;

import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;

interface TagCardHost {

    FeedReporter getReporter();
    StatKeyProvider getStatKeyProvider();

}
