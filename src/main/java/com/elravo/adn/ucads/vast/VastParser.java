/*
 * Turns a VAST XML string into one VastAd. parse resets per-call state and checks the input, and
 * parseXml builds a DOM and takes its first Ad. An InLine is read by parseInLine, while a Wrapper
 * is fetched by resolveWrapperUrl and handed to a recursive parseXml. On the way back up, each
 * wrapper merges its impressions, creative events, viewability URLs and mute into the inner ad;
 * Error URLs travel downward in a list instead. The fields error, adSystem, redirectCount,
 * currentUrl and screenSize are shared across that recursion, so one instance serves one parse at
 * a time.
 */
package com.elravo.adn.ucads.vast;

import android.graphics.Point;

import com.elravo.api.AdError2;
import com.elravo.sdk.common.net.request.DefaultHttpRequest;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses a VAST document, follows Wrapper redirects up to maxRedirects, and picks one media file
 * that fits the screen. Failures are reported through error, not thrown. Per-parse state is reset
 * at the start of parse.
 */
public final class VastParser {

    /**
     * A wrapper sets this before recursing and the InLine sets it afterwards, each only when
     * non-empty. The innermost non-empty AdSystem therefore reaches the VastAd, falling back to
     * the nearest outer wrapper's.
     */
    public String adSystem = "";
    /**
     * Cleared at the start of parse and set by whichever step records a failure, for example 40000
     * for bad input or 400030 to 400034 from media selection.
     */
    public AdError2 error;
    /**
     * 当前wrapper重定向次数
     */
    public int redirectCount;

    /**
     * 当前的URL
     */
    public String currentUrl;
    /**
     * 屏幕宽高
     */
    private Point screenSize;

    /**
     * 接受的宽高比例误差 此宽高比例为近似值，例如16：9，会接受0.56
     */
    private final float aspectRatioTolerance;

    /**
     * Matched against the lowercased type attribute, so only lowercase entries can match.
     */
    private final List<String> supportedMimeTypes;

    /**
     * Wrapper fetches allowed per parse: with 3, three wrappers are followed and a fourth fails
     * with 40002; with 0, any Wrapper fails.
     */
    private final int maxRedirects;

    /**
     * @param widthHeightRatioTolerance 宽高 比值的误差值
     */
    public VastParser(float widthHeightRatioTolerance, List<String> supportedMimeTypes, int maxRedirects) {
        this.aspectRatioTolerance = widthHeightRatioTolerance;
        this.supportedMimeTypes = supportedMimeTypes;
        this.maxRedirects = maxRedirects;
        Logger.log("VASTParser", "mime type size " + this.supportedMimeTypes.size());
    }

    /**
     * Returns the VastAd, or null with error saying why. Both screen dimensions must be positive
     * and the string non-empty, otherwise 40000 is set without parsing.
     */
    public final VastAd parse(Point inScreenSize, String vastXmlString) {
        VastAd vastData = null;
        //先清空上一次的错误数据
        this.error = null;
        //清空上一次的重定向次数
        this.redirectCount = 0;
        if (inScreenSize.x <= 0 || inScreenSize.y <= 0 || StringUtil2.isEmpty(vastXmlString)) {
            this.error = new AdError2(1010, 40000, "invalidate delivery params");
            return null;
        }
        this.screenSize = inScreenSize;
        //开始解析Vast文件的时间 单位为毫秒
        long currentTimeMillis = System.currentTimeMillis();
        Logger.log("VASTParser", "currentTimeMillis = " + currentTimeMillis);
        // The chain starts with an empty error-URL list. Only IO, SAX and parser-configuration
        // exceptions become 40008, and vastData is still null then.
        try {
            //解析xml
            vastData = parseXml(vastXmlString, new ArrayList<ContentItem>());
            Logger.log("VASTParser", "end cost = " + (System.currentTimeMillis() - currentTimeMillis));
            return vastData;
        } catch (IOException | SAXException | ParserConfigurationException e) {
            Logger.format("parse xml failed : e " + e.getCause(), new Object[0]);
            this.error = new AdError2(1010, 40008, "parse xml exception");
            return vastData;
        }
    }

