/*
 * Describes one load request for a network loader as an immutable value. Its Builder collects the
 * place id, unit id, format and count, and build copies them into the object.
 */
package com.ixnobex.feature.ad.mediator.publish.loader;

/**
 * What a network loader is asked for: the network's place id, the placement (unit) id, the count
 * and the request's extra format.
 */
public class AdRequest2 {

    private final String placeId;
    private final String unitId;
    private final String format;
    private final int count;

    /**
     * Builder fields that were never set give null strings and a count of 0, so a loader sees 0
     * when setCount was not called.
     */
    private AdRequest2(Builder builder) {
        placeId = builder.placeId;
        unitId = builder.unitId;
        format = builder.format;
        count = builder.count;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getFormat() {
        return format;
    }

    public int getCount() {
        return count;
    }

    /**
     * Setters return the builder for chaining; the builder can be reused, and each build takes the
     * values it holds at that moment.
     */
    public static class Builder {
        private String placeId;
        private String unitId;
        private String format;
        private int count;

        public Builder setPlaceId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        public Builder setUnitId(String unitId) {
            this.unitId = unitId;
            return this;
        }

        public Builder setFormat(String format) {
            this.format = format;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public AdRequest2 build() {
            return new AdRequest2(this);
        }
    }
}
