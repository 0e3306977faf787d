/*
 * Poll composing screen with a title field, a list of option rows held by PollCreateItemAdapter,
 * and a deadline picker. The adapter reports option edits back through onOptionsChanged, which
 * refreshes the submit button. An image picked for an option comes back through onActivityResult
 * and is compressed by Luban into the app cache dir. The resulting path is then handed to the
 * adapter. checkUploadDraft gates a draft on title length and on the adapter's own validation.
 * fillUpload copies the deadline, the poll type and the options JSON into the upload record.
 */
package com.lanreza.starhalo.ui.upload.poll

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixnobex.feature.comment.logic.loader.LocalMedia
import com.ixnobex.library.base.util.ToastUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.analytics.StatisticsReporter
import com.lanreza.starhalo.db.ContentUpload
import com.lanreza.starhalo.entity.TagChildEntity
import com.lanreza.starhalo.event.StartUploadEvent
import com.lanreza.starhalo.ui.base.BaseActivity
import com.lanreza.starhalo.ui.upload.BaseUploadActivity
import com.lanreza.starhalo.ui.upload.CheckResult
import com.lanreza.starhalo.ui.upload.UploadContract
import com.lanreza.starhalo.ui.upload.richtext.edit.RichEditText
import com.lanreza.starhalo.utils.ScreenUtil
import com.lanreza.starhalo.utils.AppUtils
import java.io.File
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import top.zibin.luban.Luban

class PollUploadActivity : BaseUploadActivity(), PollCreateItemAdapter.OnPollChangeListener {
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val poll_end_layout by lazy { findViewById<View>(R.id.poll_end_layout) }
    private val titleEdit by lazy { findViewById<RichEditText>(R.id.titleEdit) }
    private val tvTitleNum by lazy { findViewById<TextView>(R.id.tvTitleNum) }
    private val tvEndTime by lazy { findViewById<TextView>(R.id.tvEndTime) }


