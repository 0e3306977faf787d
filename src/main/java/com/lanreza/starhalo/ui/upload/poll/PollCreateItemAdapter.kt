/*
 * Edits a poll's option list in one of two modes, text (0) or picture (1). Every item takes its
 * view type from mode, so switching mode rebinds the whole list with the other layout. A trailing
 * add row, told apart by isAddOption(), inserts new options before itself. It is dropped once six
 * options exist and comes back when one is deleted. Choosing an image for any option switches to
 * picture mode in a two-column grid. OnPollChangeListener hears each edit, and validate, toJson
 * and getUploadType prepare the result for the upload form.
 */
package com.lanreza.starhalo.ui.upload.poll

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.ixnobex.feature.base.host.FragmentNavigator
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.picture.publish.MediaPublishView
import com.ixnobex.feature.picture.publish.SelectConfig
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.util.GsonUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.analytics.StatisticsReporter
import com.lanreza.starhalo.event.StartUploadEvent
import com.lanreza.starhalo.ui.upload.CheckResult

class PollCreateItemAdapter(private val activity: FragmentActivity, private val referer: String) : BaseQuickAdapter<PollOptionItem, BaseViewHolder>(R.layout.item_poll_text_create_view), BaseQuickAdapter.OnItemChildClickListener {

    companion object

    /**
     * Setting mode rebinds every row, because getItemType below returns it for all items.
     */
    var mode : Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Position of the option whose picture control was tapped; onImageSelected writes the chosen
     * image there.
     */
    private var clickedPosition = 0;

    var listener: OnPollChangeListener? = null

    init {
        onItemChildClickListener = this;
        multiTypeDelegate = object : MultiTypeDelegate<PollOptionItem>() {
            override fun getItemType(t: PollOptionItem?): Int {
                return mode
            }
        }
        multiTypeDelegate.registerItemType(0, R.layout.item_poll_text_create_view)
        multiTypeDelegate.registerItemType(1, R.layout.item_poll_pic_create_view)
    }

    override fun convert(helper: BaseViewHolder, item: PollOptionItem) {
        bindItem(helper, item)
    }



