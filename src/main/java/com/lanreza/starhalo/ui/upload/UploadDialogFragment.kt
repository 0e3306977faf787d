/*
 * Shows a bottom-sheet dialog where the user picks a post type: text, photo, video or poll.
 * newInstance stores the upload source and state in StartUploadEvent's shared fields and passes
 * the referer and an optional tag through the fragment arguments. onViewCreated reads the tag back
 * and wires the buttons. onClick opens the chosen screen, reports an upload_click event and
 * dismisses the dialog. Any choice other than close first goes through
 * RiskCheckManager.showRiskDialog, which onStart refreshes each time the dialog appears.
 */
package com.lanreza.starhalo.ui.upload

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ixnobex.feature.base.publish.ui.BaseSupportFragment
import com.lanreza.starhalo.R
import com.lanreza.starhalo.analytics.StatisticsReporter
import com.lanreza.starhalo.entity.TagChildEntity
import com.lanreza.starhalo.event.StartUploadEvent
import com.lanreza.starhalo.helper.RiskCheckManager
import com.lanreza.starhalo.ui.base.FragmentContainerActivity
import com.lanreza.starhalo.ui.mediapick.MediaTabsFragment
import com.lanreza.starhalo.ui.upload.photos.PhotosSelectedImagesActivity
import com.lanreza.starhalo.ui.upload.poll.PollUploadActivity
import com.lanreza.starhalo.utils.AppUtils
import com.lanreza.starhalo.utils.SpUtils

class UploadDialogFragment : BaseSupportFragment(), View.OnClickListener {

    /**
     * This is filled from the arguments in onViewCreated. It stays null when no tag was given.
     */
    private var tag: TagChildEntity? = null

    companion object Factory {

        fun newInstance(
            pageReferer: String, uploadSource: String, uploadState: Int, entity: TagChildEntity?
        ): UploadDialogFragment {
            // These are shared static fields, written when the fragment is created rather than
            // when it is shown. A later newInstance call overwrites the path that trackUpload
            // reports.
            StartUploadEvent.uploadPath = uploadSource
            StartUploadEvent.uploadState = uploadState

            val bundle = Bundle()
            bundle.putString("pageReferer", pageReferer)
            if (entity != null) {
                bundle.putParcelable("tag", entity)
            }

            val fragment = UploadDialogFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onClick(v: View?) {
        // The close button skips the risk check entirely.
        if (v?.id != R.id.ivClose) {
            val activity = AppUtils.findActivity(v) as FragmentActivity
            // When the risk dialog takes over, nothing is opened and no click event is reported.
            if (RiskCheckManager.showRiskDialog(activity, pageReferer)) {
                dismiss()
                return
            }
        }
        // The close button matches no branch and falls through to dismiss.
        when (v?.id) {
            R.id.tvPhoto -> {
                val intent = Intent(activity, PhotosSelectedImagesActivity::class.java)
                intent.putExtra("pageRefer", pageReferer)
                intent.putExtra("tag", tag)
                activity?.startActivity(intent)
                trackUpload("picture")
            }
            R.id.tvText -> {
                UploadEditActivity.startTextPost(
                    activity,
                    pageReferer,
                    tag
                )
                trackUpload("text")
                // Opening the text editor once hides the "new" badge from then on, because
                // onViewCreated reads this same key with a default of true.
                SpUtils.putBoolean("SHOW_POST_TEXT_NEW_GUIDE_1", false)
            }
            R.id.tvVideo -> {
                val mediaTabsFragment =
                    MediaTabsFragment.newInstance(pageReferer, tag, "video")
                FragmentContainerActivity.start(activity, mediaTabsFragment, null)
                trackUpload("video")
            }
            R.id.tvPoll -> {
                PollUploadActivity.start(activity!!, pageReferer, tag)
                trackUpload("poll")
            }
        }
        dismiss()
    }

    /**
     * Each choice sends the referer, the upload path stored by newInstance and the chosen item
     * type.
     */
    private fun trackUpload(itemType: String) {
        StatisticsReporter.getHost("upload_click")
            .put("referer", pageReferer)
            .put("", StartUploadEvent.uploadPath)
            .put("item_type", itemType)
            .report()
    }

    /**
     * This is read from the arguments on every access and falls back to an empty string when they
     * are missing.
     */
    private val pageReferer: String
        get() = arguments?.getString("pageReferer") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_post_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tag = arguments?.getParcelable("tag")
        view.findViewById<View>(R.id.tvText).setOnClickListener(this)
        view.findViewById<View>(R.id.tvPhoto).setOnClickListener(this)
        view.findViewById<View>(R.id.tvVideo).setOnClickListener(this)
        view.findViewById<View>(R.id.tvPoll).setOnClickListener(this)
        view.findViewById<View>(R.id.ivClose).setOnClickListener(this)

        // The badge shows until the text option has been chosen once.
        val showTextPostNewGuide = SpUtils.getBoolean("SHOW_POST_TEXT_NEW_GUIDE_1", true)
        view.findViewById<View>(R.id.ivNew).visibility = if (showTextPostNewGuide) View.VISIBLE else View.GONE
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        // The window settings apply only when a dialog exists for this fragment.
        if (dialog != null) {
            // Full width, content height, a transparent background and bottom gravity make the
            // layout appear as a sheet anchored to the screen's bottom edge.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.setGravity(Gravity.BOTTOM)
            isCancelable = true
        }
        // Risk state is refreshed each time the dialog starts, ahead of the check made in onClick.
        RiskCheckManager.fetchRiskCheck()
    }
}
