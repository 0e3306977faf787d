/*
 * Holds one cached ad as written by AdLocalCacheManager.save and rebuilt by the AdLocalDao
 * queries. Its fields map one to one onto table columns, and toString supplies the text in the
 * save logs.
 */
package com.elravo.adn.ucads.storage;

public final class AdLocalInfo {
    public int advId;
    public long cacheDur;
    public long endTime;
    public String id;
    public String placement;
    public long startTime;
    public long time;
    public String slotKey;
    public String adnName;
    public String data;
    public String adThumbnail;
    public boolean isCpt;
    public boolean loaded;
    public boolean valid;
    public boolean isSplash;
    public boolean isVideo;
    public String vastSimple;
    public int index;
    public int mdaType;
    public String requestMap;

    /**
     * A null argument leaves the existing value in place rather than clearing it.
     */
    public final void setVastSimple(String vastSimple) {
        if (vastSimple != null) {
            this.vastSimple = vastSimple;
        }
    }

    @Override
    public final String toString() {
        return "AdLocalInfo{mSlotKey='" + this.slotKey + '\'' + ", mAdnName='" + this.adnName + '\'' + ", mData='" + this.data + '\'' + ", loaded=" + this.loaded + ", mTime=" + this.time + ", mId=" + this.id + '}';
    }
}
