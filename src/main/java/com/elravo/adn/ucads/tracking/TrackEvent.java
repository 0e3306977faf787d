package com.elravo.adn.ucads.tracking;

/**
 * One tracking hit of a house ad (impression, click or a VAST event): where and how to send it
 * (type 1 GET, 2 WebView, 3 WebView beacon, 4 POST) and what the track logs report about it.
 */
public final class TrackEvent {
    public int type = 1;
    /** "show", "click" or the VAST event name. */
    public String event = "";
    public String url = "";
    public String adId = "";
    public String searchId = "";
    public String ulinkId = "";
    /** The slot the ad was loaded for (its retry delay is configured per slot). */
    public String asid = "";
    /** The ad's dsp name, and a second value the logs carry. */
    public String logInfo = "";
    public String logExtra = "";
    public String adSystem = "";
    public boolean deepLinkValid;
    public boolean useWebView;
    /** POST "type" flag: 1 when set. */
    public boolean typeFlag;
    /** Replace "[timestamp]" in the url with the send time. */
    public boolean replaceTimestamp;
    public int retryCount;
    public Runnable retryTask;
}
