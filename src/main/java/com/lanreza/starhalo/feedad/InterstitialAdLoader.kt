/*
 * Keeps a queue of preloaded interstitial ads for one placement, chosen by adType, and hands them
 * out under daily-cap and frequency rules that are kept in SpUtils so they survive restarts.
 * Construction resets the frequency counter and creates the AdSource only if the placement passes
 * its switch and daily cap. The first getAdToShow call starts preloading through loadAd, whose
 * listener fills readyAds. Each successful pollAd resets the frequency counter and records the
 * show time and today's count. After each show attempt that passes canShow, the next preload is
 * scheduled 30 seconds later.
 */
package com.lanreza.starhalo.feedad

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ixnobex.feature.ad.mediator.publish.AdProvider
import com.ixnobex.feature.ad.mediator.publish.AdSource
import com.ixnobex.feature.ad.mediator.publish.adinfo.AdInfo
import com.ixnobex.feature.ad.mediator.publish.adinfo.ContextualAdInfo
import com.ixnobex.feature.ui.TimeFormatter
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.util.ToastUtils
import com.lanreza.starhalo.common.CommonFlags
import com.lanreza.starhalo.entity.AdConfigEntity
import com.lanreza.starhalo.entity.FeedAdConfig
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.utils.DateUtils
import com.lanreza.starhalo.utils.LogUtils
import com.lanreza.starhalo.utils.SpUtils

