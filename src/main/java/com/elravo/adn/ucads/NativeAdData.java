package com.elravo.adn.ucads;

import android.graphics.Point;

import com.elravo.adn.ucads.vast.VastAd;
import com.elravo.sdk.business.ad.AdWrapper;
import com.elravo.sdk.util2.StringUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 原生广告数据
 */
public class NativeAdData extends UcAdInfo {

    private static final String TAG = "";

    public NativeAdData(final JSONObject json) {
        super(json);
    }

    /**
     * @return deeplink url
     */
    public final String isDeepLinkValid() {
        return data.get(4011, "");
    }

    /**
     * 获取图标地址
     *
     * @return icon 地址
     */
    public final String getIconUrl() {
        return data.get(4013, "");
    }

    /**
     * 获取图片信息
     *
     * @return AdWrapper.AdSize2
     */
    public final AdWrapper.AdSize2 getImageInfo() {
        return data.get(4012, null);
    }

    /**
     * 当前广告是否是 deeplink 类型
     *
     * @return 如果是 deeplink true， 否则 false
     */
    public final boolean isDeepLink() {
        return data.get(4024, false);
    }

    /**
     * 当前广告是否是下载 app 类型
     *
     * @return 如果是下载 app 类型 true，否则 false
     */
    public final boolean isDownloadApp() {
        return data.get(4047, false);
    }

    /**
     * 设置是否现实右上角的叉号按钮
     *
     * @param isShow 是否显示叉号按钮
     */
    public final void setShowCloseButton(final boolean isShow) {
        data.put(4034, isShow);
    }

    /**
     * 获取显示叉按钮的状态，默认为显示叉号的逻辑
     *
     * @return 是否显示叉按钮
     */
    public final boolean isShowCloseButton() {
        return data.get(4034, true);
    }

    /**
     * @return 扩展属性
     */
    public final JSONObject getExtras() {
        return data.get(4035, null);
    }

    /**
     * 隐私协议的 url
     *
     * @return 隐私协议 url 链接
     */
    public final String getPrivacyUrl() {
        return data.get(4041, "");
    }

    /**
     * @return tracking id
     */
    public final String getTrackingId() {
        return data.get(4033, "");
    }

    public final void clearTrackingId() {
        data.put(4033, "");
    }

    /**
     * @return call-to-action text
     */
    public final String getCallToAction() {
        return data.get(4005, "");
    }

    /**
     * @return app 名称
     */
    public final String getAppName() {
        return data.get(4039, "");
    }

    /**
     * @return star rating
     */
    public final double getRating() {
        return data.get(4001, -1.0);
    }

    /**
     * <p>获取native 广告能显示的大小</p>
     *
     * @return 按照 point 来返回，x代表宽度,y代表高度
     */
    public final Point getSize() {
        return new Point(data.get(4031, 0), data.get(4032, 0));
    }

    /**
     * @return icon 地址
     */
    public final AdWrapper.AdSize2 getIcon() {
        return data.get(4004, null);
    }

    /**
     * @return 广告图片地址
     */
    public final List<AdWrapper.AdSize2> getImages() {
        List<AdWrapper.AdSize2> images = data.get(4006, null);
        if (images == null || images.isEmpty()) {
            return null;
        }
        return images;
    }

    public final boolean isVideoAd() {
        return isSpecialFlag();
    }

    public final boolean isDownloadAd() {
        return isDownloadApp();
    }

    public final int getWidth() {
        return getSize().x;
    }

    public final int getHeight() {
        return getSize().y;
    }

    /** The VAST document sent with a video ad. */
    public final String getVastXml() {
        return data.get(4033, "");
    }

    /** The parsed VAST kept with a cached ad (VastAd.toJson). */
    public final String getVastData() {
        return data.get(4041, "");
    }

    /** The video's media file url, known once the VAST is parsed. */
    public final String getVideoUrl() {
        return data.get(4050, "");
    }

    public final long getVideoDuration() {
        return data.get(4051, 0L);
    }

    /** A house video plays by itself once shown (ViewConfig.autoPlay). */
    public final boolean isAutoPlay() {
        return isVideoAd();
    }

    /** The cover images' urls. */
    public final List<String> getImageUrls() {
        List<String> urls = new ArrayList<>();
        List<AdWrapper.AdSize2> images = getMaterials();
        if (images != null) {
            for (AdWrapper.AdSize2 image : images) {
                urls.add(image.url);
            }
        }
        return urls;
    }

    public final int getImageCount() {
        return getImageUrls().size();
    }

    /** The images to fetch before the ad shows. */
    public final List<AdWrapper.AdSize2> getMaterials() {
        return getImages();
    }

    /** Fills the fields the VAST document gives a video ad. */
    public final void onVastParsed(VastAd vastAd) {
        if (StringUtil2.isNotEmpty(vastAd.title)) {
            data.put(4002, vastAd.title);
        }
        if (StringUtil2.isNotEmpty(vastAd.description)) {
            data.put(4003, vastAd.description);
        }
        if (StringUtil2.isNotEmpty(vastAd.landingPageUrl)) {
            data.put(2004, vastAd.landingPageUrl);
        }
        data.put(4050, vastAd.mediaFile == null ? "" : vastAd.mediaFile.url);
        data.put(4051, vastAd.videoDuration);
    }

    /**
     * cover_url may list several images, comma-separated; the cover itself is the first.
     */
    protected final void prepareCoverImages() {
        String covers = getCoverUrl();
        int comma = covers.indexOf(',');
        if (comma >= 0) {
            data.put(2003, covers.substring(0, comma));
        }
    }

    @Override
    public final boolean isClickable() {
        return data.get(4046, -1) == 1;
    }

    /**
     * 非空时保存到 4002 字段
     *
     * @param json 字符串
     */
    public final void decodeUrlList(final String json) {

        if (StringUtil2.isEmpty(json)) {
            return;
        }
        data.put(4002, json);
    }

    /**
     * 设置曝光地址
     *
     * @param impressionStr 曝光地址
     */
    public final void createImpression(final String impressionStr) {
        if (StringUtil2.isEmpty(impressionStr)) {
            return;
        }
        data.put(2004, impressionStr);
    }

    /**
     * 设置点击地址
     *
     * @param url 点击地址
     */
    public final void createClick(final String url) {
        if (StringUtil2.isEmpty(url)) {
            return;
        }
        data.put(4003, url);
    }
}