    /**
     * Parses one level of the chain; prerErrorList carries the Error URLs gathered from outer
     * wrappers down to the InLine's VastAd.
     */
    private VastAd parseXml(String xmlData, List<ContentItem> prerErrorList) throws IOException, ParserConfigurationException, SAXException {
        VastDocument vastDocument = new VastDocument();
        //解析检测Vast版本号
        vastDocument.parseVersion(xmlData);
        //解析XML数据
        xmlData = xmlData.replaceFirst("<\\?.*\\?>", "");
        // The version is read from the raw text first. Then the first <?...?> is cut out; because
        // .* is greedy and does not match newlines, the cut runs to the last ?> on that line.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Merges CDATA sections into neighbouring text, so a URL wrapped in CDATA reads back as
        // plain node text.
        factory.setCoalescing(true);
        //禁止加载外部实体
        try {
            // If the first call throws, the second is skipped and parsing goes on with the
            // parser's defaults.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            //部分平台的解析器不支持这些特性
        }
        vastDocument.document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xmlData)));
        List<VastElement> ads = vastDocument.getAds();
        if (ads.isEmpty()) {
            this.error = new AdError2(1010, 40007, "not found ad node");
            return null;
        }
        //解析VastAd的Ad节点
        VastElement vastElement = ads.get(0);
        // Only the first Ad is used; any later Ad elements are ignored.
        Node inLineNode = XmlUtils.getChild(vastElement.node, "InLine");
        VastInLine vastInLine = inLineNode != null ? new VastInLine(inLineNode) : null;
        // InLine wins when an Ad has both. A null result keeps any error set deeper, such as by
        // selectMediaFile, and falls back to 40003 only when none was set, for example when there
        // is no Linear creative.
        if (vastInLine != null) {
            VastAd vastAd = parseInLine(vastInLine, prerErrorList);
            if (vastAd != null) {
                vastAd.ratio = vastDocument.version;
                return vastAd;
            } else if (this.error != null) {
                return null;
            } else {
                this.error = new AdError2(1010, 40003, "not match media file found other reason");
                return null;
            }
        }
        Node wrapperNode = XmlUtils.getChild(vastElement.node, "Wrapper");
        VastAdTagUri vastAdTagUri = wrapperNode != null ? new VastAdTagUri(wrapperNode) : null;
        if (vastAdTagUri != null) {
            String adSystem = vastAdTagUri.getAdSystem();
            if (StringUtil2.isNotEmpty(adSystem)) {
                this.adSystem = adSystem;
            }
            // A copy, so this wrapper's Error URLs join the chain without changing the caller's
            // list. Example: wrapper A with one Error, wrapper B with two and an InLine with one
            // give the final ad four error URLs.
            List<ContentItem> wrapperErrors = new ArrayList<>(prerErrorList);
            wrapperErrors.addAll(vastAdTagUri.getErrors());
            String redirectXml = resolveWrapperUrl(vastAdTagUri);
            if (redirectXml == null) {
                return null;
            }
            // Depth is bounded by maxRedirects through redirectCount, which every level shares.
            VastAd innerAd = parseXml(redirectXml, wrapperErrors);
            if (innerAd == null) {
                return null;
            }
            // The wrapper's own tracking is passed to the inner ad's add methods alongside the
            // ad's own, and every Linear creative of the wrapper counts, not just one.
            innerAd.addImpressionUrls(vastAdTagUri.getImpressions());
            Iterator<VastCreative> it = vastAdTagUri.getCreatives().iterator();
            while (it.hasNext()) {
                applyCreative(it.next(), innerAd);
            }
            applyViewability(vastAdTagUri, innerAd);
            // The inner ad's mute value stands unless it is -1, the unset value.
            int mute = vastAdTagUri.getMute();
            if (innerAd.mute == -1) {
                innerAd.mute = mute;
            }
            return innerAd;
        }
        this.error = new AdError2(1010, 40006, "not found wrapper node");
        return null;
    }

    /**
     * Tries creatives in document order and keeps the first whose media files give a MediaConfig;
     * only that creative supplies events, click-through and duration. Returns null when none fits,
     * leaving the error from the last selectMediaFile call, or no error when there were no Linear
     * creatives.
     */
    private VastAd parseInLine(VastInLine vastInLine, List<ContentItem> list) {
        List<VastCreative> creatives = vastInLine.getCreatives();
        String adSystem = vastInLine.getAdSystem();
        if (StringUtil2.isNotEmpty(adSystem)) {
            this.adSystem = adSystem;
        }
        Iterator<VastCreative> children = creatives.iterator();
        VastCreative creative;
        MediaConfig mediaConfig;
        do {
            if (!children.hasNext()) {
                return null;
            }
            creative = children.next();
            // A fresh list for each creative, since selectMediaFile removes entries from it.
            List<MediaFile> mediaFiles = new ArrayList<>();
            Node mediaFilesNode = XmlUtils.getChild(creative.node, "MediaFiles");
            if (mediaFilesNode != null) {
                List<Node> mediaFileNodes = XmlUtils.getChildren(mediaFilesNode, "MediaFile");
                if (mediaFileNodes != null) {
                    for (Node mediaFile : mediaFileNodes) {
                        mediaFiles.add(new MediaFile(mediaFile));
                    }
                }
            }
            mediaConfig = selectMediaFile(mediaFiles);
        } while (mediaConfig == null);
        VastAd vastAd = new VastAd();
        vastAd.addImpressionUrls(vastInLine.getImpressions());
        applyCreative(creative, vastAd);
        Node videoClicks = XmlUtils.getChild(creative.node, "VideoClicks");
        vastAd.landingPageUrl = videoClicks != null ? XmlUtils.getNodeText(XmlUtils.getChild(videoClicks, "ClickThrough")) : null;
        String duration = XmlUtils.getChildText(creative.node, "Duration");
        vastAd.setVideoDuration(StringUtil2.isEmpty(duration) ? -1 : StringUtil2.parseTimeToMillis(duration));
        vastAd.setMediaFile(mediaConfig);
        vastAd.title = vastInLine.getAdTitle();
        vastAd.description = vastInLine.getDescription();
        vastAd.adSystem = this.adSystem;
        vastAd.mute = vastInLine.getMute();
        vastAd.setStartTime(System.currentTimeMillis());
        vastAd.adExpiration = vastInLine.getExpires() * 1000;
        // Appends this InLine's Error URLs to the list passed in, which for a wrapped ad is the
        // wrapper's copy, then gives the whole list to the ad.
        list.addAll(vastInLine.getErrors());
        vastAd.addVerifications(vastInLine.getVerifications());
        vastAd.addErrorUrls(list);
        applyViewability(vastInLine, vastAd);
        return vastAd;
    }

    /**
     * Takes VastInLine so it serves both the InLine and, through VastAdTagUri, each wrapper.
     */
    private static void applyViewability(VastInLine vastInLine, VastAd vastAd) {
        vastAd.addVisibleUrls(vastInLine.getViewableImpressions());
        vastAd.addInvisibleUrls(vastInLine.getNotViewableImpressions());
    }

    /**
     * Used for the chosen InLine creative and for every wrapper creative, so all of their tracking
     * goes to the same VastAd.
     */
    private static void applyCreative(VastCreative creative, VastAd vastAd) {
        vastAd.addAbsoluteEvents(creative.getAbsoluteEvents());
        vastAd.addVideoProgressEvents(creative.getProgressEvents());
        vastAd.addCompleteUrls(creative.getCompleteUrls());
        vastAd.addMuteEvents(creative.getMuteEvents());
        vastAd.addClickUrls(creative.getClickUrls());
    }

    /**
     * Filters the list in place and records a distinct error when a stage empties it: 400030 no
     * MediaFile, 400031 no supported type, 400032 no URL, 400033 no ratio match, 400034 no bitrate
     * pick. Survivors are grouped by how close their width is to the screen's, and bitrate settles
     * the group.
     */
    private MediaConfig selectMediaFile(List<MediaFile> list) {
        List<MediaConfig> candidates = new ArrayList<>();
        if (list.isEmpty()) {
            Logger.log("VASTParser", "invalidate vast xml, media file node can not found");
            this.error = new AdError2(1010, 400030, " media file node can not found");
            return null;
        }
        Iterator<MediaFile> iter = list.iterator();
        while (iter.hasNext()) {
            String type = iter.next().getType();
            // Compared case-insensitively on the file side, so "Video/MP4" is checked as
            // "video/mp4"; a missing type removes the file.
            if (StringUtil2.isEmpty(type) || !supportedMimeTypes.contains(type.toLowerCase())) {
                Logger.log("VASTParser", "mime type is unsupported, ignore. mediaType = " + type);
                iter.remove();
            }
        }
        if (list.isEmpty()) {
            this.error = new AdError2(1010, 400031, " media file all mimetype unsupport");
            return null;
        }
        Iterator<MediaFile> iter2 = list.iterator();
        while (iter2.hasNext()) {
            String url = XmlUtils.getNodeText(iter2.next().node);
            if (StringUtil2.isEmpty(url)) {
                iter2.remove();
                Logger.log("VASTParser", "empty video url is empty");
            }
        }
        if (list.isEmpty()) {
            this.error = new AdError2(1010, 400032, " though mimetype support but url is empty");
            return null;
        }
        // For example, 1080x1920 gives 0.5625, and a 720x1280 file also gives 0.5625, so it passes
        // any non-negative tolerance.
        float screenWidthHeightRatio = (((float) this.screenSize.x) * 1.0f) / ((float) this.screenSize.y);
        // candidates is the current best group: files at distance bestWidthHeightGap with width
        // bestWidth. hasBitrate turns false once any file in that group lacks a positive bitrate
        // and is reset when a new group starts.
        boolean hasBitrate = true;
        int bestWidthHeightGap = Integer.MAX_VALUE;
        int bestWidth = Integer.MAX_VALUE;
        Iterator<MediaFile> iter3 = list.iterator();
        while (iter3.hasNext()) {
            MediaFile mediaFile = iter3.next();
            String mimeType = mediaFile.getType();
            String url = XmlUtils.getNodeText(mediaFile.node);
            if (!StringUtil2.isEmpty(url)) {
                int mediaWidth = XmlUtils.getIntAttribute(mediaFile.node, "width");
                int mediaHeight = XmlUtils.getIntAttribute(mediaFile.node, "height");
                if (mediaWidth <= 0 || mediaHeight <= 0) {
                    iter3.remove();
                    Logger.log("VASTParser", "video width or height is invalidate, ignore");
                } else {
                    float mediaRatio = (((float) mediaWidth) * 1.0f) / ((float) mediaHeight);
                    if (Math.abs(screenWidthHeightRatio - mediaRatio) <= this.aspectRatioTolerance) {
                        //然后，计算出与屏幕宽度的差距 取出差距最小的值
                        int distanceFromScreenWidth = Math.abs(mediaWidth - this.screenSize.x);
                        // A strictly closer file starts a new group. At equal distance the widths
                        // are 1080-d and 1080+d: with 980 and 1180, the larger is skipped and the
                        // smaller replaces the group in either order, while the same width joins
                        // the group.
                        if (distanceFromScreenWidth <= bestWidthHeightGap) {
                            if (distanceFromScreenWidth < bestWidthHeightGap) {
                                candidates.clear();
                                hasBitrate = true;
                                bestWidthHeightGap = distanceFromScreenWidth;
                                bestWidth = mediaWidth;
                            } else if (mediaWidth > bestWidth) {
                                continue;
                            } else if (mediaWidth < bestWidth) {
                                candidates.clear();
                                hasBitrate = true;
                                bestWidth = mediaWidth;
                            }
                            if (mediaFile.getBitrate() <= 0) {
                                hasBitrate = false;
                            }
                            int mediaSize = XmlUtils.getIntAttribute(mediaFile.node, "fileSize");
                            int mediaBitrate = mediaFile.getBitrate();
                            candidates.add(new MediaConfig(mediaWidth, mediaHeight, mediaSize, mediaBitrate, url, mimeType));
                        }
                    } else {
                        Logger.log("VASTParser", "video aspect ration not match require, ignore. mediaWidth = " + mediaWidth + ", mediaHeight = " + mediaHeight);
                    }
                }
            }
        }

        if (candidates.isEmpty()) {
            Logger.format("can not find best network media config, error!!", new Object[0]);
            this.error = new AdError2(1010, 400033, " url not empty and mimetype support but w/h gap too big or small");
            return null;
        } else if (candidates.size() == 1 || !hasBitrate) {
            Logger.log("VASTParser", "find best network media config, hasBitrate = " + hasBitrate + ", bestNetWorkMediaConfigList size  = " + candidates.size());
            return candidates.get(0);
        } else {
            MediaConfig targetMediaConfig = null;

            int bestBitrateGap = Integer.MAX_VALUE;
            for (MediaConfig mediaConfig : candidates) {
                // Gap to width*0.07*height*0.041666668. A 1280x720 file gives a target of 2688, so
                // a bitrate of 2500 is 188 away. The strict < below keeps the earliest file on
                // ties.
                int bitrateGap = (int) Math.abs(mediaConfig.width * 0.07f * mediaConfig.height * 0.041666668f - mediaConfig.bitrate);
                if (bitrateGap < bestBitrateGap) {
                    bestBitrateGap = bitrateGap;
                    targetMediaConfig = mediaConfig;
                }
            }
            Logger.log("VASTParser", "ConfigList size  = " + candidates.size() + ", try get best bitrate config : " + (targetMediaConfig == null ? "null" : targetMediaConfig.url));
            // Stays null only when no gap falls below Integer.MAX_VALUE.
            if (targetMediaConfig == null) {
                this.error = new AdError2(1010, 400034, "not match bitrate found.");
            }
            return targetMediaConfig;
        }
    }

    /**
     * Returns the wrapped VAST XML, or null with error set: 40001 for an empty tag URI, 40002 past
     * maxRedirects, 40005 for a failed or missing response, 40004 for an unreadable body. The
     * count rises before the request, so a failed fetch still uses up a redirect.
     */
    private String resolveWrapperUrl(VastAdTagUri vastAdTagUri) {
        String AdTagUri = vastAdTagUri.getAdTagUri();
        if (StringUtil2.isEmpty(AdTagUri)) {
            Logger.format("wrapper redirect url is invalidate", new Object[0]);
            this.error = new AdError2(1010, 40001, "invalidate wrapper tag url");
            return null;
        }
        if (this.redirectCount >= this.maxRedirects) {
            Logger.format("wrapper redirect too much times", new Object[0]);
            this.error = new AdError2(1010, 40002, "wrapper redirect too much times");
            return null;
        }
        this.redirectCount++;
        this.currentUrl = AdTagUri;
        DefaultHttpRequest executor = new DefaultHttpRequest();
        executor.request = HttpRequestBuilder.newBuilder().url(AdTagUri).build();
        // A single-element array, because the anonymous callback can only write through an
        // effectively final local.
        final HttpResponse[] responses = new HttpResponse[1];
        // execute runs on this thread, so the response is there when it returns
        executor.execute(new HttpCallback() {
            // Failures are ignored here; responses[0] stays null and the check below reports
            // 40005.
            @Override
            public void onFailure(HttpRequestBuilder request, HttpError error) {
            }

            @Override
            public void onResponse(HttpResponse response) {
                responses[0] = response;
            }
        });
        HttpResponse httpResponse = responses[0];
        if (!(httpResponse != null && httpResponse.isSuccess())) {
            Logger.format("wrapper redirect http request failed", new Object[0]);
            this.error = new AdError2(1010, 40005, "wrapper redirect http request failed");
            return null;
        }
        try {
            return httpResponse.body.readString();
        } catch (IOException e) {
            Logger.format("wrapper Vast redirect io exception", new Object[0]);
            this.error = new AdError2(1010, 40004, "wrapper Vast redirect io exception");
            return null;
        }
    }
}