class InterstitialAdLoader(
    private val context: Context?,
    private val adConfig: AdConfigEntity,
    private val adType: Int,
    private var mediator: AdProvider?
) {

    /**
     * Counts delayed retries after load errors; the retry runnable adds one, and only a non-retry
     * loadAd sets it back to 0.
     */
    private var retryCount = 0

    /**
     * True between loadAd starting a request and onStart or onError clearing it; while true,
     * further loadAd calls return at once.
     */
    private var loading = false
    /**
     * FIFO queue of loaded ads: the listener appends and pollAd takes from index 0.
     */
    private val readyAds = ArrayList<ContextualAdInfo>()
    private val handler = Handler(Looper.getMainLooper())

    private var feedAdConfig: FeedAdConfig? = null
    /**
     * The three keys end with the placementId. For an adType other than 6, 7 or 8, feedAdConfig
     * stays null and the keys end in "null".
     */
    private val showTimeKey: String
    private val todayTimesKey: String
    private val frequencyKey: String
    private var tracker: FeedReporter? = null
    /**
     * Lets the first getAdToShow call start a preload when none has run yet.
     */
    private var firstLoad = true

    /**
     * 插屏广告加载源
     */
    private var adLoader: AdSource? = null

    companion object {
        private const val TAG = "InterstitialAdLoader"
    }

    init {
        tracker = FeedReporter()
        when (adType) {
            6 -> feedAdConfig = adConfig.interstitial_ad?.feed_download
            7 -> feedAdConfig = adConfig.interstitial_ad?.detail_download
            8 -> feedAdConfig = adConfig.interstitial_ad?.my_post_download
        }

        showTimeKey = "k_last_show_interstitial_ad_time_" + feedAdConfig?.placementId
        todayTimesKey = "k_today_show_interstitial_ad_times_" + feedAdConfig?.placementId
        frequencyKey = "k_ad_fre_times" + feedAdConfig?.placementId

        LogUtils.debug(TAG, "initFeedAdLoader= $adType")
        //创建时清零一次频控计数，不重置展示时间
        updateFrequencyCount(true)

        if (adLoader == null && context != null) {
            // Action 0 checks only the switch and the daily cap and reports nothing. With a null
            // feedAdConfig the cap falls back to 0, so showTimes < 0 fails and no AdSource is
            // created.
            if (canShow(0)) {
                if (mediator == null) {
                    mediator = AdLoaderHelper.getInstance(context)
                        .initAdManager(context)
                }
                adLoader = mediator?.createSource(
                    context,
                    feedAdConfig?.placementId
                ) as AdSource?
            }
        }
    }

    fun getAdType(): Int {
        return adType
    }

    @Synchronized
    fun pollAd(): ContextualAdInfo? {
        // An empty queue counts as a missed chance: the frequency counter goes up by one so a
        // later show is not held back further.
        if (readyAds.size <= 0) {
            updateFrequencyCount(false)
            return null
        }
        val ad = readyAds[0]
        readyAds.removeAt(0)
        // A handed-out ad restarts the gap count at 0; saveShowTime then raises today's total,
        // which canShow reads for the daily cap.
        updateFrequencyCount(true)
        //show time must save
        saveShowTime()
        return ad
    }

    /**
     * check can show request
     * 按顺序返回可展示的广告数据
     */
    fun getAdToShow(from: Int): ContextualAdInfo? {
        if (firstLoad) {
            firstLoad = false
            preloadIfNeeded()
        }
        val newUser = isNewUser()
        // Every call reports "start", even when canShow blocks; the block itself is reported
        // inside canShow.
        tracker!!.reportAdInterstitialShow(if (newUser) 1 else 0, "start", from, "")
        if (canShow(2, from)) {
            val ad = pollAd()
            // canShow passed but the queue is empty; pollAd has already raised the frequency
            // counter.
            if (ad == null) {
                if (CommonFlags.devMode) {
                    ToastUtils.showShortAsync("No interstitialAd AD to show")
                }
                LogUtils.debug(TAG, "getAdToShow:: no ad")

                tracker!!.reportAdInterstitialShow(
                    if (newUser) 1 else 0,
                    "fail",
                    from,
                    "prepare_no_fill"
                )
            } else {
                tracker!!.reportAdInterstitialShow(if (newUser) 1 else 0, "suc", from, "")
            }
            //show了才重置状态
            handler.removeMessages(0)
            handler.postDelayed({ preloadIfNeeded() }, 30000)
            return ad
        }
        // A blocked show also raises the counter. For example, with fre set to 3, three blocked
        // calls leave the stored count at 3, so the fourth call computes 4 >= 3 and may show.
        updateFrequencyCount(false)
        return null
    }

    /**
     * to request ad
     */
    fun loadAd(isRetry: Boolean) {

        if (loading) {
            return
        }

        val newUser = isNewUser()
        tracker?.reportAdInterstitialPrepare(if (newUser) 1 else 0, "start", "")

        if (adLoader != null) {
            // A non-retry call clears retryCount and any pending delayed task, so a fresh request
            // does not add to the error budget of an earlier one.
            if (canShow(1)) {
                if (!isRetry) {
                    //not retry 说明有可能需要重置
                    retryCount = 0
                    handler.removeMessages(0)
                }
                loading = true

                adLoader?.setListener(object : AdSource.Listener {
                    override fun onStart() {
                        loading = false
                        // On onStart, the source's current adInfo is queued only if it is a
                        // ContextualAdInfo. preloadIfNeeded then requests more only while the
                        // queue is empty.
                        val ad = adLoader?.adInfo as? ContextualAdInfo
                        ad?.let {
                            synchronized(this) {
                                readyAds.add(it)
                                LogUtils.debug(TAG, "AdPlatform= ${getAdType()} =${it.platform}")
                            }
                        }
                        tracker?.reportAdInterstitialPrepare(if (newUser) 1 else 0, "suc", "")

                        preloadIfNeeded()
                    }

                    override fun onError(errorCode: Int, msg: String) {
                        loading = false
                        LogUtils.debug(
                            TAG,
                            "onLoadError= type= ${getAdType()}  errorCode= $errorCode  msg= $msg"
                        )
                        tracker?.reportAdInterstitialPrepare(
                            if (newUser) 1 else 0,
                            "fail",
                            "load_fail"
                        )
                        // 加载失败后延时重试，最多 10 次
                        if (retryCount < 10) {
                            handler.removeMessages(0)
                            handler.postDelayed(
                                {
                                    retryCount++
                                    loadAd(true)
                                },
                                30000
                            )
                        }
                    }

                    override fun onLoaded(adInfo: AdInfo, error: Boolean) {
                        LogUtils.debug(TAG, "onAdClosed=   $error")
                        // The two-argument onLoaded callback only logs and tops up the queue.
                        preloadIfNeeded()
                    }

                    override fun onLoaded(adInfo: AdInfo) {
                        // The one-argument onLoaded is reported as a click.
                        tracker?.reportAdInterstitialClick(if (newUser) 1 else 0)
                        LogUtils.debug(TAG, "onClicked= $adInfo ")
                    }
                })
            }
        }
    }

    /**
     * frequent control
     *  @param action 0 - 创建时检查, 1 - 加载前检查, 2 - go to show
     *  @param from 展示来源，仅用于上报
     */
    private fun canShow(action: Int, from: Int = 0): Boolean {
        val newUser = isNewUser()
        // A switch value of 0 blocks every action. Actions 1 and 2 report the block, with
        // sub_switch as the reason.
        feedAdConfig?.let {
            // 广告位置开关
            if (it.switch == 0) {
                when (action) {
                    1 -> {
                        tracker?.reportAdInterstitialPrepare(if (newUser) 1 else 0, "block", "sub_switch")
                    }
                    2 -> {
                        tracker?.reportAdInterstitialShow(if (newUser) 1 else 0, "block", from, "sub_switch")
                    }
                }

                return false
            }
        }

        // 总条数、频控计算
        val showTimes =
            if (FormatUtils.isZero(SpUtils.getLong(showTimeKey)) || !TimeFormatter.isToday(SpUtils.getLong(showTimeKey))) 0 else SpUtils.getInt(
                todayTimesKey,
                0
            )
        var fre = SpUtils.getInt(frequencyKey, 0)

        LogUtils.debug(TAG, "showTimes= $adType =$showTimes")

        //广告单日最大展示次数控制
        var showTimesCheck = false
        // The cap depends on whether the user is new. For example, with oldUserMaxShowCount 5 and
        // 5 shows today, 5 < 5 is false and the request is blocked. A missing config gives a cap
        // of 0, which always blocks.
        showTimesCheck = if (newUser) {
            showTimes < (feedAdConfig?.newUserMaxShowCount ?: 0)
        } else {
            showTimes < (feedAdConfig?.oldUserMaxShowCount ?: 0)
        }

        if (!showTimesCheck) {
            when (action) {
                1 -> {
                    tracker?.reportAdInterstitialPrepare(if (newUser) 1 else 0, "block", "sub_max_block")
                }
                2 -> {
                    tracker?.reportAdInterstitialShow(if (newUser) 1 else 0, "block", from, "sub_max_block")
                }
            }
            return false
        }

        // Only action 2 checks the gap. The stored count plus one must reach newFre or fre. For
        // example, with a stored count of 2 and fre 3, the result is 3 >= 3, so the show is
        // allowed.
        if (action == 2) {
            fre++
            if (newUser) {
                showTimesCheck = fre >= (feedAdConfig?.newFre ?: 0)
            } else {
                showTimesCheck = fre >= (feedAdConfig?.fre ?: 0)
            }

            LogUtils.debug(TAG, "can show fre == ${fre - 1}  =$showTimesCheck")
            if (showTimesCheck) {
            } else {
                tracker?.reportAdInterstitialShow(if (newUser) 1 else 0, "block", from, "cd_and_fre")
                return false
            }
        }

        // For actions 0 and 1, this is simply the result of the daily-cap check.
        return showTimesCheck
    }

    /**
     * 新用户：安装后 is_new_duration 天之内
     */
    private fun isNewUser() = run {
        val newUserDay =
            DateUtils.daysBetween(SpUtils.getLong("k_install_time"),
                System.currentTimeMillis())
        // The user counts as new when the whole days from the stored install time to now are fewer
        // than is_new_duration.
        newUserDay < adConfig.is_new_duration
    }

    private fun updateFrequencyCount(reset: Boolean) {
        if (reset) {
            SpUtils.putInt(frequencyKey, 0)
        } else {
            var count = SpUtils.getInt(frequencyKey, 0)
            count++
            SpUtils.putInt(frequencyKey, count)
        }
    }

    private fun saveShowTime() {
        // On the very first show, or the first show of a day, the count starts at 1 instead of
        // adding to an old value.
        if (FormatUtils.isZero(SpUtils.getLong(showTimeKey)) || !TimeFormatter.isToday(SpUtils.getLong(showTimeKey))) {
            //first time today to show ad
            SpUtils.putInt(todayTimesKey, 1)
            LogUtils.debug(TAG, "saveShowAdTime== $adType ==" + 1)
        } else {
            // Same-day show: the stored count goes up by one. For example, 2 becomes 3.
            var todayCount = SpUtils.getInt(todayTimesKey, 0)
            SpUtils.putInt(todayTimesKey, ++todayCount)
            LogUtils.debug(TAG, "saveShowAdTime== $adType ==$todayCount")
        }

        // Saving the current time makes the next canShow and saveShowTime treat today's count as
        // valid.
        SpUtils.putLong(showTimeKey, System.currentTimeMillis())
    }


    /**
     * 没有缓存的广告时开始加载
     */
    fun preloadIfNeeded() {
        // A request is made only when the queue is empty, so at most one ad is preloaded per
        // round; loadAd also ignores the call while a load is still running.
        if (readyAds.size < 1) {
            loadAd(false)
        }
    }
}
