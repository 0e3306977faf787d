/*
 * Reads one VAST Linear node into tracking lists for the player. Each getter walks the node's
 * TrackingEvents/Tracking children (or VideoClicks/ClickTracking for clicks) afresh and returns a
 * new list of items. Each item holds the url plus, where needed, a percent, a millisecond offset
 * or a mute flag. Trackings whose text is null or empty are dropped, and within each event kind
 * the list keeps the document order.
 */
package com.elravo.adn.ucads.vast;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * One Linear creative of a VAST InLine (the Linear node): its tracking events and click trackers.
 * Quartile events (start 0, firstQuartile 25, midpoint 50, thirdQuartile 75) and percentage
 * progress offsets are percents (0..100); time offsets (HH:MM:SS[.mmm]) are milliseconds.
 */
public final class VastCreative {
    public final Node node;

    public VastCreative(Node node) {
        this.node = node;
    }

    /**
     * A missing TrackingEvents node, or a null child list, becomes an empty list, so every caller
     * can loop without null checks.
     */
    private List<Node> trackings() {
        Node events = XmlUtils.getChild(node, "TrackingEvents");
        List<Node> list = events == null ? null : XmlUtils.getChildren(events, "Tracking");
        return list == null ? new ArrayList<Node>() : list;
    }

    /**
     * Matches the event attribute exactly and case-sensitively, and keeps only non-empty texts. An
     * absent event attribute never matches, because the comparison starts from the given event
     * name.
     */
    private List<String> urls(String event) {
        List<String> urls = new ArrayList<>();
        for (Node tracking : trackings()) {
            String url = XmlUtils.getNodeText(tracking);
            if (event.equals(XmlUtils.getAttribute(tracking, "event")) && url != null && !url.isEmpty()) {
                urls.add(url);
            }
        }
        return urls;
    }

    public List<ProgressMsTracking> getAbsoluteEvents() {
        List<ProgressMsTracking> list = new ArrayList<>();
        for (Node tracking : trackings()) {
            String offset = XmlUtils.getAttribute(tracking, "offset");
            String url = XmlUtils.getNodeText(tracking);
            // Only progress trackings whose offset passes StringUtil2's time-format check land
            // here; getProgressEvents takes those that pass its percentage check.
            if ("progress".equals(XmlUtils.getAttribute(tracking, "event")) && url != null && !url.isEmpty()
                    && com.elravo.sdk.util2.StringUtil2.isTimeFormat(offset)) {
                list.add(new ProgressMsTracking(url, com.elravo.sdk.util2.StringUtil2.parseTimeToMillis(offset)));
            }
        }
        return list;
    }

    public List<ProgressTracking> getProgressEvents() {
        List<ProgressTracking> list = new ArrayList<>();
        String[] quartiles = {"start", "firstQuartile", "midpoint", "thirdQuartile"};
        float[] percents = {0f, 25f, 50f, 75f};
        // Quartile urls come first, grouped as start, firstQuartile, midpoint, thirdQuartile;
        // complete is served separately by getCompleteUrls.
        for (int i = 0; i < quartiles.length; i++) {
            for (String url : urls(quartiles[i])) {
                list.add(new ProgressTracking(url, percents[i]));
            }
        }
        for (Node tracking : trackings()) {
            String offset = XmlUtils.getAttribute(tracking, "offset");
            String url = XmlUtils.getNodeText(tracking);
            if ("progress".equals(XmlUtils.getAttribute(tracking, "event")) && url != null && !url.isEmpty()
                    && com.elravo.sdk.util2.StringUtil2.isPercentage(offset)) {
                // Strips surrounding spaces and every percent sign before parsing: an offset " 10%
                // " becomes "10" and so 10f.
                list.add(new ProgressTracking(url, Float.parseFloat(offset.trim().replace("%", ""))));
            }
        }
        return list;
    }

    public List<ContentItem> getCompleteUrls() {
        List<ContentItem> list = new ArrayList<>();
        for (String url : urls("complete")) {
            list.add(new ContentItem(url));
        }
        return list;
    }

    public List<MuteTracking> getMuteEvents() {
        List<MuteTracking> list = new ArrayList<>();
        // All mute trackers (true) are listed before all unmute trackers (false).
        for (String url : urls("mute")) {
            list.add(new MuteTracking(url, true));
        }
        for (String url : urls("unmute")) {
            list.add(new MuteTracking(url, false));
        }
        return list;
    }

    public List<ContentItem> getClickUrls() {
        List<ContentItem> list = new ArrayList<>();
        // Only ClickTracking children are read; a missing VideoClicks node gives an empty list.
        Node clicks = XmlUtils.getChild(node, "VideoClicks");
        List<Node> trackers = clicks == null ? null : XmlUtils.getChildren(clicks, "ClickTracking");
        if (trackers != null) {
            for (Node tracker : trackers) {
                String url = XmlUtils.getNodeText(tracker);
                if (url != null && !url.isEmpty()) {
                    list.add(new ContentItem(url));
                }
            }
        }
        return list;
    }
}
