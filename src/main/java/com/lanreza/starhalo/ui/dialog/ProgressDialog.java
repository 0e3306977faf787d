/*
 * Shows a download progress bar for one piece of content and closes itself when the tracked
 * download finishes, when a dismiss event arrives, or when the user cancels. Content, tab names,
 * referer and url come from the arguments in onCreateView; the fragment subscribes to EventBus
 * there and unsubscribes in onDestroyView, so events reach it only while its view exists.
 * ProgressEvent updates are matched against the url argument, and the cancel button stops the
 * running task identified by the content's download id and download URL.
 */
package com.lanreza.starhalo.ui.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.download.DownloadManager2;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.event.DismissProgressDialogEvent;
import com.lanreza.starhalo.helper.DownloadHelper;
import com.lanreza.starhalo.ui.widget.FlikerProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProgressDialog extends DialogFragment {
    BaseContentEntity content;
    FlikerProgressBar progressBar;
    private String topTab;
    private String bottomTab;
    private String referer;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = getArguments().getParcelable("feed");
        topTab = getArguments().getString("top_tab");
        bottomTab = getArguments().getString("bot_tab");
        referer = getArguments().getString("referer");
        url = getArguments().getString("url");
        View view = inflater.inflate(R.layout.dialog_progress, container);
        initViews(view);
        // Registration follows initViews so progressBar is assigned before any ProgressEvent can
        // be delivered.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
            // Back-key cancel is off, so the dialog closes through the cancel button or the events
            // below; the show report fires on each onStart.
            getDialog().setCancelable(false);
            StatisticsReporter.getHost("share_pop_show").put("referer", referer).report();
        }
    }

    private void initViews(View view) {
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no resource item, or a repost without repost data, the click only
                // dismisses, without the report.
                if (content.getResourceItem() == null) {
                    ProgressDialog.this.dismiss();
                    return;
                }
                String downloadUrl;
                if (BaseContentEntity.isRepostType(content)) {
                    PostEntity repostData = content.getResourceItem().getRepostData();
                    if (repostData == null) {
                        ProgressDialog.this.dismiss();
                        return;
                    }
                    // For a repost the URL comes from the reposted item's resource, otherwise from
                    // the content's own resource item; the pair of download id and this URL is
                    // what the running check and the cancel below use.
                    downloadUrl = repostData.getResourceItem().getDownloadUrl();
                } else {
                    downloadUrl = content.getResourceItem().getDownloadUrl();
                }
                // A running task is cancelled before dismiss(); dismiss() runs either way.
                if (DownloadManager2.getInstance().isTaskRunning(content.getDownloadId(), downloadUrl)) {
                    DownloadManager2.getInstance().cancelTask(content.getDownloadId(), downloadUrl);
                    getArguments().getInt("adapter_position", -1);
                    ProgressDialog.this.dismiss();
                } else {
                    ProgressDialog.this.dismiss();
                }
                StatisticsReporter.getHost("share_pop_cancel").put("referer", referer).report();
            }
        });
        progressBar = view.findViewById(R.id.progress_bar);
        // If DownloadHelper reports a task for this content, the dialog dismisses right away while
        // its view is still being created.
        if (DownloadHelper.hasDownloadTask(content)) {
            dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressEvent event) {
        // Events for other URLs are ignored, and with no url argument every event is ignored.
        // Example: progress 40 for this url sets the bar to 40; progress 100 sets it to 100, then
        // dismisses and reports share_pop_finish.
        if (url != null && url.equals(event.url)) {
            progressBar.setProgress(event.progress);
            if (event.progress == 100) {
                dismiss();
                StatisticsReporter.getHost("share_pop_finish").put("referer", referer).report();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DismissProgressDialogEvent event) {
        // Every registered instance closes on this event, whatever its url.
        dismiss();
    }

    /**
     * Progress update keyed by url; state is stored but not read by onEvent.
     */
    public static class ProgressEvent {
        public int progress;
        public String url;
        public int state;

        public ProgressEvent(String url, int state, int progress) {
            this.progress = progress;
            this.url = url;
            this.state = state;
        }
    }
}
