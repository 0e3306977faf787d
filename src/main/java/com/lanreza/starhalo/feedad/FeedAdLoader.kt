/*
 * Keeps a small queue of native ads for one feed placement and hands them out under persisted
 * frequency rules. The constructor picks the placement's FeedAdConfig from the ad type. Only when
 * the initial gate passes does it create the ad source, and it can also schedule a delayed first
 * load. loadAd registers a listener whose success callback appends an ad and calls loadIfNeeded
 * again, so loading repeats until the queue holds one ad per configured position, with timed
 * retries after errors. Callers pull ads through requestAd, takeAd or addAdsToList, and each pull
 * goes through canShowAd and updates the stored show time, daily count and frequency counter.
 */
package com.lanreza.starhalo.feedad

import android.content.Context
import android.os.Handler
import com.ixnobex.feature.ad.mediator.publish.AdProvider
import com.ixnobex.feature.ad.mediator.publish.AdSource
import com.ixnobex.feature.ad.mediator.publish.adinfo.AdInfo
import com.ixnobex.feature.ad.mediator.publish.adinfo.NativeAdInfo
import com.ixnobex.feature.ui.TimeFormatter
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.util.ToastUtils
import com.lanreza.starhalo.common.CommonFlags
import com.lanreza.starhalo.entity.AdConfigEntity
import com.lanreza.starhalo.entity.FeedAdConfig
import com.lanreza.starhalo.entity.PostMixUIEntity
import com.lanreza.starhalo.entity.VideoEntity
import com.lanreza.starhalo.ui.detail.adapter.VideoDetailUnionAdapter.ListItem
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.utils.DateUtils
import com.lanreza.starhalo.utils.LogUtils
import com.lanreza.starhalo.utils.SpUtils

/**
 * With a null context, or when the initial gate fails, no ad source is created, so every later
 * loadAd returns at its adLoader check and the queue stays empty for the loader's lifetime.
 */
