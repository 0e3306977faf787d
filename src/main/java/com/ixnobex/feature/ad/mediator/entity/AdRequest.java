package com.ixnobex.feature.ad.mediator.entity;

/**
 * One network request of a placement: which platform and unit to ask, how many ads, and its
 * priority in the placement's waterfall (lower first).
 */
public class AdRequest implements Comparable<AdRequest> {

    private String platform;
    private String unitid;
    private String ext;
    private int count = 1;
    private int priority;

    public String getPlatform() {
        return platform;
    }

    public String getUnitid() {
        return unitid;
    }

    public String getExt() {
        return ext;
    }

    public int getCount() {
        return count;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(AdRequest other) {
        return Integer.compare(priority, other.priority);
    }
}