    companion object {
        /**
         * Opens the poll upload screen
         */
        fun start(context: Context, referer: String, tagChildEntity: TagChildEntity?) {
            val intent = Intent(context, PollUploadActivity::class.java)
            BaseActivity.setPrePageReferer(intent, referer)
            BaseUploadActivity.putTagExtra(intent, tagChildEntity)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in initData, so calling getUploadPresenter earlier throws Kotlin's uninitialized
     * lateinit error.
     */
    lateinit var presenter: UploadContract.UploadPresenter
    override fun getUploadPresenter(): UploadContract.UploadPresenter {
        return presenter
    }

    private lateinit var pollCreateItemAdapter: PollCreateItemAdapter
    /**
     * Deadline in epoch seconds, matching the seconds value the end-time dialog delivers; it stays
     * -1 only until initData runs.
     */
    private var pollDeadline: Long = -1

    override fun initData() {
        super.initData()
        presenter = PollUploadPresenter(this)
        // The default deadline is one week out: 7 * 24 * 3600 = 604800 seconds, so a current time
        // of 1,000,000 s gives 1,604,800.
        pollDeadline = System.currentTimeMillis() / 1000 + 7 * 24 * 3600
    }

    override fun initViews() {
        super.initViews()
        ViewCompat.setElevation(toolbar, ScreenUtil.dpToPx(this, 4f).toFloat())
        toolbar.setNavigationIcon(R.drawable.icon_nav_back_gray)
        toolbar.setBackgroundResource(R.color.white)

        // setup recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The list starts with two blank option rows, followed by a last row whose isAddOption
        // flag is true.
        pollCreateItemAdapter = PollCreateItemAdapter(this, referer)
        pollCreateItemAdapter.bindToRecyclerView(recyclerView)
        pollCreateItemAdapter.addData(PollOptionItem(null, null, false))
        pollCreateItemAdapter.addData(PollOptionItem(null, null, false))
        pollCreateItemAdapter.addData(PollOptionItem(null, null, true))
        pollCreateItemAdapter.listener = this

        poll_end_layout.setOnClickListener(this)

        // Rows contain text inputs, so focus is cleared from any recycled row before its holder is
        // reused.
        recyclerView.setRecyclerListener(RecycledFocusClearer)

        titleEdit.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Updates the counter as, for example, "12/500" in gray; it turns red once the title
            // reaches 500 characters or more. A null sequence resets the counter to "0/500".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null){
                    //标题字数
                    if (s.length >= 500){
                        tvTitleNum.setTextColor(resources.getColor(R.color.text_color_red))
                    }else{
                        tvTitleNum.setTextColor(resources.getColor(R.color.text_color_gray_3))
                    }
                    tvTitleNum.text = "${s.length}/500"
                }else{
                    tvTitleNum.setTextColor(resources.getColor(R.color.text_color_gray_3))
                    tvTitleNum.text = "0/500"
                }
            }

        })
    }

    /**
     * With a null record, the poll fields are skipped but the analytics event is still sent.
     */
    override fun fillUpload(newUpload: ContentUpload?) {
        newUpload?.pollDeadline = pollDeadline
        newUpload?.pollType = pollCreateItemAdapter.getUploadType()
        newUpload?.pollOpt = pollCreateItemAdapter.toJson()
        // total_num counts only the adapter's normal options, as returned by countNormalOptions.
        StatisticsReporter.getHost("poll_create_upload")
                .addParam("total_num", "${pollCreateItemAdapter.countNormalOptions()}")
                .addParam("item_type", pollCreateItemAdapter.getUploadType())
                .addParam("referer",referer)
                .addParam("ser_type",StartUploadEvent.uploadPath)
                .send()
    }

    override fun getTagEditor(): RichEditText {
        return titleEdit
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10099 && resultCode == Activity.RESULT_OK) {
            // If the result carries no intent or no media extra, the method returns without
            // changing the list.
            val mediaItem: LocalMedia = data?.getParcelableExtra("extra_result_media") ?: return
            val mediaPath = mediaItem.path
            var file:File?= null
            try{
                // In Luban, ignoreBy(200) leaves files under 200 KB uncompressed, and NonGifFilter
                // keeps GIFs as they are. get() runs synchronously, so the work happens on the
                // calling thread.
                file = Luban.with(this)
                        .setTargetDir(AppUtils.getAppCacheDir().absolutePath)
                        .ignoreBy(200)
                        .filter(NonGifFilter)
                        .get(mediaPath)
            }catch (e:Exception){
                //初略判断
                val message = e.message
                // Only an out-of-space failure is reported to the user; any other exception leaves
                // file null and passes silently.
                if (message != null && message.contains("No space left on device")){
                    ToastUtils.showLongAsync("Not enough storage space")
                }
            }

            val itemPath = file?.absolutePath
            // The adapter receives a path only when a file was produced.
            if (itemPath != null) {
                pollCreateItemAdapter.onImageSelected(itemPath)
            }
        }
    }

    /**
     * Fired by the adapter whenever an option changes, so the submit button's state follows the
     * options.
     */
    override fun onOptionsChanged() {
        updateSubmitButton()
    }

    /**
     * Titles shorter than 15 characters fail first, and a null text counts as length 0. After that
     * the adapter's result is used: a pass becomes a fresh CheckResult with an empty message, and
     * a failure is returned as is, keeping its message.
     */
    override fun checkUploadDraft(): CheckResult {
        val text = titleEdit.text
        val length = text?.length ?: 0
        if (length < 15) {
            return CheckResult(false, "Type at least 15 character for your question")
        } else {
            val pollValidate = pollCreateItemAdapter.validate()
            return if (pollValidate.result) {
                CheckResult(true, "")
            } else {
                pollValidate
            }
        }
    }

    override fun getUploadType(): String? {
        return "poll"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_poll
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.poll_end_layout -> {
                // The callback overwrites pollDeadline and the shown end time only when a time is
                // picked; closing the dialog without a pick keeps the previous deadline.
                var dialog = PollEndDialogFragment.newInstance(
                        object : TimeSelectListener {
                            override fun onTimeSelected(timeSeconds: Long, timeString: String) {
                                pollDeadline = timeSeconds
                                tvEndTime.text = timeString
                            }
                        },
                        referer
                )
                dialog.show(supportFragmentManager, "PollEndSelectDialog")
                StatisticsReporter.getHost("poll_create_time_click")
                        .addParam("ser_type",StartUploadEvent.uploadPath)
                        .addParam("referer",referer)
                        .send()
            }
            else -> {
                // Clicks from views other than the end-time row are passed to the base class.
                super.onClick(v)
            }
        }
    }

}
