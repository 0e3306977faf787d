/*
 * Lists the saved media found by MediaLoader in a two-column grid with pull-to-refresh, and loads
 * it only once storage permission is granted. The first lazy init asks for permission. Each later
 * visible event reloads without prompting if write permission is already held. Pulling to refresh
 * goes back through the permission request. Every load turns the refresh spinner on, and
 * onMediaLoaded fills the adapter and turns it off. The item count is reported once per fragment
 * instance.
 */
package com.lanreza.starhalo.ui.saved;

import android.Manifest;
import android.content.pm.PackageManager;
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
import com.ixnobex.feature.picture.loader.MediaLoader;
import com.ixnobex.library.base.utils.PermissionUtils;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.config.LocalMediaConfig;
import com.lanreza.starhalo.ui.dialog.PermissionDialog;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.List;

public class VideoSavedFragment extends PageTrackFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SavedAdapter adapter;
    private List<LocalMedia> mediaList;

    MediaLoader mediaLoader;

    private boolean reportedDownloadShow;

    public static VideoSavedFragment newInstance(String referer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referer);
        VideoSavedFragment fragment = new VideoSavedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_fragment_base_list, null);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // The decoration's first argument of 2 is the same as the span count of the grid manager
        // below.
        recyclerView.addItemDecoration(new SpaceItemDecoration(2, ScreenUtil.dpToPx(getActivity(), 4.0F), false));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is given a fixed list name and this page's referer, so clicks inside it can
        // be attributed to this screen.
        adapter = new SavedAdapter(getActivity(), "download_video_list", getReferer());
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.base_color_accent);
        // A pull-to-refresh does not reload directly. It asks for permission again, which leads to
        // loadMedia when granted or to onDenied, and onDenied stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPermission();
            }
        });

        // loadMedia uses both the loader and the refresh layout, so initViews must have run before
        // any load or permission callback arrives.
        mediaLoader = new MediaLoader(getActivity(), LocalMediaConfig.getDefault(), true, 0L, 0L);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Only the write permission is checked, and nothing is requested here. A page that turns
        // visible before permission is granted stays as it is.
        if (getActivity().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        }
    }

    @Override
    public void onLazyInit(Bundle savedInstanceState) {
        super.onLazyInit(savedInstanceState);
        // The first real display asks for both storage permissions, and the result goes to the
        // callback in requestPermission.
        requestPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void requestPermission() {
        // Request code 99 asks for both write and read storage together, and a single callback
        // handles the combined result.
        PermissionUtils.requestPermissions(getContext(), 99, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                , new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loadMedia();
                    }

                    @Override
                    public void onDenied(String[] deniedPermissions, boolean needShowRequestPermissionRationale) {
                        // A cancel event is logged on every denial, whether or not the rationale
                        // dialog follows.
                        EventLogger.event("permission_cancle").put("item_type", "sd").send();

                        refreshLayout.setRefreshing(false);
                        // The explanation dialog is shown only when the system reports that a
                        // rationale should be given. Any exception from showing it is printed and
                        // swallowed, so the denial handling still finishes.
                        if(needShowRequestPermissionRationale) {
                            try {
                                PermissionDialog permissionDialog = PermissionDialog.newInstance(getReferer());
                                permissionDialog.show(getFragmentManager(), "PermissionDialog");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * A new empty view is built on every load and handed to the adapter after the data is set.
     */
    protected View createEmptyView() {
        CommonEmptyView emptyView = new CommonEmptyView(getActivity(), R.drawable.img_empty, getString(R.string.empty));
        return emptyView;
    }

    public void loadMedia() {
        // The spinner is turned on before the asynchronous load, and it is cleared at the end of
        // onMediaLoaded.
        refreshLayout.setRefreshing(true);
        mediaLoader.loadAllMedia((mediaList) -> VideoSavedFragment.this.onMediaLoaded(mediaList));
    }

    private void onMediaLoaded(List<LocalMedia> mediaList ) {
        // If the fragment has no activity when the loader answers, nothing is updated, including
        // the spinner.
        if (getActivity() == null) {
            return;
        }
        // The list field and the adapter change only while the fragment is not detached. Otherwise
        // the previous list, possibly null, is kept.
        if (!isDetached()) {
            this.mediaList = mediaList;
            adapter.setNewData(this.mediaList);
            adapter.setEmptyView(createEmptyView());
        }

        // The flag is an instance field, so the count is sent only after the first completed load
        // of this fragment.
        if (!reportedDownloadShow) {
            // 只上报一次下载记录的条数
            int total = this.mediaList == null ? 0 : this.mediaList.size();
            // The count comes from the stored list. For example, 12 items send "12", and a null
            // list sends "0".
            EventLogger.event("download_show")
                    .put("total_num", String.valueOf(total)).put("referer", getReferer()).send();
            reportedDownloadShow = true;
        }
        refreshLayout.setRefreshing(false);
    }


    @Override
    public String getReferrerSuffix() {
        // This suffix identifies this page in the referer chain built by PageTrackFragment.
        return "myd";
    }

}
