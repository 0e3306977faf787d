/*
 * Opens a fragment inside FragmentContainerActivity, forwarding the flags held in an Options2.
 * Every open overload first runs prepareArguments, which copies the referer into the target
 * fragment's arguments and replaces null options with defaults. The Context overload then
 * plain-starts the container activity. The Fragment and FragmentActivity overloads start it for
 * result instead and also pass enterAnim.
 */
package com.lanreza.starhalo.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixnobex.feature.base.host.FragmentNavigator;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;

public class FragmentHostNavigator implements FragmentNavigator {
    @Override
    public void open(Context context, Fragment target, String referer, Options2 options) {
        options = prepareArguments(target, referer, options);
        // A null context falls back to the application instance from
        // StarHaloApplication.getInstance(), so the activity is still started.
        if (context == null) {
            context = StarHaloApplication.getInstance();
        }

        // This path passes no enterAnim, unlike the two startForResult overloads.
        FragmentContainerActivity.start(context, target, options.tag,
                options.addToBackStack, options.replace, options.exitAnim,
                options.allowStateLoss, options.animated
        );
    }

    private Options2 prepareArguments(Fragment target, String referer, Options2 options) {
        // A null referer leaves the fragment's arguments untouched. Otherwise a Bundle is created
        // if needed, and an existing non-empty prePageReferer is kept rather than overwritten.
        if (referer != null) {
            Bundle args = target.getArguments();
            if (args == null) args = new Bundle();

            if (TextUtils.isEmpty(args.getString("prePageReferer"))) {
                PageTrackFragment.setPrePageReferer(args, referer);
            }

            target.setArguments(args);
        }

        if (options == null) options = new Options2();
        // An empty tag is turned into null, so "" and null reach the container activity the same
        // way.
        if (TextUtils.isEmpty(options.tag)) options.tag = null;
        return options;
    }

    @Override
    public void open(Context context, Fragment target, String referer) {
        // Passing null options makes prepareArguments build a default Options2.
        open(context, target, referer, null);
    }

    @Override
    public void open(Fragment from, Fragment target, String referer, Options2 options) {
        options = prepareArguments(target, referer, options);
        FragmentContainerActivity.startForResult(from, options.enterAnim, target, options.tag,
                options.addToBackStack, options.replace, options.exitAnim,
                options.allowStateLoss, options.animated
        );
    }

    @Override
    public void open(FragmentActivity from, Fragment target, String referer, Options2 options) {
        options = prepareArguments(target, referer, options);
        FragmentContainerActivity.startForResult(from, options.enterAnim, target, options.tag,
                options.addToBackStack, options.replace, options.exitAnim,
                options.allowStateLoss, options.animated
        );
    }
}