class FeedAdLoader(
    private val mContext: Context?,
    private val adConfig: AdConfigEntity,
    private val mAdType: Int,//广告位类型 1:trending_feed 2:status_feed 3:topic 4:exit_pop 5:status_detail
    private var adManager: AdProvider?,
    delayInit: Boolean//是否需要延迟初始化 delayInitTime 后才初始化
) {
    private val TAG = "FeedAdLoader"

    private var cachedAds: MutableList<NativeAdInfo> = mutableListOf()//加载好的广告缓存

    private var lastShowTimeKey: String = ""//最近一次展示广告时间的存储key
    /**
     * Number of ads shown on the day of the last show; canShowAd treats it as zero once the stored
     * last show time is no longer today.
     */
    private var todayShowCountKey: String = ""
    /**
     * Number of show attempts blocked for a new user; it is only read while no show time has been
     * stored yet.
     */
    private var noAdTimesKey: String = ""
    /**
     * Frequency counter for old users: set to 1 on a show and advanced on each miss by
     * updateFrequency.
     */
    private var freqCountKey: String = ""
    private var reporter: FeedReporter? = null
    /**
     * Guards start so that its loadIfNeeded runs only on the first call.
     */
    private var initPending = true

    /**
     * Null for an unknown ad type.
     */
    private var config: FeedAdConfig? = null
    private var adLoader: AdSource? = null

    /**
     * Positions where ads go in a list, counted from 1; fixed at construction by whether the user
     * was new then.
     */
    private var adPositions: List<Int>? = null

    /**
     * Created lazily and bound to the looper of the thread that creates it; delayed init and error
     * retries share it.
     */
    private var handler: Handler? = null

    private var failCount = 0//连续加载失败重试的次数

    init {
        // With a null config every limit falls back to 0, so the daily cap check (0 < 0) blocks
        // every request for an unknown type.
        config = when (mAdType) {
            1 -> adConfig.native_ad?.trending_feed
            2 -> adConfig.native_ad.status_feed
            3 -> adConfig.native_ad.topic
            4 -> adConfig.native_ad.exit_pop
            5 -> adConfig.native_ad.status_detail
            else -> null
        }
        // Keys carry the placementId, so loaders with the same placement read and write the same
        // stored counters.
        lastShowTimeKey = "k_last_show_native_ad_time_" + config?.placementId
        todayShowCountKey = "k_today_show_native_ad_times_" + config?.placementId
        noAdTimesKey = "key_no_ad_times_" + config?.placementId
        freqCountKey = "key_ad_fre_times" + config?.placementId
        reporter = FeedReporter()
        LogUtils.debug(TAG, "initFeedAdLoader= $mAdType")
        // canShowAd(0) reports nothing, but it still fails on a closed sub-switch or a reached
        // daily cap, and then nothing is set up.
        if (adLoader == null && mContext != null && canShowAd(0)) {//满足展示条件时才创建广告源
            if (adManager == null) {
                adManager = AdLoaderHelper.getInstance(mContext).initAdManager(mContext)
            }

            adLoader = adManager?.createSource(mContext, config?.placementId)

            adPositions = config?.getAdPosition(isNewUser())
            if (delayInit) {
                val delayInitTime = config?.delayInitTime ?: 0
                // A later loadAd(false) removes queued handler messages, which can cancel this
                // delayed first load if it has not fired yet.
                handler = Handler()
                handler?.postDelayed(object : Runnable {
                    override fun run() {
                        loadAd(false)
                    }
                }, delayInitTime.toLong())
            }
        }
    }


    fun getAdType() = mAdType

    @Synchronized
    fun start() {
        // The delayed init in the constructor does not go through this flag, so both paths can
        // start a load.
        if (initPending) {
            initPending = false
            loadIfNeeded()
        }
    }

    @Synchronized
    fun takeAd(): NativeAdInfo? {
        if (cachedAds.size > 0 && canShowAd(2)) {
            val adInfo = cachedAds[0]
            cachedAds.remove(cachedAds[0])
            updateFrequency(a = true)
            saveShowTime()
            return adInfo
        } else {
            updateFrequency(a = false)
            return null
        }
    }

    fun requestAd(listType: Int): NativeAdInfo? {
        val userType = if (isNewUser()) {
            1
        } else {
            0
        }
        reporter!!.reportAdFeedsShow(
            userType,
            "start",
            listType,
            "",
            ""
        )
        // When the gate blocks, nothing is taken and no reload is started.
        if (canShowAd(2)) {
            val ad = takeAd()
            loadIfNeeded()

            return ad
        }
        return null
    }

    /**
     * 向对应的list中添加广告，listSize为原始大小(传入时尚未增加广告)
     * @param listSize MutableList<Any>?
     */
    fun addAdsToList(listSize: MutableList<Any>?, listType: Int) {
        val userType = if (isNewUser()) {
            1
        } else {
            0
        }
        reporter!!.reportAdFeedsShow(
            userType,
            "start",
            listType,
            "",
            ""
        )
        // Returning here skips the loadIfNeeded at the end, so a blocked fill does not refill the
        // queue.
        if (!canShowAd(2)) {
            return
        }
        if (adPositions != null && adPositions!!.isNotEmpty()) {
            LogUtils.debug(
                TAG,
                "addToList= $mAdType  listSize= ${listSize?.size}  adListSize= ${cachedAds.size}"
            )
            //将广告插入到列表对应位置
            adPositions?.let { index ->
                var position: Int
                // Positions refer to the list as it grows. For example, with positions [3, 6] and
                // 5 items, 5 >= 3 puts an ad at index 2 and the size becomes 6. Then 6 >= 6 puts
                // the next ad at index 5. A position past the current size is skipped.
                for (i in index.indices) {
                    position = index[i]
                    if (position < 1) {
                        position = 1
                    }

                    if (listSize != null) {
                        if (listSize.size >= position) {
                            // The start event for the first position was already sent on entry.
                            if (i > 0) {
                                reporter!!.reportAdFeedsShow(
                                    userType,
                                    "start",
                                    listType,
                                    "",
                                    ""
                                )
                            }

                            val ad = takeAd()
                            if (ad != null) {
                                // For a list type other than 1, 2, 3 or 5, the ad is still taken
                                // from the queue and counted as shown, but nothing is inserted.
                                when (listType) {
                                    1, 3 -> {
                                        val pos = if (position - 1 >= 0) {
                                            position - 1
                                        } else {
                                            0
                                        }
                                        listSize.add(
                                            pos,
                                            PostMixUIEntity.createNativeAdEntity(ad, userType)
                                        )
                                    }
                                    2 -> {
                                        val pos = if (position - 1 >= 0) {
                                            position - 1
                                        } else {
                                            0
                                        }
                                        listSize.add(
                                            pos,
                                            VideoEntity.newNativeAdEntity(ad, userType)
                                        )
                                    }
                                    5 -> {
                                        val pos = if (position - 1 >= 0) {
                                            position - 1
                                        } else {
                                            0
                                        }
                                        listSize.add(pos, ListItem(ad, 666))
                                    }
                                }

                                reporter!!.reportAdFeedsShow(
                                    userType,
                                    "add_to_feed",
                                    listType,
                                    "",
                                    ""
                                )
                            } else {
                                // Reached when the queue is empty or takeAd's own gate blocked.
                                reporter!!.reportAdFeedsShow(
                                    userType,
                                    "fail",
                                    listType,
                                    "prepare_no_fill",
                                    ""
                                )

                                if (CommonFlags.flagOne) {
                                    ToastUtils.showShortAsync("No AD At Place" + position)
                                }
                            }
                        }
                    }
                }
            }
        }
        loadIfNeeded()
    }

    /**
     * 向缓存里增加广告(个数判定在调用方法)
     * @param isRetry Boolean
     */
    fun loadAd(isRetry: Boolean) {
        val userType = if (isNewUser()) {
            1
        } else {
            0
        }
        reporter?.reportAdFeedsPrepare(
            userType,
            "start",
            mAdType,
            "",
            ""
        )

        if (adLoader != null) {
            if (canShowAd(1)) {
                // A fresh load clears the retry budget. It also removes handler messages with code
                // 0, which include runnables queued with postDelayed, so a pending retry does not
                // fire on top of it.
                if (!isRetry) {
                    failCount = 0
                    handler?.removeMessages(0)
                }
                adLoader?.setListener(object : AdSource.Listener {
                    override fun onStart() {
                        // The loaded ad, if the source hands out a native one, is queued for
                        // takeAd, then the cache is topped up again.
                        val adInfo = adLoader?.getAdInfo() as? NativeAdInfo
                        if (adInfo != null) synchronized(this) {
                            cachedAds.add(adInfo)
                            LogUtils.debug(
                                TAG,
                                "AdPlatform= ${getAdType()} =" + adInfo.platform
                            )
                        }
                        reporter?.reportAdFeedsPrepare(
                            userType,
                            "suc",
                            getAdType(),
                            "",
                            ""
                        )
                        // Chains the next load until the queue size reaches the number of
                        // positions.
                        loadIfNeeded()
                    }

                    // Despite its name, this callback reports a click event.
                    override fun onLoaded(adInfo: AdInfo?) {
                        reporter?.reportAdFeedsClick(
                            userType,
                            "",
                            getAdType()
                        )
                        LogUtils.debug(TAG, "onClicked= " + adInfo + " ")
                    }

                    override fun onLoaded(adInfo: AdInfo?, haveFailed: Boolean) {
                        LogUtils.debug(TAG, "onAdClosed= " + adInfo + "  " + haveFailed)
                    }

                    override fun onError(adPlatform: Int, errorMsg: String?) {

                        LogUtils.debug(
                            TAG,
                            "onLoadError= type= ${getAdType()}  errorCode= $adPlatform  msg= $errorMsg"
                        )
                        reporter?.reportAdFeedsPrepare(
                            userType,
                            "fail",
                            getAdType(),
                            "load_fail",
                            ""
                        )
                        // The counter is raised only when a retry runs. With failCount at 9, one
                        // more retry runs and raises it to 10, and a further error schedules
                        // nothing.
                        if (failCount < 10) {
                            if (handler == null) {
                                handler = Handler()
                            }
                            // Clearing first keeps at most one retry pending.
                            handler!!.removeMessages(0)
                            handler!!.postDelayed(object : Runnable {
                                override fun run() {
                                    failCount++
                                    loadAd(true)
                                }
                            }, (30 * 1000).toLong())
                        }
                    }
                })
            }
        }
    }

    fun loadIfNeeded() {
        // With no positions configured the count is 0, so nothing is ever loaded.
        if (cachedAds.size < getPositionCount()) {
            loadAd(false)
        }
    }

    fun getPositionCount(): Int {
        adPositions?.let {
            return adPositions!!.size
        }
        return 0
    }

    /**
     * @param checkType 0:初始化 1:加载广告 2:展示广告
     */
    private fun canShowAd(checkType: Int): Boolean {
        val isNewUser = isNewUser()
        val userType = if (isNewUser) {
            1
        } else {
            0
        }
        if (config?.switch == 0) {//子开关关闭
            when (checkType) {
                1 -> {
                    reporter?.reportAdFeedsPrepare(
                        userType,
                        "block",
                        mAdType,
                        "sub_switch",
                        ""
                    )
                }
                2 -> {
                    reporter?.reportAdFeedsShow(
                        userType,
                        "block",
                        mAdType,
                        "sub_switch",
                        ""
                    )
                }
            }
            return false
        } else {
            if (checkType == 2) {
                // Seconds since the stored recent launch time; with thresholds of 0, any positive
                // elapsed second passes.
                val onlineTime =
                    (System.currentTimeMillis() - SpUtils.getLong("k_recent_launch_time")) / 1000
                val onlineConditionOk = if (isNewUser) {
                    onlineTime > (config?.newUserOnlineTime ?: 0)
                } else {
                    onlineTime > (config?.oldUserOnlineTime ?: 0)
                }
                if (!onlineConditionOk) {//未达到在线时长
                    reporter?.reportAdFeedsShow(
                        userType,
                        "block",
                        mAdType,
                        "online_time",
                        ""
                    )
                    return false
                }
            }
            val lastShowAdTime = SpUtils.getLong(lastShowTimeKey)
            var showAdTimes = 0//当日广告展示次数
            var noAdTimes = 0
            var freCount = 0
            // A zero last show time means nothing was shown yet, so the daily count and frequency
            // counter stay 0 and only the warm-up counter is read.
            if (FormatUtils.isZero(lastShowAdTime)) {
                noAdTimes = SpUtils.getInt(noAdTimesKey, 0)
            } else {
                showAdTimes = if (TimeFormatter.isToday(lastShowAdTime)) SpUtils.getInt(todayShowCountKey, 0) else 0
                freCount = SpUtils.getInt(freqCountKey, 0)
            }
            LogUtils.debug(TAG, "showTimes= " + mAdType + " =" + showAdTimes)
            // For example, with newUserMaxShowCount 3, shows pass at counts 0, 1 and 2 and are
            // blocked from 3 on that day.
            val dayTimesOk = if (isNewUser) {
                showAdTimes < (config?.newUserMaxShowCount ?: 0)
            } else {
                showAdTimes < (config?.oldUserMaxShowCount ?: 0)
            }
            if (!dayTimesOk) {
                when (checkType) {
                    1 -> {
                        reporter?.reportAdFeedsPrepare(
                            userType,
                            "block",
                            mAdType,
                            "sub_max_block",
                            ""
                        )
                    }
                    2 -> {
                        reporter?.reportAdFeedsShow(
                            userType,
                            "block",
                            mAdType,
                            "sub_max_block",
                            ""
                        )
                    }
                }
                return false
            }
            if (checkType == 2) {//展示广告
                // Each blocked attempt raises the stored counter. With newUserNoAdTimes 2, the
                // first two attempts are blocked (0→1, 1→2) and the third goes on.
                val noAdTimeOk =
                    if (isNewUser && noAdTimes < (config?.newUserNoAdTimes ?: 0)) {
                        SpUtils.putInt(noAdTimesKey, noAdTimes + 1)
                        reporter?.reportAdFeedsShow(
                            userType,
                            "block",
                            mAdType,
                            "no_ad_times",
                            ""
                        )
                        false
                    } else {
                        true
                    }
                if (!noAdTimeOk) {
                    return false
                } else {
                    // The gate blocks only when both checks fail. For an old user with cd 60 and
                    // fre 3, a last show 30 s ago with counter 2 is blocked, but counter 0 or a
                    // last show 61 s ago passes.
                    val timeOk =
                        isNewUser || ((System.currentTimeMillis() - lastShowAdTime) / 1000) > (config?.cd
                            ?: 0)
                    val fCountOk = isNewUser || freCount == 0 || freCount > (config?.fre ?: 0)
                    if (!(timeOk || fCountOk)) {
                        reporter?.reportAdFeedsShow(
                            userType,
                            "block",
                            mAdType,
                            "cd_and_fre",
                            ""
                        )

                        return false
                    }
                }
            }
            return true
        }
    }

    private fun isNewUser(): Boolean {
        // Whole days since the stored install time, compared against the config's new-user window.
        val isNew =
            DateUtils.daysBetween(SpUtils.getLong("k_install_time"), System.currentTimeMillis()) <
                    adConfig.is_new_duration

        return isNew
    }

    /**
     * Trace for fre 3 and an old user: a show sets 1, then misses give 2, 3 and 0, and the counter
     * value 0 reopens the frequency check in canShowAd. New users never write the counter.
     */
    private fun updateFrequency(a: Boolean) {
        if (a) {
            if (!isNewUser()) {
                SpUtils.putInt(freqCountKey, 1)
            }
        } else {
            val lastShowTime = SpUtils.getLong(lastShowTimeKey)
            val count = if (FormatUtils.isZero(lastShowTime)) {
                0
            } else {
                val adCount = SpUtils.getInt(freqCountKey, 0)
                adCount
            }
            if (!isNewUser()) {
                if (count >= (config?.fre ?: 0)) {
                    SpUtils.putInt(freqCountKey, 0)
                } else {
                    SpUtils.putInt(freqCountKey, count + 1)
                }
            }
        }
    }

    /**
     * On the first show of a day the stored count is overwritten with 1; afterwards it grows by one
     * per show. The show time is written last, so the unset check above reflects the state before
     * this show.
     */
    private fun saveShowTime() {
        val lastShowTime = SpUtils.getLong(lastShowTimeKey)
        if (FormatUtils.isZero(lastShowTime) || !TimeFormatter.isToday(lastShowTime)) {
            SpUtils.putInt(todayShowCountKey, 1)
            LogUtils.debug(TAG, "saveShowAdTime== $mAdType ==1")
        } else {
            val times = SpUtils.getInt(todayShowCountKey, 0) + 1
            SpUtils.putInt(todayShowCountKey, times)
            LogUtils.debug(TAG, "saveShowAdTime== $mAdType ==$times")
        }
        SpUtils.putLong(lastShowTimeKey, System.currentTimeMillis())
    }

    companion object
}
