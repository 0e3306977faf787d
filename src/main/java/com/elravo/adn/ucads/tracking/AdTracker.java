/*
 * Routes tracking events to one of four channels by type: GET, WebView, beacon or POST. Each
 * result from the GET, POST and WebView channels is posted as a log request to handler 4. A
 * failure increments the event's retryCount and schedules the same channel again on handler 0,
 * after a delay derived from the asid config. retryCount, and for WebView retryTask, live on the
 * TrackEvent itself and are mutated across attempts, so later logs carry the attempt count. Beacon
 * events have no callback and are never logged or retried here.
 */
package com.elravo.adn.ucads.tracking;

import com.elravo.adn.ucads.UcAdConfig;
import com.elravo.sdk.stat.report.ImpressLogRequest;
import com.elravo.sdk.stat.report.TrackLogRequest;
import com.elravo.sdk.util2.ThreadManager;

import java.util.List;

/**
 * 广告上报统一入口。
 * 按事件类型路由到具体上报通道，失败后按退避延迟重试。
 */
public final class AdTracker {

    /** 上报结果回调 */
    public interface TrackCallback {
        void onSuccess(String url, String responseCode);
        void onLog(String url, String event, String logData);
        void onFailure(String url, String errorMsg);
    }

    private AdTracker() {}

    /**
     * 批量上报 TrackEvent 列表。
     */
    public static void trackAll(List<TrackEvent> events) {
        // Events are dispatched in list order without waiting for results, and a null list throws.
        for (TrackEvent trackEvent : events) {
            dispatch(trackEvent);
        }
    }

    /**
     * 按 TrackEvent.type 分派：1 GET，2 WebView，3 WebView Beacon，4 POST。
     */
    public static void dispatch(TrackEvent trackEvent) {
        // Types outside 1 to 4 are ignored without any log, and a null event throws here.
        switch (trackEvent.type) {
            case 1:
                trackByGet(trackEvent);
                break;
            case 2:
                trackByWebView(trackEvent);
                break;
            case 3:
                WebViewTracker.trackByBeacon(trackEvent);
                break;
            case 4:
                trackByPost(trackEvent);
                break;
            default:
                break;
        }
    }

    static void trackByWebView(final TrackEvent trackEvent) {
        WebViewTracker.trackByWebView(trackEvent, new TrackCallback() {
            @Override
            public void onSuccess(String url, String code) {
                // Success is logged as "web_tracked" with the channel's code. No retry follows and
                // retryCount is left unchanged.
                ThreadManager.postOnHandler(4, new TrackLogRequest(
                        "web_tracked", trackEvent.event, trackEvent.searchId, trackEvent.adId,
                        trackEvent.logInfo, trackEvent.logExtra, url, trackEvent.retryCount,
                        code, UcAdConfig.getSdkContext()));
            }

            @Override
            public void onLog(String url, String event, String logData) {
                // Intermediate WebView stages are sent as an ImpressLogRequest carrying the stage
                // name and its data.
                ThreadManager.postOnHandler(4, new ImpressLogRequest(
                        UcAdConfig.getSdkContext(), trackEvent.event, trackEvent.searchId, trackEvent.adId,
                        trackEvent.logInfo, event, url, trackEvent.retryCount, logData));
            }

            @Override
            public void onFailure(String url, String error) {
                ThreadManager.postOnHandler(4, new TrackLogRequest(
                        "web_track_failed", trackEvent.event, trackEvent.searchId, trackEvent.adId,
                        trackEvent.logInfo, trackEvent.logExtra, url, trackEvent.retryCount,
                        error, UcAdConfig.getSdkContext()));
                // The counter is raised after the failure log, so that log shows the count before
                // this failure.
                trackEvent.retryCount++;
                // Removes any earlier retry stored on the event before a new runnable replaces it.
                ThreadManager.removeTask(trackEvent.retryTask);

                trackEvent.retryTask = new Runnable() {
                    @Override
                    public void run() {
                        trackByWebView(trackEvent);
                    }
                };
                // 重试延迟：配置的分钟数，按重试次数逐步放大，不超过配置值
                long delay = UcAdConfig.getNumber(trackEvent.asid) * 1000L * 60;
                if (trackEvent.retryCount > 0) {
                    // Example with a configured base of 4 minutes (240000 ms): retry counts 1, 2
                    // and 3 give 60000, 120000 and 180000 ms. A count of 4 or more stays at 240000
                    // ms, and a base of 0 retries with no delay.
                    delay = Math.min(delay, delay * trackEvent.retryCount / 4);
                }
                // Handler 0 runs the retry, which re-enters trackByWebView with the same mutated
                // event.
                ThreadManager.postDelayedOnHandler(0, trackEvent.retryTask, delay);
            }
        });
    }

