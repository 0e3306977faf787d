/*
 * Base fragment that tracks whether its view is alive, cancels DataLoader work keyed by this page
 * when the view goes away, and times the span from y_() to e() in whole seconds, sending it as an
 * on_time_page analytics event. The referer sent with that event is built lazily. It joins the
 * prePageReferer argument, which callers put into the arguments bundle with setPrePageReferer, to
 * getPageTag(). Both values are cached on first use.
 */
package com.ixnobex.feature.base.publish.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.base.publish.Analytics;
import com.ixnobex.library.base.utils.loader.DataLoader;

import me.yokeyword.fragmentation.SupportFragment;

public class BaseFragment extends SupportFragment {

    /**
     * Cleared in onCreate, onCreateView and onViewCreated and set only in onDestroyView, so a view
     * re-created for the same instance resets it to false.
     */
    private boolean viewDestroyed;

    public long pageStartTime;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        viewDestroyed = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDestroyed = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewDestroyed = false;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        // Cancels by getPageKey(), which is toString() unless a subclass overrides it, and does so
        // before super runs its own teardown.
        DataLoader.cancel(getPageKey());
        super.onDestroyView();

    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    public String getPageKey() {
        return this.toString();
    }

    @Override
    public void y_() {
        super.y_();
        // Stored in whole seconds because e() subtracts it from a seconds value, so both ends must
        // use the same unit.
        pageStartTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void e() {
        super.e();
        if (isTimingEnabled()) {
            long stopTime = System.currentTimeMillis() / 1000;
            // Example: y_() at 1000 s and e() at 1042 s send on_time "42"; subclasses returning
            // false from isTimingEnabled() send nothing.
            long duration = stopTime - pageStartTime;


            Analytics.event("on_time_page")
                .put("on_time", String.valueOf(duration))
                .put("referer", getReferer())
                .send();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     *
     * @return 是否进行停留时间统计，默认为true
     */
    protected boolean isTimingEnabled() {
        return true;
    }

    private String prePageReferer;
    private String referer;

    /**
     * @return 当前页面的Tag
     */
    public String getPageTag() {
        return "";
    }

    /**
     * @return 前一页面的referer
     */
    public String getPrePageReferer() {
        // Read once and cached; a missing key and a missing arguments bundle both give "", so
        // later changes to the arguments are not seen.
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
     * @return 当前页面的referer
     */
    public String getReferer() {
        if (referer == null) {
            String prePageReferer = getPrePageReferer();
            // Example: prePageReferer "home" with tag "video" gives "home_video"; with an empty
            // tag gives "home"; an empty prePageReferer with tag "video" gives "video".
            if (!TextUtils.isEmpty(prePageReferer)) {
                prePageReferer = prePageReferer + (TextUtils.isEmpty(getPageTag()) ? "" : "_");
            }
            referer = prePageReferer + getPageTag();
        }
        return referer;
    }

    /**
     * 设置前一页面的referer。
     */
    public static void setPrePageReferer(Bundle bundle, String prePageReferer) {
        // Must be written before the first getPrePageReferer() call, because that call caches
        // whatever it finds.
        bundle.putString("prePageReferer", prePageReferer);
    }
}