    /**
     * Options show the text field, the counter and, once more than three rows exist, a delete
     * icon; the add row shows only tvAddOpt. Example: two options plus the add row make three
     * items, so neither option can be deleted, which keeps at least two.
     */
    protected fun bindItem(helper: BaseViewHolder?, item: PollOptionItem?) {
        helper?.run {
            item?.run {

                setGone(R.id.editText, !isAddOption())
                setGone(R.id.ivDelete, !isAddOption() && itemCount > 3)
                setGone(R.id.tvAddOpt, isAddOption())
                setGone(R.id.textNum, !isAddOption())
                addOnClickListener(R.id.ivDelete)
                addOnClickListener(R.id.tvAddOpt)
                addOnClickListener(R.id.ivPic)
                val editText = getView<EditText>(R.id.editText)
                // The watcher from an earlier bind of this recycled view is removed through its
                // tag before setText. The new one is attached only after setText, so filling the
                // field neither writes into the previous item nor fires onOptionsChanged.
                val old = editText.getTag()
                if (old != null && old is TextWatcher) {
                    editText.removeTextChangedListener(old)
                }
                editText.setText(text)
                editText.hint = String.format("Option %d", layoutPosition + 1)
                val textWatcher = object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }

                    // Copies the typed text back into the bound item and recolours the counter,
                    // which turns red from 30 characters, before notifying the listener.
                    override fun afterTextChanged(s: Editable?) {
                        text = s?.toString() ?: ""
                        if (s != null) {
                            if (s.length >= 30) {
                                setTextColor(R.id.textNum, mContext.resources.getColor(R.color.text_color_red))
                            } else {
                                setTextColor(R.id.textNum, mContext.resources.getColor(R.color.text_color_gray_3))
                            }
                            setText(R.id.textNum, "${s.length}/30")
                        } else {
                            setTextColor(R.id.textNum, mContext.resources.getColor(R.color.text_color_gray_3))
                            setText(R.id.textNum, "0/30")
                        }
                        listener?.onOptionsChanged()
                    }

                }


                editText.setTag(textWatcher)
                editText.addTextChangedListener(textWatcher)
                // Text mode offers a picture button on each option. Picture mode shows the image
                // card instead, with a placeholder until img is set, and fills the counter from
                // the stored text at bind time.
                if (itemViewType == 0) {
                    setGone(R.id.ivPic, !isAddOption())
                    setText(R.id.tvAddOpt, "+" + mContext.getString(R.string.add_option))
                } else if (itemViewType == 1) {
                    setGone(R.id.card_view, !isAddOption())
                    addOnClickListener(R.id.card_view)
                    val imageView = getView<ImageView>(R.id.imageView)
                    if (TextUtils.isEmpty(img)) {
                        imageView.setImageResource(R.drawable.upload_poll_addcover)
                        imageView.scaleType = ImageView.ScaleType.CENTER
                    } else {
                        ImageLoaderHolder.getInstance().loader.displayPlaceholder(activity, imageView, img!!, 0)
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                    }
                    if ((text?.length ?: 0) >= 30) {
                        setTextColor(R.id.textNum, mContext.resources.getColor(R.color.text_color_red))
                    } else {
                        setTextColor(R.id.textNum, mContext.resources.getColor(R.color.text_color_gray_3))
                    }

                    setText(R.id.textNum, "${(text?.length ?: 0)}/30")
                }


            }
        }


    }

    private fun countOptions(): Int {
        return data.filter { !it.isAddOption() }.size
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.tvAddOpt -> {
                // Inserts the new option before the last item, where the add row sits. Going from
                // three to four items makes the delete icon visible, so the first two options
                // rebind. Reaching seven items means six options plus the add row, so the add row
                // at index 6 is removed, capping a poll at six options.
                addData(itemCount - 1, PollOptionItem(null, null, false))
                if (itemCount == 4) {
                    notifyItemRangeChanged(0, 2)
                }
                if (itemCount == 7) {
                    remove(6)
                }
                listener?.onOptionsChanged()
                StatisticsReporter.getHost("poll_create_add_item")
                    .put("referer", referer)
                    .put("ser_type", StartUploadEvent.SER_TYPE_POLL)
                    .report()
            }

            R.id.ivDelete -> {
                remove(position);
                // Back at three items, the two remaining options rebind to hide their delete
                // icons; dropping from six options to five restores the add row at the end.
                if (itemCount == 3) {
                    notifyItemRangeChanged(0, 2)
                }
                if (countOptions() == 5) {
                    addData(PollOptionItem(null, null, true))
                }
                listener?.onOptionsChanged()

            }

            R.id.ivPic , R.id.card_view -> {
                clickedPosition = position;
                launchPicker()
            }
        }
    }

    /**
     * The first picked image switches to a two-column grid before setting mode, whose setter
     * rebinds every row in picture layout; the image then goes to the option at clickedPosition.
     */
    fun onImageSelected(imagePath: String) {
        if (mode == 0) {
            recyclerView.layoutManager = GridLayoutManager(mContext, 2)
            mode = 1
        }
        val item = getItem(clickedPosition)
        item?.img = imagePath;
        notifyItemChanged(clickedPosition)
        listener?.onOptionsChanged()
    }

    /**
     * Opens the picker as a fragment added to the back stack, tagged with the select_image string.
     */
    private fun launchPicker() {
        val launcher = ServiceLocator.get(MediaPublishView.MediaLauncher::class.java);
        val options = SelectConfig.Builder()
            .setCameraFirst(true)
            .setDirectReturn(false)
            .setShowDuration(false)
            .build();

        val view = launcher.start(
            referer,
            options,
            null
        )

        ServiceLocator.get(FragmentNavigator::class.java)
            .open(
                activity,
                view.fragment,
                referer,
                FragmentNavigator.Options2().apply {
                    tag = activity.getString(R.string.select_image)
                    enterAnim = 10099;
                    addToBackStack = true
                })
    }

    /**
     * Returns at the first failing option, numbered from 1 by its list index, which matches option
     * order because the add row stays last. Picture mode needs an image on every option and
     * ignores text, while text mode needs at least 3 characters. Example: options "ab" and "abc"
     * in text mode fail on option 1.
     */
    fun validate(): CheckResult {
        val options = data
        options.forEachIndexed { index, item ->
            if (!item.isAddOption() && mode == 1) {
                if (item.img.isNullOrEmpty()) {
                    return CheckResult(false, "Please select images for option ${index + 1}")
                }
            }
            if (!item.isAddOption() && mode == 0) {
                if ((item.text?.length ?: 0) < 3) {
                    return CheckResult(false, "Type at least 3 character for option ${index + 1}")
                }
            }
        }
        return CheckResult(true, "")
    }

    /**
     * Excludes the add row; with no options left it returns "[]".
     */
    fun toJson(): String {
        val options = data.filter {
            !it.isAddOption()
        }
        if (options.isEmpty()) return "[]"
        return GsonUtils.gson.toJson(options)
    }

    fun countNormalOptions() : Int {
        return data.filter {
            !it.isAddOption()
        }.size
    }

    /**
     * Maps mode 0 to "text" and any other mode to "picture".
     */
    fun getUploadType() : String {
        return if (mode == 0) "text" else "picture"
    }


    interface OnPollChangeListener {
        fun onOptionsChanged()
    }




}
