/*
 * Holds the ad configuration: an on/off value, a key, two base URLs and two nested groups of
 * per-placement settings, native and interstitial, each slot being a FeedAdConfig. The object can
 * be passed between Android components as a Parcelable. writeToParcel flattens the outer fields
 * and then each nested group in a fixed order, and the Parcel constructors used by each CREATOR
 * read them back in that same order. toString takes a different route and turns the whole object
 * graph into JSON with Gson.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class AdConfigEntity implements Parcelable {

    private int ad_switch;
    private int is_new_duration;
    private String ad_admob_key;
    private String test_ad_config_base_url;
    private String ad_config_base_url;
    private NativeAd native_ad;
    private InterstitialAd interstitial_ad;

    public AdConfigEntity() {
    }

    /**
     * Rebuilds an instance from a Parcel by reading values in exactly the order writeToParcel
     * wrote them; adding, removing or reordering a field in one method without the other shifts
     * every later read onto the wrong bytes.
     */
    public AdConfigEntity(Parcel in) {
        ad_switch = in.readInt();
        is_new_duration = in.readInt();
        ad_admob_key = in.readString();
        // readParcelable needs a class loader that can resolve the nested class and its CREATOR;
        // if null was written for a group, null comes back, so either group may be null after
        // unparcelling.
        native_ad = in.readParcelable(NativeAd.class.getClassLoader());
        interstitial_ad = in.readParcelable(InterstitialAd.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ad_switch);
        dest.writeInt(is_new_duration);
        dest.writeString(ad_admob_key);
        // The nested groups follow the two ints and the key string; writeParcelable also records
        // the class name and accepts a null reference.
        dest.writeParcelable(native_ad, flags);
        dest.writeParcelable(interstitial_ad, flags);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are carried inside the flattened data.
        return 0;
    }

    @Override
    public String toString() {
        // Gson builds the JSON by reflection over the fields, so the output uses the field names
        // as keys and includes the nested groups and both base URL fields; a new Gson instance is
        // made on each call.
        return new Gson().toJson(this);
    }

    /**
     * The Parcelable framework looks up this public static field named CREATOR to rebuild single
     * instances and typed arrays.
     */
    public static final Creator<AdConfigEntity> CREATOR = new Creator<AdConfigEntity>() {
        @Override
        public AdConfigEntity createFromParcel(Parcel in) {
            return new AdConfigEntity(in);
        }

        @Override
        public AdConfigEntity[] newArray(int size) {
            return new AdConfigEntity[size];
        }
    };

    public int getAd_switch() {
        return ad_switch;
    }

    public void setAd_switch(int ad_switch) {
        this.ad_switch = ad_switch;
    }

    public int getIs_new_duration() {
        return is_new_duration;
    }

    public void setIs_new_duration(int is_new_duration) {
        this.is_new_duration = is_new_duration;
    }

    public String getAd_admob_key() {
        return ad_admob_key;
    }

    public void setAd_admob_key(String ad_admob_key) {
        this.ad_admob_key = ad_admob_key;
    }

    public String getTest_ad_config_base_url() {
        return test_ad_config_base_url;
    }

    public void setTest_ad_config_base_url(String test_ad_config_base_url) {
        this.test_ad_config_base_url = test_ad_config_base_url;
    }

    public String getAd_config_base_url() {
        return ad_config_base_url;
    }

    public void setAd_config_base_url(String ad_config_base_url) {
        this.ad_config_base_url = ad_config_base_url;
    }

    public NativeAd getNative_ad() {
        return native_ad;
    }

    public void setNative_ad(NativeAd native_ad) {
        this.native_ad = native_ad;
    }

    public InterstitialAd getInterstitial_ad() {
        return interstitial_ad;
    }

    public void setInterstitial_ad(InterstitialAd interstitial_ad) {
        this.interstitial_ad = interstitial_ad;
    }

    /**
     * Native ad settings, one FeedAdConfig per placement named by the field comments (recommended,
     * status list, topic, exit, detail page); any slot can be null.
     */
    public static class NativeAd implements Parcelable {
        private FeedAdConfig trending_feed;  // 推荐
        private FeedAdConfig status_feed; // 状态流列表
        private FeedAdConfig topic;     // 话题
        private FeedAdConfig exit_pop;  // 退出
        private FeedAdConfig status_detail; // 详情页面广告

        public NativeAd() {
        }

        /**
         * Reads the five slots in the same order writeToParcel below writes them: trending, status
         * feed, topic, exit pop, status detail.
         */
        protected NativeAd(Parcel in) {
            trending_feed = in.readParcelable(FeedAdConfig.class.getClassLoader());
            status_feed = in.readParcelable(FeedAdConfig.class.getClassLoader());
            topic = in.readParcelable(FeedAdConfig.class.getClassLoader());
            exit_pop = in.readParcelable(FeedAdConfig.class.getClassLoader());
            status_detail = in.readParcelable(FeedAdConfig.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(trending_feed, flags);
            dest.writeParcelable(status_feed, flags);
            dest.writeParcelable(topic, flags);
            dest.writeParcelable(exit_pop, flags);
            dest.writeParcelable(status_detail, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<NativeAd> CREATOR = new Creator<NativeAd>() {
            @Override
            public NativeAd createFromParcel(Parcel in) {
                return new NativeAd(in);
            }

            @Override
            public NativeAd[] newArray(int size) {
                return new NativeAd[size];
            }
        };

        public FeedAdConfig getTrending_feed() {
            return trending_feed;
        }

        public void setTrending_feed(FeedAdConfig trending_feed) {
            this.trending_feed = trending_feed;
        }

        public FeedAdConfig getStatus_feed() {
            return status_feed;
        }

        public void setStatus_feed(FeedAdConfig status_feed) {
            this.status_feed = status_feed;
        }

        public FeedAdConfig getTopic() {
            return topic;
        }

        public void setTopic(FeedAdConfig topic) {
            this.topic = topic;
        }

        public FeedAdConfig getExit_pop() {
            return exit_pop;
        }

        public void setExit_pop(FeedAdConfig exit_pop) {
            this.exit_pop = exit_pop;
        }

        public FeedAdConfig getStatus_detail() {
            return status_detail;
        }

        public void setStatus_detail(FeedAdConfig status_detail) {
            this.status_detail = status_detail;
        }
    }

    /**
     * Interstitial ad settings, one FeedAdConfig per field, parcelled the same way as NativeAd but
     * with three slots in declaration order.
     */
    public static class InterstitialAd implements Parcelable {

        private FeedAdConfig feed_download;
        private FeedAdConfig detail_download;
        private FeedAdConfig my_post_download;

        public InterstitialAd() {
        }

        /**
         * The read order feed, detail, my post must match writeToParcel; a new slot has to be
         * added to both methods at the same position.
         */
        protected InterstitialAd(Parcel in) {
            feed_download = in.readParcelable(FeedAdConfig.class.getClassLoader());
            detail_download = in.readParcelable(FeedAdConfig.class.getClassLoader());
            my_post_download = in.readParcelable(FeedAdConfig.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(feed_download, flags);
            dest.writeParcelable(detail_download, flags);
            dest.writeParcelable(my_post_download, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<InterstitialAd> CREATOR = new Creator<InterstitialAd>() {
            @Override
            public InterstitialAd createFromParcel(Parcel in) {
                return new InterstitialAd(in);
            }

            @Override
            public InterstitialAd[] newArray(int size) {
                return new InterstitialAd[size];
            }
        };

        public FeedAdConfig getFeed_download() {
            return feed_download;
        }

        public void setFeed_download(FeedAdConfig feed_download) {
            this.feed_download = feed_download;
        }

        public FeedAdConfig getDetail_download() {
            return detail_download;
        }

        public void setDetail_download(FeedAdConfig detail_download) {
            this.detail_download = detail_download;
        }

        public FeedAdConfig getMy_post_download() {
            return my_post_download;
        }

        public void setMy_post_download(FeedAdConfig my_post_download) {
            this.my_post_download = my_post_download;
        }
    }
}
