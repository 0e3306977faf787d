package com.ixnobex.feature.base.host;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Opens a library's fragment as a page of the app; the app registers the implementation. The
 * referer is handed to the opened page.
 */
public interface FragmentNavigator {

    void open(Context context, Fragment target, String referer, Options2 options);

    void open(Context context, Fragment target, String referer);

    void open(Fragment from, Fragment target, String referer, Options2 options);

    void open(FragmentActivity from, Fragment target, String referer, Options2 options);

    /** How the page opens. Navigation is animated unless animated is set false. */
    class Options2 {
        public String tag;
        public boolean addToBackStack;
        public boolean replace;
        public int enterAnim;
        public int exitAnim;
        public boolean allowStateLoss;
        public boolean animated = true;
    }
}
