/*
 * Lists saved status media in a two-column grid, reloading each time the page becomes visible.
 * loadMedia checks write-storage permission, then fetches on a background AsyncTask and fills the
 * shared mediaList field. The results are applied on the main thread as either the grid or the
 * empty view. A "save_list_num" event with image and video counts is reported at most once per
 * instance when the load succeeds, and with zeros on every call that lacks permission.
 */
package com.lanreza.starhalo.ui.saved;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.view.SpaceItemDecoration;
import com.ixnobex.feature.picture.loader.LocalMedia;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.net.MediaFileUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.List;

public class StatusSavedFragment extends PageTrackFragment {
    private RecyclerView recyclerView;
    private SavedAdapter adapter;
    private List<LocalMedia> mediaList;
    private View emptyView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set after the first count report, so later reloads of this instance do not report again.
     */
    private boolean statsSent;

    public static StatusSavedFragment newInstance(String pageRefer) {
        Bundle bundle = new Bundle();
        PageTrackFragment.setPrePageReferer(bundle, pageRefer);
        StatusSavedFragment statusSavedFragment = new StatusSavedFragment();
        statusSavedFragment.setArguments(bundle);
        return statusSavedFragment;
    }

    public StatusSavedFragment() {
        // required empty
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status_saved, null);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2, ScreenUtil.dpToPx(getActivity(), 4.0F), false));

        emptyView = rootView.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // "download_status_list" is passed as the adapter's label for this list.
        adapter = new SavedAdapter(
                getActivity(), "download_status_list", getReferer());
        recyclerView.setAdapter(adapter);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        // The refresh gesture is off; loading happens in onSupportVisible.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setColorSchemeResources(R.color.base_color_accent);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Loading on each visibility change, not once, keeps the grid in step with newly saved
        // files.
        loadMedia();
    }

    public void loadMedia() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // This zero-count event is sent on every call without permission, since statsSent is
            // not checked or set here.
            EventLogger.event("save_list_num").put("pic_num", "0").put("video_num", "0").report();
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onResult(aVoid);
            }

            protected Void loadInBackground(Void... params) {
                mediaList = MediaFileUtils.getSavedStatusMedia();
                // mediaList.size() is called directly, so this needs getSavedStatusMedia to return
                // a non-null list.
                int sum = mediaList.size();
                int videoCount = 0;
                for (LocalMedia media : mediaList) {
                    // Videos are detected from the file name, and everything else counts as a
                    // picture. For example, 5 items with 2 video names report pic_num "3" and
                    // video_num "2".
                    if (MediaFileUtils.isVideo(media.getName())) videoCount++;
                }
                if (!statsSent) {
                    EventLogger.event("save_list_num").put("pic_num", String.valueOf(sum - videoCount)).put("video_num",
                            String.valueOf(videoCount)).report();
                    statsSent = true;
                }
                return null;
            }

            protected void onResult(Void data) {
                super.onPostExecute(data);
                // Once detached, the views are left alone because they are no longer shown.
                if (isDetached()) {
                    return;
                }
                // A null or zero-size list hides the grid and shows the empty view.
                if (mediaList != null && mediaList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.setNewData(mediaList);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        task.execute();
    }

    @Override
    public String getReferrerSuffix() {
        return "sta";
    }
}
