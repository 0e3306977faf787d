/*
 * Collects the list items that scroll into view and passes them to FeedReporter. Two scroll
 * helpers attached to the RecyclerView report visible position ranges to recordRange: the grid
 * helper fills the plain set and the other helper fills the image set. Both sets are HashSets, so
 * an item seen again is stored once. addRecords lets callers add items directly, and report sends
 * both sets.
 */
package com.lanreza.starhalo.helper

import androidx.recyclerview.widget.RecyclerView
import com.lanreza.starhalo.entity.BaseContentEntity
import com.lanreza.starhalo.entity.VideoEntity
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelper
import com.lanreza.starhalo.ui.image.ScrollRecordHelper

//记录列表项的曝光并上报
class ExposureTracker(private val recyclerView: RecyclerView, private val itemDataProvider: ItemDataProvider, private val statKeyProvider: StatKeyProvider) {
    private val mScrollRecordHelper =
        GridScrollShowRecordHelper(object : GridScrollShowRecordHelper.OnRecordListener {
            override fun onRecord(startPosition: Int, endPosition: Int) {
                recordRange(startPosition, endPosition, false)
            }
        }, recyclerView.layoutManager)
    private val mImageScrollRecordHelper =
        ScrollRecordHelper(object : ScrollRecordHelper.ScrollRecordListener {
            override fun onRecord(firstVisibleItem: Int, lastVisibleItem: Int) {
                recordRange(firstVisibleItem, lastVisibleItem, true)
            }
        }, recyclerView.layoutManager)
    /**
     * Deduplication depends on how BaseContentEntity defines equals and hashCode.
     */
    private val mRecordedItems: HashSet<BaseContentEntity> = HashSet()
    private val mRecordedImageItems: HashSet<BaseContentEntity> = HashSet()

    private val statHelper: FeedReporter

    init {
        recyclerView.addOnScrollListener(mScrollRecordHelper)
        recyclerView.addOnScrollListener(mImageScrollRecordHelper)
        statHelper = FeedReporter()
    }

    /**
     * When needResetScrollTime is true, both helpers are also told to scheduleRecord after the
     * sets are reported.
     */
    fun report(needResetScrollTime: Boolean) {
        statHelper.reportVideoListShow(mRecordedItems, statKeyProvider)
        statHelper.reportVideoListShowAll(mRecordedImageItems, statKeyProvider)

        if (needResetScrollTime) {
            mScrollRecordHelper.scheduleRecord()
            mImageScrollRecordHelper.scheduleRecord()
        }
    }

    fun report() {
        statHelper.reportVideoListShow(mRecordedItems, statKeyProvider)
        statHelper.reportVideoListShowAll(mRecordedImageItems, statKeyProvider)

    }

    /**
     * Shares the instance lock with recordRange, so additions from outside and from scrolling do
     * not interleave.
     */
    @Synchronized
    fun addRecords(data: Set<VideoEntity>, imageType: Boolean) {
        if (imageType) {
            mRecordedImageItems.addAll(data)
        } else {
            mRecordedItems.addAll(data)
        }
    }

    @Synchronized
    private fun recordRange(start: Int, end: Int, imageType: Boolean) {
        // An empty list returns early; otherwise clamping would set the end position to -1.
        if (itemDataProvider.getItemCount() == 0) {
            return
        }
        // Normalizes the range. Example: start 7, end 3 and a count of 5 swap to 3..7, and the end
        // is clamped to 4, so positions 3 and 4 are recorded.
        var startPosition = start
        var endPosition = end
        if (startPosition > endPosition) {
            val temp: Int = startPosition
            startPosition = endPosition
            endPosition = temp
        }
        if (startPosition < 0) {
            startPosition = 0
        }
        if (endPosition >= itemDataProvider.getItemCount()) {
            endPosition = itemDataProvider.getItemCount() - 1
        }
        for (position in startPosition..endPosition) {
            val item: BaseContentEntity? = itemDataProvider.getItem(position)
            // Positions with no item are skipped.
            if (item != null) {
                if (imageType) {
                    mRecordedImageItems.add(item)
                } else {
                    mRecordedItems.add(item)
                }
            }
        }
    }

    interface ItemDataProvider {
        fun getItem(position: Int): BaseContentEntity?

        fun getItemCount(): Int
    }

}
