/* Stand-in for the Google Mobile Ads SDK (not served as a plain library here): the members the ad adapters call. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A request; the stand-in reaches no ad server, so any non-empty ad unit gets one plain ad. */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<String> testDevices;

    protected AdRequest(List<String> testDevices) {
        this.testDevices = Collections.unmodifiableList(new ArrayList<>(testDevices));
    }

    public List<String> getTestDevices() {
        return testDevices;
    }

    /** Answers the load on the main thread: filled (0) or ERROR_CODE_NO_FILL for an empty unit. */
    public static void answer(final String adUnitId, final LoadResult result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    result.onResult(ERROR_CODE_NO_FILL);
                } else {
                    result.onResult(-1);
                }
            }
        });
    }

    /** -1 = filled, else the error code. */
    public interface LoadResult {
        void onResult(int code);
    }

    public static class Builder {
        final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String device) {
            testDevices.add(device);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
