/*
 * Turns ad lifecycle moments into SessionEvent records and passes each one to the slot provider of
 * a BusinessContext. These moments cover bidding, fetching, loading, caching, ad use, video
 * playback and banner loads. Each static report method first checks any early-exit condition on
 * the calling thread. It then posts a Runnable through ThreadManager.postOnHandler(4, ...), and
 * the event is built and reported only when that Runnable runs, so task, settings and adapter
 * fields are read at that moment rather than at the call. The nested Runnable classes keep their
 * values in final fields and do no posting themselves, so the caller chooses where run executes.
 * buildEvent adds the common adn columns that most events start from, and the sibling event
 * classes in this package share it.
 */
package com.elravo.sdk.stat.report;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.ad.AdWrapper;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.adcore.PriceAd;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.common.event.SessionEvent;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own; the only shared state reached is the slot provider behind each
 * task's or context's BusinessContext.
 */
public final class AdEventReporter {

    /**
     * Reports bidding/ad_price_send when a price request goes to one adn. reportPriceResult puts
     * the same request_id key on the outcome event, which is how the two can be paired. task and
     * adnSettings must be non-null, because both are dereferenced inside the posted Runnable.
     */
    public static void reportPriceSend(final AdTask task, final String requestId, final AdnSettings adnSettings) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                // adnSettings.adnStatus fills buildEvent's nodeType slot, so it is sent as
                // adn_node_type, and placementType is sent as ad_type.
                SessionEvent event = buildEvent("bidding", "ad_price_send", task.slotKey, task.taskId,
                        adnSettings.getPlacementId(), adnSettings.getAdnId(), adnSettings.adnStatus, adnSettings.adnIndex, adnSettings.getAdnBidType(), adnSettings.placementType);
                event.putParam("request_id", requestId);
                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Reports the outcome of one adn price request; resultType -1, 0 and 1 select the timeout,
     * error and receive actions. price and cost are attached only on a receive: resultType 1 with
     * price 2.5 and cost 180 adds price "2.5" and price_re_cost 180, while resultType 0 sends
     * neither.
     */
    public static void reportPriceResult(final AdTask task, final String requestId, final int resultType, final String searchId, final AdnSettings adnSettings, final double price, final long cost) {
        // Declared final so the anonymous Runnable can capture it; every case that does not return
        // assigns it exactly once.
        final String action;
        // Unknown result types are not reported.
        switch (resultType) {
            case -1:
                action = "ad_price_timeout";
                break;
            case 0:
                action = "ad_price_error";
                break;
            case 1:
                action = "ad_price_receive";
                break;
            default:
                return;
        }
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                SessionEvent event = buildEvent("bidding", action, task.slotKey, task.taskId,
                        adnSettings.getPlacementId(), adnSettings.getAdnId(), adnSettings.adnStatus, adnSettings.adnIndex, adnSettings.getAdnBidType(), adnSettings.placementType);
                event.putParam("request_id", requestId);
                // Carries the same bid type value that buildEvent already put as adn_bid_type,
                // under a second key.
                event.putInt("bidding_type", adnSettings.getAdnBidType());
                // The task's bidding mode is attached as price_se_tp only for settings whose bid
                // type is 2; other bid types leave the key out.
                if (adnSettings.getAdnBidType() == 2) {
                    event.putInt("price_se_tp", task.getBiddingMode());
                }
                if (resultType == 1) {
                    // String.valueOf on a double follows Double.toString, so 2.5 becomes "2.5" but
                    // 0.0005 becomes "5.0E-4".
                    event.putParam("price", String.valueOf(price));
                    event.putLong("price_re_cost", cost);
                }
                // search_id is left out whenever StringUtil2.isNotEmpty rejects it, so the key is
                // absent rather than blank.
                if (StringUtil2.isNotEmpty(searchId)) {
                    event.putParam("search_id", searchId);
                }
                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Same as reportAdMediaDetail with fetch_step fixed at 0.
     */
    public static void reportAdMedia(BusinessContext context, boolean isPreloadLoad, boolean eDataIsUseless, boolean supportNewVideoAdExpand) {
        reportAdMediaDetail(context, isPreloadLoad, eDataIsUseless, supportNewVideoAdExpand, 0);
    }

    /**
     * Reports mediation/ad_media through the provider's map-based report overload, so no slot key
     * or task id is attached. eDataIsUseless goes to force_u, isPreloadLoad to back_url and
     * supportNewVideoAdExpand to fetch_all, each as "1" or "0", while fetchStep goes out as a
     * decimal string. For example, (context, true, false, true, 3) gives back_url "1", force_u
     * "0", fetch_all "1" and fetch_step "3".
     */
    public static void reportAdMediaDetail(final BusinessContext context, final boolean isPreloadLoad, final boolean eDataIsUseless, final boolean supportNewVideoAdExpand, final int fetchStep) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                // LinkedHashMap keeps insertion order, so the provider sees force_u, back_url,
                // fetch_all and fetch_step in that order.
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("force_u", eDataIsUseless ? "1" : "0");
                params.put("back_url", isPreloadLoad ? "1" : "0");
                params.put("fetch_all", supportNewVideoAdExpand ? "1" : "0");
                params.put("fetch_step", String.valueOf(fetchStep));
                context.getSlotProvider().report("mediation", "ad_media", params);
            }
        });
    }

    /**
     * Reports fetchad/ad_fetch_res for one fetch attempt with the given status. With an adapter,
     * the event carries its product's adn columns plus search_id and idea_id; with a null adapter
     * it carries only the task's slot key and id. task must be non-null either way, because the
     * report goes through task.context.
     */
    public static void reportFetchState(AdTask task, int status, BaseAdAdapter adapter, AdError2 error) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                SessionEvent event;
                if (adapter != null) {
                    AdProduct product = adapter.getAdProduct();
                    // The bid type is optional; -1 when it is missing or not an Integer.
                    Object bidType = product.extras.get(1007, null);
                    // For adapter-based events the two SessionEvent id positions are filled from
                    // product.getLabel() and product.getSourceName(), not from the task's slotKey
                    // and taskId.
                    event = buildEvent("fetchad", "ad_fetch_res",
                            product.getLabel(), product.getSourceName(), product.getPlacementId(),
                            product.getAdnId(), product.getAdnNodeType(), product.getPriority(),
                            bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, product.getAdType());
                    event.putParam("search_id", product.getSearchId());
                    event.putParam("idea_id", product.getIdeaId());
                } else {
                    event = new SessionEvent("fetchad", "ad_fetch_res", task.slotKey, task.taskId);
                }
                // state is sent as a string param. The error codes are added only when error is
                // non-null, so a report without an error carries neither e_code nor e_sub_code.
                event.putParam("state", String.valueOf(status));
                if (error != null) {
                    event.putInt("e_code", error.getErrorCode());
                    event.putInt("e_sub_code", error.getSubCode());
                }

                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Reports a loadad event whose action name comes from the caller. The emptiness check on
     * action runs inside the posted Runnable, so a null or empty action still posts a task that
     * then reports nothing. With an adapter, the product's price is sent as a string, so 1.25
     * becomes "1.25".
     */
    public static void reportLoadAd(AdTask task, final String action, final BaseAdAdapter adapter, final AdError2 error) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                if (StringUtil2.isNotEmpty(action)) {
                    SessionEvent event;
                    if (adapter == null) {
                        event = new SessionEvent("loadad", action, task.slotKey, task.taskId);
                    } else {
                        AdProduct product = adapter.getAdProduct();
                        Object bidType = product.extras.get(1007, null);
                        event = buildEvent("loadad", action,
                                product.getLabel(), product.getSourceName(), product.getPlacementId(),
                                product.getAdnId(), product.getAdnNodeType(), product.getPriority(),
                                bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, product.getAdType());
                        event.putParam("search_id", product.getSearchId());
                        event.putParam("idea_id", product.getIdeaId());
                        event.putParam("price", String.valueOf(adapter.getAdProduct().getPrice()));
                    }

                    // load_type is added in both branches, so every loadad event from this method
                    // carries the task's load type.
                    event.putInt("load_type", task.loadType);
                    if (error != null) {
                        event.putInt("e_code", error.getErrorCode());
                        event.putInt("e_sub_code", error.getSubCode());
                    }

                    task.context.getSlotProvider().report(event);
                }
            }
        });
    }

    /**
     * Reports bidding/task_bid_result for a task. Winner columns are added only when priceAd is
     * non-null, so a round without one sends just state.
     */
    public static void reportBidResult(AdTask task, final int state, final PriceAd priceAd) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                SessionEvent event = new SessionEvent("bidding", "task_bid_result", task.slotKey, task.taskId);
                event.putInt("state", state);
                if (priceAd != null) {
                    // Winner fields come from the AdnSettings of the given PriceAd; adnIndex is
                    // sent as bid_win_priority, and hasBid() as bid_win_sticky_top "1" or "0".
                    AdnSettings winSettings = priceAd.getAdnInfo();
                    event.putInt("bid_win_ad_type", winSettings.placementType);
                    event.putParam("bid_win_node_pid", winSettings.getPlacementId());
                    event.putInt("bid_win_adn_id", winSettings.getAdnId());
                    event.putInt("bid_win_bid_type", winSettings.getAdnBidType());
                    event.putParam("bid_win_sticky_top", winSettings.hasBid() ? "1" : "0");
                    event.putParam("bid_win_adn_name", winSettings.getAdnName());
                    event.putInt("bid_win_priority", winSettings.adnIndex);
                }

                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Reports fetchad/ad_error with both codes as int params. A null adnSettings still produces
     * the event, only without the adn columns.
     */
    public static void reportAdError(AdTask task, final AdnSettings adnSettings, final int errorCode, final int subErrorCode) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                SessionEvent event;
                if (adnSettings == null) {
                    event = new SessionEvent("fetchad", "ad_error", task.slotKey, task.taskId);
                } else {
                    event = buildEvent("fetchad", "ad_error", task.slotKey, task.taskId,
                            adnSettings.getPlacementId(), adnSettings.getAdnId(), adnSettings.adnStatus, adnSettings.adnIndex, adnSettings.getAdnBidType(), adnSettings.placementType);
                }

                event.putInt("e_code", errorCode);
                event.putInt("e_sub_code", subErrorCode);
                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Reports a usead event whose action is the select string, with the adapter's product columns
     * and price. adapter must be non-null, and it is first dereferenced inside the posted
     * Runnable, so a null fails there rather than at the call.
     */
    public static void reportAdUsed(AdTask task, final String select, final BaseAdAdapter adapter) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                AdProduct product = adapter.getAdProduct();
                Object bidType = product.extras.get(1007, null);
                SessionEvent event = buildEvent("usead", select,
                        product.getLabel(), product.getSourceName(), product.getPlacementId(),
                        product.getAdnId(), product.getAdnNodeType(), product.getPriority(),
                        bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, product.getAdType());
                event.putParam("search_id", product.getSearchId());
                event.putParam("idea_id", product.getIdeaId());
                event.putParam("price", String.valueOf(adapter.getAdProduct().getPrice()));
                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Reports rawdata/ad_asset describing the creative. It sends the product key, idea id, title,
     * description, an extras value with an empty-string default as a_avrn, the icon URL, the cover
     * URLs, the target URL and the price. adapter must be non-null.
     */
    public static void reportRawAdData(AdTask task, final BaseAdAdapter adapter) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                AdProduct adProduct = adapter.getAdProduct();
                AdProduct product = adapter.getAdProduct();
                Object bidType = product.extras.get(1007, null);
                SessionEvent event = buildEvent("rawdata", "ad_asset",
                        product.getLabel(), product.getSourceName(), product.getPlacementId(),
                        product.getAdnId(), product.getAdnNodeType(), product.getPriority(),
                        bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, product.getAdType());

                event.putParam("search_id", product.getSearchId());
                event.putParam("idea_id", product.getIdeaId());
                event.putParam("src", adProduct.getProductKey());
                event.putParam("id", adProduct.getIdeaId());
                event.putParam("a_title", adProduct.getTitle());
                event.putParam("a_desc", adProduct.getDescription());
                event.putParam("a_avrn", adProduct.extras.get(527, ""));

                // a_icon is added only when a material exists and its url passes
                // StringUtil2.isNotEmpty.
                if (adProduct.getMaterial() != null) {
                    String icon = adProduct.getMaterial().url;
                    if (StringUtil2.isNotEmpty(icon)) {
                        event.putParam("a_icon", icon);
                    }
                }

                if (adProduct.getImages() != null) {
                    // Each image URL is followed by ';', so images "a.jpg" and "b.jpg" give
                    // a_cover "a.jpg;b.jpg;". A null url is concatenated as "null;", and an empty
                    // list yields "", which StringUtil2.isNotEmpty is checked against before
                    // a_cover is added.
                    StringBuilder picUrls = new StringBuilder();
                    List<AdWrapper.AdSize2> images = adProduct.getImages();
                    if (images != null) {
                        for (int i = 0; i < images.size(); i++) {
                            picUrls.append(images.get(i).url + ";");
                        }
                    }
                    String url = picUrls.toString();
                    if (StringUtil2.isNotEmpty(url)) {
                        event.putParam("a_cover", url);
                    }
                }

                event.putParam("a_cta", adProduct.getTargetUrl());
                event.putParam("a_price", String.valueOf(adProduct.getPrice()));
                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Reports banner/banner_load from adnSettings and the task ids. A success sends result "1" and
     * the cost as a string; a failure sends result "0" with reason always "0".
     */
    public static void reportBannerLoad(AdTask task, final AdnSettings adnSettings, final boolean success, final long cost) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                SessionEvent event = buildEvent("banner", "banner_load", task.slotKey, task.taskId,
                        adnSettings.getPlacementId(), adnSettings.getAdnId(), adnSettings.adnStatus, adnSettings.adnIndex, adnSettings.getAdnBidType(), adnSettings.placementType);

                event.putParam("result", success ? "1" : "0");
                if (success) {
                    event.putParam("cost", String.valueOf(cost));
                } else {
                    event.putParam("reason", String.valueOf(0));
                }

                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Returns before posting when adapter is null, so no v_p_prg event is made. result goes out as
     * an int, while platform and duration become strings under plt and dura.
     */
    public static void reportVideoProgress(AdTask task, final BaseAdAdapter adapter, final String dspName, final String dspNameV, final int platform, final long duration, final int result) {
        if (adapter == null) {
            return;
        }
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                AdProduct adProduct = adapter.getAdProduct();
                Object bidType = adProduct.extras.get(1007, null);
                SessionEvent event = buildEvent("video", "v_p_prg",
                        adProduct.getLabel(), adProduct.getSourceName(), adProduct.getPlacementId(),
                        adProduct.getAdnId(), adProduct.getAdnNodeType(), adProduct.getPriority(),
                        bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, adProduct.getAdType());

                event.putParam("search_id", adProduct.getSearchId());
                event.putParam("idea_id", adProduct.getIdeaId());
                event.putInt("result", result);
                event.putParam("dsp_name", dspName);
                event.putParam("plt", String.valueOf(platform));
                event.putParam("dura", String.valueOf(duration));
                event.putParam("dsp_name_v", dspNameV);

                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Reports video/v_p_clk with logId under the logtype key and endBehav as ex_b. Unlike
     * reportVideoProgress there is no null check, so adapter must be non-null.
     */
    public static void reportVideoClick(AdTask task, final BaseAdAdapter adapter, final String dspName, final String dspNameV, final String logId, final int endBehav) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                AdProduct adProduct = adapter.getAdProduct();
                Object bidType = adProduct.extras.get(1007, null);
                SessionEvent event = buildEvent("video", "v_p_clk",
                        adProduct.getLabel(), adProduct.getSourceName(), adProduct.getPlacementId(),
                        adProduct.getAdnId(), adProduct.getAdnNodeType(), adProduct.getPriority(),
                        bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, adProduct.getAdType());

                event.putParam("search_id", adProduct.getSearchId());
                event.putParam("idea_id", adProduct.getIdeaId());
                event.putParam("logtype", logId);
                event.putParam("ex_b", String.valueOf(endBehav));
                event.putParam("dsp_name", dspName);
                event.putParam("dsp_name_v", dspNameV);

                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Reports video/v_vp_res from adnSettings and the task ids rather than from an adapter.
     * errorCode, endBehav, warnNum and platform all go out as strings, and success as "1" or "0".
     */
    public static void reportVideoPlayResult(AdTask task, final AdnSettings adnSettings, final String dspName, final String dspNameV, final boolean success, final int errorCode, final int endBehav, final int warnNum, final int platform) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                SessionEvent event = buildEvent("video", "v_vp_res",
                        task.slotKey, task.taskId, adnSettings.getPlacementId(), adnSettings.getAdnId(),
                        adnSettings.adnStatus, adnSettings.adnIndex, adnSettings.getAdnBidType(), adnSettings.placementType);

                event.putParam("result", success ? "1" : "0");
                event.putParam("e_code", String.valueOf(errorCode));
                event.putParam("ex_b", String.valueOf(endBehav));
                event.putParam("dsp_name", dspName);
                event.putParam("plt", String.valueOf(platform));
                event.putParam("dsp_name_v", dspNameV);
                event.putParam("wrnum", String.valueOf(warnNum));

                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Returns early on a null adapter. errorCode and endBehav arrive as strings and are put
     * unchanged, whereas reportVideoPlayResult converts ints.
     */
    public static void reportVideoPlayState(AdTask task, final BaseAdAdapter adapter, final String dspName, final String dspNameV, final boolean success, final String errorCode, final String endBehav, final int platform) {
        if (adapter == null) {
            return;
        }
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                AdProduct adProduct = adapter.getAdProduct();
                Object bidType = adProduct.extras.get(1007, null);
                SessionEvent event = buildEvent("video", "v_p_res",
                        adProduct.getLabel(), adProduct.getSourceName(), adProduct.getPlacementId(),
                        adProduct.getAdnId(), adProduct.getAdnNodeType(), adProduct.getPriority(),
                        bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, adProduct.getAdType());

                event.putParam("search_id", adProduct.getSearchId());
                event.putParam("idea_id", adProduct.getIdeaId());
                event.putParam("result", success ? "1" : "0");
                event.putParam("e_code", errorCode);
                event.putParam("ex_b", endBehav);
                event.putParam("dsp_name", dspName);
                event.putParam("plt", String.valueOf(platform));
                event.putParam("dsp_name_v", dspNameV);

                task.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Reports video/vi_load with state "0", built from adnSettings and the task ids.
     * VideoLoadSuccessEvent sends the same action with state "1", built from an adapter's product,
     * and errorCode here is put as given.
     */
    public static void reportVideoLoad(final AdTask adTask, final AdnSettings adnSettings, final String dspName, final String dspNameV,
                                       final int tCount, final long cost, final String requestUrl, final String netType, final String errorCode) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                SessionEvent event = buildEvent("video", "vi_load",
                        adTask.slotKey, adTask.taskId, adnSettings.getPlacementId(), adnSettings.getAdnId(),
                        adnSettings.adnStatus, adnSettings.adnIndex, adnSettings.getAdnBidType(), adnSettings.placementType);

                event.putParam("state", "0");
                event.putParam("dsp_name", dspName);
                event.putParam("dsp_name_v", dspNameV);
                event.putParam("url", requestUrl);
                event.putParam("net_t", netType);
                event.putParam("t_count", String.valueOf(tCount));
                event.putParam("cost", String.valueOf(cost));
                event.putParam("e_code", errorCode);

                adTask.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Reports cache/cache_put for an adapter's ad. ad_from carries the product's isValid() and
     * ad_type the adapter's isReady(), each as "1" or "0"; ad_type is also a key that buildEvent
     * writes with putInt.
     */
    public static void reportCachePut(final AdTask adTask, final BaseAdAdapter adapter) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                AdProduct adProduct = adapter.getAdProduct();
                Object bidType = adProduct.extras.get(1007, null);
                SessionEvent event = buildEvent("cache", "cache_put",
                        adProduct.getLabel(), adProduct.getSourceName(), adProduct.getPlacementId(),
                        adProduct.getAdnId(), adProduct.getAdnNodeType(), adProduct.getPriority(),
                        bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, adProduct.getAdType());

                event.putParam("search_id", adProduct.getSearchId());
                event.putParam("idea_id", adProduct.getIdeaId());
                event.putParam("ad_from", adapter.getAdProduct().isValid() ? "1" : "0");
                event.putParam("ad_type", adapter.isReady() ? "1" : "0");

                adTask.context.getSlotProvider().report(event);
            }
        });
    }

    /**
     * Sends the same columns as reportCachePut plus the int reason, but reports through the given
     * BusinessContext rather than through a task's.
     */
    public static void reportCacheClear(final BusinessContext context, final BaseAdAdapter adapter, final int reason) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public final void run() {
                AdProduct adProduct = adapter.getAdProduct();
                Object bidType = adProduct.extras.get(1007, null);
                SessionEvent event = buildEvent("cache", "cache_clear",
                        adProduct.getLabel(), adProduct.getSourceName(), adProduct.getPlacementId(),
                        adProduct.getAdnId(), adProduct.getAdnNodeType(), adProduct.getPriority(),
                        bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, adProduct.getAdType());

                event.putParam("search_id", adProduct.getSearchId());
                event.putParam("idea_id", adProduct.getIdeaId());
                event.putParam("ad_from", adapter.getAdProduct().isValid() ? "1" : "0");
                event.putParam("ad_type", adapter.isReady() ? "1" : "0");
                event.putInt("reason", reason);

                context.getSlotProvider().report(event);
            }
        });
    }

    /** A bidding price request went out (bidding/ad_price_req_send). */
    public static final class PriceRequestStartReport implements Runnable {
        private final AdTask task;
        private final String requestId;
        private final int biddingMode;

        /**
         * Stores the values for a later run; task.slotKey, task.taskId and task.context are read
         * only when run executes.
         */
        public PriceRequestStartReport(AdTask task, String requestId, int biddingMode) {
            this.task = task;
            this.requestId = requestId;
            this.biddingMode = biddingMode;
        }

        @Override
        public void run() {
            SessionEvent event = new SessionEvent("bidding", "ad_price_req_send", task.slotKey, task.taskId);
            event.putParam("request_id", requestId);
            event.putInt("bidding_mode", biddingMode);
            task.context.getSlotProvider().report(event);
        }
    }

    /** A bidding price request ended (bidding/ad_price_req_result). */
    public static final class PriceRequestResultReport implements Runnable {
        private final AdTask task;
        private final String requestId;
        private final int biddingMode;
        private final int success;
        private final long cost;
        private final int responseCode;
        private final String searchId;

        /**
         * success is an int, not a boolean, and is sent unchanged as state; cost goes out as a
         * long, and responseCode as res_code.
         */
        public PriceRequestResultReport(AdTask task, String requestId, int biddingMode, int success, long cost, int responseCode, String searchId) {
            this.task = task;
            this.requestId = requestId;
            this.biddingMode = biddingMode;
            this.success = success;
            this.cost = cost;
            this.responseCode = responseCode;
            this.searchId = searchId;
        }

        @Override
        public void run() {
            SessionEvent event = new SessionEvent("bidding", "ad_price_req_result", task.slotKey, task.taskId);
            event.putParam("request_id", requestId);
            event.putInt("bidding_mode", biddingMode);
            event.putInt("state", success);
            event.putLong("cost", cost);
            event.putInt("res_code", responseCode);
            // search_id is added only when StringUtil2.isNotEmpty accepts it.
            if (StringUtil2.isNotEmpty(searchId)) {
                event.putParam("search_id", searchId);
            }
            task.context.getSlotProvider().report(event);
        }
    }

    /** Bidding started for a task (bidding/bid_start). */
    public static final class BiddingStartReport implements Runnable {
        private final AdTask task;

        /**
         * Only the task's slot key and id are sent, with no extra params.
         */
        public BiddingStartReport(AdTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.context.getSlotProvider().report(new SessionEvent("bidding", "bid_start", task.slotKey, task.taskId));
        }
    }

    /** A queued task was taken up again (loadad/task_pending). */
    public static final class PendingTaskReport implements Runnable {
        private final AdTask task;

        /**
         * Sends task.loadType as it stands when run executes.
         */
        public PendingTaskReport(AdTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            SessionEvent event = new SessionEvent("loadad", "task_pending", task.slotKey, task.taskId);
            event.putInt("load_type", task.loadType);
            task.context.getSlotProvider().report(event);
        }
    }

    /** A load task started (loadad/task_start). */
    public static final class TaskStartReport implements Runnable {
        private final AdTask task;

        /**
         * Sends task.loadType and task.adType as they stand when run executes.
         */
        public TaskStartReport(AdTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            SessionEvent event = new SessionEvent("loadad", "task_start", task.slotKey, task.taskId);
            event.putInt("load_type", task.loadType);
            event.putInt("ad_type", task.adType);
            task.context.getSlotProvider().report(event);
        }
    }

    /** Whether a cache load found an ad (cache/cache_hit, hit "1" or "0"). */
    public static final class CacheHitReport implements Runnable {
        private final AdTask task;
        private final boolean hit;

        /**
         * hit is sent as "1" for true and "0" for false.
         */
        public CacheHitReport(AdTask task, boolean hit) {
            this.task = task;
            this.hit = hit;
        }

        @Override
        public void run() {
            SessionEvent event = new SessionEvent("cache", "cache_hit", task.slotKey, task.taskId);
            event.putParam("hit", hit ? "1" : "0");
            task.context.getSlotProvider().report(event);
        }
    }

    /**
     * Creates a SessionEvent with the given module, action and two ids, then adds the adn columns.
     * adnId becomes adn_id, nodeType adn_node_type, priority priority, compatType ad_type and
     * bidType adn_bid_type, and placementId is added as a string param. The method is
     * package-private so the event classes beside it share the same column set. Settings-based
     * callers pass adnStatus as nodeType and adnIndex as priority. Adapter-based callers pass -1
     * as bidType when the product extras hold no Integer there.
     */
    static SessionEvent buildEvent(final String module, final String event, String slotKey, String uuid, String placementId, int adnId, int nodeType, int priority, int bidType, int compatType) {
        SessionEvent temp = new SessionEvent(module, event, slotKey, uuid);

        temp.putInt("adn_id", adnId);
        temp.putInt("adn_node_type", nodeType);
        temp.putInt("priority", priority);
        temp.putInt("ad_type", compatType);
        temp.putInt("adn_bid_type", bidType);
        temp.putParam("placement_id", placementId);

        return temp;
    }

}