    /**
     * GET 上报：发一次 GET 请求。失败后按退避策略延迟重试。
     */
    static void trackByGet(final TrackEvent trackEvent) {
        // Unlike the WebView path, the GET retry runnable is not kept on the event.
        TrackSender.sendGetRequest(trackEvent, new TrackCallback() {
            @Override
            public void onSuccess(String url, String code) {
                ThreadManager.postOnHandler(4, new TrackLogRequest(
                        "web_tracked", trackEvent.event, trackEvent.searchId, trackEvent.adId,
                        trackEvent.logInfo, trackEvent.logExtra, url, trackEvent.retryCount,
                        code, UcAdConfig.getSdkContext()));
            }

            @Override
            public void onLog(String url, String event, String logData) {
                // GET 上报用不到此回调，忽略
            }

            @Override
            public void onFailure(String url, String error) {
                ThreadManager.postOnHandler(4, new TrackLogRequest(
                        "web_track_failed", trackEvent.event, trackEvent.searchId, trackEvent.adId,
                        trackEvent.logInfo, trackEvent.logExtra, url, trackEvent.retryCount,
                        error, UcAdConfig.getSdkContext()));
                trackEvent.retryCount++;
                // Same backoff as the WebView path: base minutes from the asid config, scaled by
                // retryCount/4 and capped at the base.
                long delay = UcAdConfig.getNumber(trackEvent.asid) * 1000L * 60;
                if (trackEvent.retryCount > 0) {
                    delay = Math.min(delay, delay * trackEvent.retryCount / 4);
                }
                // The retry calls trackByGet again with the same event, so retryCount keeps
                // growing across attempts.
                ThreadManager.postDelayedOnHandler(0, new Runnable() {
                    @Override
                    public void run() {
                        trackByGet(trackEvent);
                    }
                }, delay);
            }
        });
    }

    /**
     * POST 上报：发一次 POST 请求。
     * 失败后按退避策略延迟重试。
     */
    static void trackByPost(final TrackEvent trackEvent) {
        // TrackSender reports POST success with an empty code, so this "web_tracked" log carries
        // no status.
        TrackSender.sendPostRequest(trackEvent, new TrackCallback() {
            @Override
            public void onSuccess(String url, String code) {
                ThreadManager.postOnHandler(4, new TrackLogRequest(
                        "web_tracked", trackEvent.event, trackEvent.searchId, trackEvent.adId,
                        trackEvent.logInfo, trackEvent.logExtra, url, trackEvent.retryCount,
                        code, UcAdConfig.getSdkContext()));
            }

            @Override
            public void onLog(String url, String event, String logData) {
                // POST 上报用不到此回调，忽略
            }

            @Override
            public void onFailure(String url, String error) {
                ThreadManager.postOnHandler(4, new TrackLogRequest(
                        "web_track_failed", trackEvent.event, trackEvent.searchId, trackEvent.adId,
                        trackEvent.logInfo, trackEvent.logExtra, url, trackEvent.retryCount,
                        error, UcAdConfig.getSdkContext()));
                trackEvent.retryCount++;
                // Same backoff formula as the GET and WebView paths.
                long delay = UcAdConfig.getNumber(trackEvent.asid) * 1000L * 60;
                if (trackEvent.retryCount > 0) {
                    delay = Math.min(delay, delay * trackEvent.retryCount / 4);
                }
                // The retry re-enters trackByPost, which rebuilds and re-encrypts the body with
                // fresh timestamps.
                ThreadManager.postDelayedOnHandler(0, new Runnable() {
                    @Override
                    public void run() {
                        trackByPost(trackEvent);
                    }
                }, delay);
            }
        });
    }
}
