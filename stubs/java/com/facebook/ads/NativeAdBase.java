/* Stand-in for the Facebook Audience Network SDK (not served by a registry): the members the ad adapters call. */
package com.facebook.ads;

/** The plain native ad's assets. */
public abstract class NativeAdBase extends PlainAd {
    public enum MediaCacheFlag {
        NONE, ALL
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Rating {
        private final double value;
        private final double scale;

        public Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }

    NativeAdBase(String placementId) {
        super(placementId);
    }

    public String getId() {
        return "plain-" + placementId;
    }

    /**
     * The asset getters in this stub return fixed placeholder text and images with empty URLs,
     * unlike the SDK, which returns the served ad's assets. Star rating, link description and the
     * AdChoices icon and link are always null.
     */
    public String getAdHeadline() {
        return isAdLoaded() ? "Sponsored" : null;
    }

    public String getAdBodyText() {
        return isAdLoaded() ? "A plain ad for placement " + placementId : null;
    }

    public String getAdLinkDescription() {
        return null;
    }

    public String getAdCallToAction() {
        return isAdLoaded() ? "Learn More" : null;
    }

    public String getAdvertiserName() {
        return isAdLoaded() ? "Advertiser" : null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public Image getAdIcon() {
        return isAdLoaded() ? new Image("", 50, 50) : null;
    }

    public Image getAdCoverImage() {
        return isAdLoaded() ? new Image("", 1200, 628) : null;
    }

    public Image getAdChoicesIcon() {
        return null;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }
}
