/* Stand-in for the Google Mobile Ads SDK (not served as a plain library here): the members the ad adapters call. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.AdLoaderAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/** Loads one plain native ad: an app-install ad when asked for that format, else a content ad. */
public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(builder.adUnitId, new AdRequest.LoadResult() {
            @Override
            public void onResult(int code) {
                if (code >= 0) {
                    if (builder.listener != null) {
                        builder.listener.onAdFailedToLoad(code);
                    }
                } else if (builder.appInstall != null) {
                    builder.appInstall.onAppInstallAdLoaded(AdLoaderAds.appInstallAd(builder.adUnitId, builder.listener));
                } else if (builder.content != null) {
                    builder.content.onContentAdLoaded(AdLoaderAds.contentAd(builder.adUnitId, builder.listener));
                }
                if (code < 0 && builder.listener != null) {
                    builder.listener.onAdLoaded();
                }
            }
        });
    }

    public static final class Builder {
        final String adUnitId;
        NativeAppInstallAd.OnAppInstallAdLoadedListener appInstall;
        NativeContentAd.OnContentAdLoadedListener content;
        AdListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener l) {
            appInstall = l;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener l) {
            content = l;
            return this;
        }

        public Builder withAdListener(AdListener l) {
            listener = l;
            return this;
        }

        /**
         * The options are ignored here, while the SDK applies them to the native ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
