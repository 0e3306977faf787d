/*
 * Shows a poll's options either as text rows in a vertical list or as picture tiles in a grid,
 * chosen per poll by setAttachment. That method must be called after the adapter is attached to a
 * RecyclerView, because it reads recyclerView to set the layout manager, padding and spacing. It
 * must also be called before any item is bound, because isPollEnded reads the lateinit attachment.
 * Picture tiles reuse the text binding, then add the image, the viewer launch and the shadow.
 * revealResult rebinds every item with showResult set.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.ixnobex.feature.base.host.FragmentNavigator
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.picture.publish.ImagePublishView
import com.ixnobex.library.base.entity.Image
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.AttachmentEntity
import com.lanreza.starhalo.entity.PollOpt
import com.lanreza.starhalo.ui.widget.PollProgressBar
import com.lanreza.starhalo.utils.AppUtils

class PollItemAdapter(val referer: String) : BaseQuickAdapter<PollOpt, BaseViewHolder>(R.layout.poll_text_item) {

    /**
     * Built lazily on first use, then reused by later setAttachment calls.
     */
    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false)
    }

    private val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(recyclerView.getContext(), 2)
    }

    //0-text,1-picture
    var layoutType: Int = 0
        private set
    /**
     * Passed to PollProgressBar. It is reset to false by each setAttachment that has options and
     * set to true only by revealResult.
     */
    private var showResult: Boolean = false
    private lateinit var attachment: AttachmentEntity
    /**
     * Horizontal gap between picture tiles in pixels, split in half on each side of every tile.
     */
    private var itemSpacing: Int = 0

    init {
        // Every item reports the adapter-wide layoutType, so one poll never mixes text and picture
        // items.
        multiTypeDelegate = object : MultiTypeDelegate<PollOpt>() {
            override fun getItemType(pollOpt: PollOpt?): Int {
                return layoutType
            }
        }
        multiTypeDelegate.registerItemType(0, R.layout.poll_text_item)
        multiTypeDelegate.registerItemType(1, R.layout.poll_picture_item)
    }

    override fun convert(helper: BaseViewHolder?, o: PollOpt?) {
        bindOption(helper, o)
    }

    protected fun bindOption(helper: BaseViewHolder?, item: PollOpt?) {
        if (helper == null || item == null) {
            return
        }
        when (helper.getItemViewType()) {
            0 -> bindTextOption(helper, item)
            1 -> bindPictureOption(helper, item)
        }

    }

    private fun bindTextOption(helper: BaseViewHolder, item: PollOpt) {
        val pollProgressBar = helper.getView<PollProgressBar>(R.id.progressbar)
        val radioButton = helper.getView<RadioButton>(R.id.radiobutton)
        helper.setText(R.id.tvLabel, item.text)
        if (isPollEnded()) {
            val has = "has_poll" == item.poll_flag
            radioButton.setChecked(has)
            // Despite its name, this holds the total score of all options, which is the divisor.
            val percent = attachment.getPollTotalScore()
            var result: Int
            if (percent <= 0) {
                result = 0
            } else {
                // The result is rounded half up. For example, a score of 3 out of a total of 8
                // gives 3*100/8 = 37.5, plus 0.5 is 38.0, so 38%. A total of 0 or less skips the
                // division and shows 0%.
                result = (item.score * 100f / percent + 0.5f).toInt()
            }
            pollProgressBar.setProgress(has, result, 100, showResult)
            helper.setText(R.id.tvPercent, result.toString() + "%")
            // In this adapter library, setGone's flag means visible, so the percentage is shown
            // here and removed at the else branch.
            helper.setGone(R.id.tvPercent, true)
            helper.setTextColor(R.id.tvPercent, mContext.getResources().getColor(if (has) R.color.yellow else R.color.text_color_gray_2))
            radioButton.setActivated(false)
        } else {
            pollProgressBar.setProgress(false, 0, 0)
            radioButton.setChecked(false)
            helper.setGone(R.id.tvPercent, false)
            radioButton.setActivated(true)
        }

        // The click reports the layout position at click time, so it stays correct after items
        // move. It is set again on every bind.
        helper.getView<View>(R.id.radiobutton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemClickListener?.onItemClick(this@PollItemAdapter, v, helper.getLayoutPosition())
            }
        })
    }

    private fun bindPictureOption(helper: BaseViewHolder, item: PollOpt) {
        // setVisible(false) makes the progress and percent views invisible rather than gone, so
        // tiles keep the same size whether or not the poll has ended.
        bindTextOption(helper, item)
        val iv = helper.getView(R.id.imageView) as ImageView
        ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(mContext, iv, item.img ?: "", AppUtils.getLightThumbBgColor(0))
        val showProgress = isPollEnded()
        helper.setVisible(R.id.progressbar, showProgress)
        helper.setVisible(R.id.tvPercent, showProgress)

        // Half the spacing on each side gives a full itemSpacing gap between neighbours. At the
        // outer edges, the RecyclerView padding (dp_6 or dp_9) is added to the half gap.
        helper.itemView.setPadding(itemSpacing / 2, helper.itemView.getPaddingTop(),
                itemSpacing / 2, helper.itemView.getPaddingBottom())

        helper.getView<View>(R.id.cardView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val launcher = ServiceLocator.get<ImagePublishView.Launcher>(ImagePublishView.Launcher::class.java)
                val images = ArrayList<Image>()
                // Every option adds an Image, even one with a null img, so list indexes match
                // adapter positions and the viewer opens on the tapped tile.
                for (op in data) {
                    val image = Image()
                    image.img = op?.img
                    image.img_big = op?.img_big
                    images.add(image)
                }
                val imagePublishView = launcher.start(images, false, helper.getAdapterPosition(),
                        referer)

                val options = FragmentNavigator.Options2()
                options.replace = true
                ServiceLocator.get(FragmentNavigator::class.java).open(mContext,
                        imagePublishView.fragment, "", options)
            }
        })
        // When the poll has ended, the shadow is shown and the option the user voted for has its
        // percent colored yellow; the others are white.
        if (isPollEnded()) {
            helper.setGone(R.id.vShadow, true)
            val has = "has_poll" == item.poll_flag
            helper.setTextColor(R.id.tvPercent, mContext.getResources().getColor(if (has) R.color.yellow else R.color.text_color_white))
        } else {
            helper.setGone(R.id.vShadow, false)
        }
    }

    fun setAttachment(attachment: AttachmentEntity) {
        this.attachment = attachment
        // With null or empty options, only the attachment is stored. Layout, data and showResult
        // stay as they were.
        if (attachment.getOpt().isNullOrEmpty()) {
            return
        }
        showResult = false
        if ("picture" == attachment.getPoll_type()) {
            val size = attachment.getOpt().size
            // 1, 2 or 4 options use two columns. 3 or more than 4 use three, so 3 options fill one
            // row and 6 fill two.
            if (size == 4 || size == 1 || size == 2) {
                gridLayoutManager.setSpanCount(2)
                itemSpacing = recyclerView.getResources().getDimensionPixelOffset(R.dimen.dp_12)
                val leftRightMargin = recyclerView.getResources().getDimensionPixelOffset(R.dimen.dp_6)
                recyclerView.setPadding(leftRightMargin, 0, leftRightMargin, 0)
            } else {
                gridLayoutManager.setSpanCount(3)
                itemSpacing = recyclerView.getResources().getDimensionPixelOffset(R.dimen.dp_6)
                val leftRightMargin = recyclerView.getResources().getDimensionPixelOffset(R.dimen.dp_9)
                recyclerView.setPadding(leftRightMargin, 0, leftRightMargin, 0)
            }
            recyclerView.setLayoutManager(gridLayoutManager)
            // layoutType is set before setNewData, so the rebind below uses the new view type.
            layoutType = 1
        } else {
            val leftRightMargin = recyclerView.getResources().getDimensionPixelOffset(R.dimen.dp_12)
            recyclerView.setLayoutManager(linearLayoutManager)
            recyclerView.setPadding(leftRightMargin, 0, leftRightMargin, 0)
            layoutType = 0
        }
        this.setNewData(attachment.getOpt())
        // setNewData already refreshes the list. This second call rebinds everything again.
        notifyDataSetChanged()
    }

    /**
     * Rebinds every item so bindTextOption passes showResult = true to each progress bar.
     */
    fun revealResult() {
        showResult = true
        notifyDataSetChanged()
    }

    // results are shown once the user has voted or the poll has expired
    private fun isPollEnded(): Boolean {
        return attachment.isPollAdd || attachment.isPollOverdue
    }

    companion object

}
