/*
 * Chooses which splash to show and keeps its show bookkeeping. fetchSplashList reads the list from
 * remote config and merges it with the serialized cache to keep show counts. It deletes images of
 * entries that were dropped or changed, saves the merged list and starts preloads for missing
 * images. getSplashToShow picks among entries that are in their time window, have remaining shows,
 * have nonzero priority and have a cached image, preferring the highest priority, and markShown
 * persists the updated count. The companion flag splashShown is shared by all instances, so once
 * any splash is marked shown, fetching and picking are skipped for the rest of the process.
 */
package com.ixnobex.feature.splash

import android.graphics.Bitmap
import android.util.SparseArray
import com.google.gson.reflect.TypeToken
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.remoteconfig.api.RemoteConfig
import com.ixnobex.feature.splash.entity.SplashEntity
import com.ixnobex.feature.splash.entity.SplashListEntity
import java.util.Date
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SplashScreen {

    companion object {
        /**
         * Set by markShown and never cleared in this class.
         */
        private var splashShown = false
    }

    /**
     * Keyed by entity id, so a duplicate id in the network list keeps only its last entry. valueAt
     * walks keys in ascending order, which fixes the order in which entries are saved and scanned.
     */
    private val entities = SparseArray<SplashEntity>()

    fun fetchSplashList() {
        if (splashShown) return

        val type = SplashListTypeToken().type
        val configSet = RemoteConfig.getConfig("cmsflow", "splash")
        val networkList: List<SplashEntity>? = configSet.getObjectByType("items", type, emptyList<SplashEntity>())
        val cacheList =
            SplashCache.loadSplashList()

        // With nothing from config, the previously cached images are deleted and the current
        // entities are saved. On a fresh instance that array is empty, so the cache file is
        // overwritten with an empty list.
        if (networkList.isNullOrEmpty()) {
            Logger.logWarn(
                "SplashScreen",
                "load empty list"
            )

            deleteImagesOf(cacheList?.items)
            saveEntities()
        } else {
            // Merging must come first so the saved list carries the old show counts; preloading
            // reads the merged entities last.
            mergeEntities(networkList, cacheList?.items)
            saveEntities()
            preloadImages()
        }
    }

    private fun deleteImagesOf(list: List<SplashEntity>?) {
        if (list.isNullOrEmpty()) return

        for (sScreen in list) {
            SplashCache.deleteImage(sScreen.imageKey)
        }
    }

    private fun mergeEntities(networkList: List<SplashEntity>, cacheList: List<SplashEntity>?) {
        entities.clear()

        for (next in networkList) {
            entities.put(next.id, next)
        }

        if (cacheList != null) {
            // carry over show counts; drop cached images that are stale or no longer listed
            for (nextCache in cacheList) {
                // Example: cached id 7 has count 2 and image A, and network id 7 has image B. The
                // count 2 carries over and A's file is deleted, so preloadImages finds no file
                // under the new entry's key and fetches B.
                val entity = entities[nextCache.id]
                if (entity != null) {
                    entity.has_show_count = nextCache.has_show_count

                    if (nextCache.image != null && nextCache.image != entity.image) {
                        SplashCache.deleteImage(nextCache.imageKey)
                    }
                } else {
                    SplashCache.deleteImage(nextCache.imageKey)
                }
            }
        }
    }

    private fun preloadImages() {
        // Seconds since the epoch, compared directly with begin_time and end_time.
        val curTime = Date().time / 1000
        val size = entities.size()
        for (i in 0 until size) {
            val entity = entities.valueAt(i)
            if (entity.image.isNullOrEmpty()) {
                continue
            }
            val key = entity.imageKey

            // These entries can never be picked, so their image is deleted instead of downloaded.
            // Entries whose begin_time is still ahead are preloaded anyway, so their image is
            // ready when the window opens.
            if (!entity.hasRemainingTimes()
                || entity.end_time < curTime
                || entity.priority == 0
            ) {
                SplashCache.deleteImage(key)
                continue
            }
            if (!SplashCache.hasImage(key)) {
                SplashPreloader.preloadSplashScreen(entity)
            }
        }
    }

    /**
     * Rebuilds a plain list in ascending id order and overwrites the cache file. Both fetching and
     * show-count updates call it.
     */
    private fun saveEntities() {
        val list = ArrayList<SplashEntity>()
        val size = entities.size()
        for (i in 0 until size) {
            list.add(entities.valueAt(i))
        }

        SplashCache.saveSplashList(
            SplashListEntity(
                list
            )
        )
    }

    fun getStayDuration(sScreen: SplashEntity): Long {
        return clampStayDuration(sScreen.stay)
    }

    /**
     * The shared flag is set even when the count has already reached show_times, so every later
     * getSplashToShow returns null. With show_times 3 and count 3, the count stays at 3 and
     * nothing is saved.
     */
    fun markShown(sScreen: SplashEntity) {
        splashShown = true
        if (sScreen.has_show_count < sScreen.show_times) {
            sScreen.has_show_count++

            updateShowCount(sScreen)
        }
    }

    /**
     * Copies the count onto the entry with the same id and saves it on IO; if no entry has that
     * id, nothing is written.
     */
    private fun updateShowCount(sScreen: SplashEntity) {
        GlobalScope.launch(Dispatchers.IO) {
            val size = entities.size()
            for (i in 0 until size) {
                val entity = entities.valueAt(i)
                if (entity.id == sScreen.id) {
                    entity.has_show_count = sScreen.has_show_count

                    saveEntities()
                    break
                }
            }
        }
    }

    /**
     * The anonymous subclass keeps the generic List<SplashEntity> type at runtime, so Gson parses
     * the elements as SplashEntity.
     */
    private class SplashListTypeToken : TypeToken<List<SplashEntity>>()

    fun getSplashToShow(): SplashEntity? {

        /**
         * Returns null once any splash has been shown in this process, or when the picked entry
         * has an empty image.
         */
        if (splashShown) return null

        val entity = pickSplash()
        if (entity != null) {
            if (!entity.image.isNullOrEmpty()) {
                return entity
            }
        }
        return null
    }

    private fun pickSplash(): SplashEntity? {
        val curTime = Date().time / 1000
        val size = entities.size()
        if (size == 0) return null

        val validList = ArrayList<SplashEntity>()
        for (i in 0 until size) {
            val entity = entities.valueAt(i)
            // begin_time is exclusive and end_time inclusive: with begin 100 and end 200, time 100
            // is rejected and 200 accepted. Entries whose image has not finished downloading are
            // skipped.
            if (
                curTime > entity.begin_time
                && curTime <= entity.end_time
                && entity.hasRemainingTimes()
                && entity.priority != 0
                && hasImage(entity)
            ) {
                validList.add(entity)
            }
        }

        if (validList.isEmpty()) return null
        if (validList.size == 1) {
            return validList[0]
        }

        // Select the highest priority items
        var priority = validList[0].priority
        // Example: priorities 2, 5 and 5 give 5, leaving two candidates chosen with equal chance.
        // Negative priorities pass the filter and rank lowest.
        for (item in validList) {
            if (item.priority > priority) {
                priority = item.priority
            }
        }

        val priorityList = ArrayList<SplashEntity>()
        for (item in validList) {
            if (item.priority == priority) {
                priorityList.add(item)
            }
        }

        // select randomly
        return if (priorityList.size == 1) priorityList[0]
        else {
            val rand = Random()
            // nextInt(n) returns 0 to n-1, so every index of priorityList can be chosen.
            val randomIndex = rand.nextInt(priorityList.size)
            priorityList[randomIndex]
        }
    }

    fun setCacheDir(path: String) {
        SplashCache.setCacheDir(path)
    }

    fun hasImage(sScreen: SplashEntity): Boolean {
        return SplashCache.hasImage(sScreen.imageKey)
    }

    fun getBitmap(sScreen: SplashEntity): Bitmap? {
        return SplashCache.loadImage(sScreen.imageKey)
    }

    /**
     * Zero or negative becomes 500 and anything above 7000 becomes 7000: 0 gives 500, 9000 gives
     * 7000, and 3000 stays 3000.
     */
    private fun clampStayDuration(stay: Long): Long {
        return if (stay <= 0L) 500L
        else if (stay > 7000) 7000
        else stay
    }
}
