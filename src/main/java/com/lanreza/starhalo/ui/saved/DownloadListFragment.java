/*
 * Shows locally saved media in a two-column grid with pull-to-refresh, once storage access is in
 * place. onCreateView wires the views through bindViews, which also builds the LocalMediaLoader.
 * Three paths lead to loadMedia: onActivityCreated asks for read and write storage permission,
 * onStart reloads when write access is already held, and a pull to refresh asks again. The
 * loader's callback, onMediaLoaded, swaps the adapter data, installs an empty view, reports a
 * one-time show event with the item count and stops the spinner. A denial stops the spinner and
 * logs an event, and a permanent refusal opens a permission dialog.
 */
package com.lanreza.starhalo.ui.saved;

import android.Manifest.permission;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.view.ItemSpacingDecoration;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.loader.LocalMediaLoader;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.media.MediaHelper;
import com.lanreza.starhalo.ui.dialog.PermissionDialog;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.List;

public class DownloadListFragment extends PageTrackFragment {

    private RecyclerView recyclerView;
    private SavedAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Latest list from the loader; it stays null until a load arrives while the fragment is
     * attached.
     */
    private List<LocalMedia> mediaList;

    /**
     * Builds the fragment with only the referer in its arguments, stored through the base class
     * helper.
     */
    public static DownloadListFragment newInstance(String referer) {
        Bundle arguments = new Bundle();
        setPrePageReferer(arguments, referer);
        DownloadListFragment fragment = new DownloadListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout parameters are applied to the root.
        View view = inflater.inflate(R.layout.base_fragment_base_list, null);
        bindViews(view);
        return view;
    }

    public void bindViews(View view) {
        recyclerView = view.findViewById(com.ixnobex.login.R.id.recyclerView);
        // Passes 2, the same number as the grid's span count below, and a 4 dp gap converted to
        // pixels for this screen.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(2, ScreenUtil.dpToPx(getActivity(), 4.0F), false));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The list type string decides the top_tab value the adapter reports, which here yields
        // video.
        adapter = new SavedAdapter(getActivity(), "download_video_list", getReferer());
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.base_color_accent);
        // A pull goes through the permission request rather than straight to loading, so a reload
        // starts from the grant callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestStoragePermission();
            }
        });
        // The loader is created here, so loadMedia must not run before bindViews has finished.
        mediaLoader = new LocalMediaLoader(getActivity(), MediaHelper.getLoadConfig(), true, 0L, 0L);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only write access is checked; when it is held, the list reloads each time the fragment
        // starts, for example after coming back from the preview screen.
        boolean hasPermission = getActivity().getPackageManager().checkPermission(permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            loadMedia();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for storage access once the host activity exists. If access is already held at
        // first start, both this grant and onStart can start a load.
        requestStoragePermission();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void requestStoragePermission() {
        String[] permissions = new String[]{
                permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_EXTERNAL_STORAGE
        };
        // 99 is the request code passed to the helper together with both storage permissions.
        PermissionUtils.requestPermissionsWithCallback(getContext(), 99, permissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                loadMedia();
            }

            @Override
            public void onDenied(String[] deniedPermissions, boolean alwaysDenied) {
                EventLogger.event("permission_cancle")
                        .put("item_type", "sd")
                        .report();
                // The spinner may be running from a pull gesture, so it is stopped even though
                // nothing loads.
                swipeRefreshLayout.setRefreshing(false);
                // Only a permanent refusal shows PermissionDialog; a plain denial ends after the
                // event and the spinner reset.
                if (alwaysDenied) {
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

    protected View createEmptyView() {
        CommonEmptyView emptyView = new CommonEmptyView(getActivity(), R.drawable.img_empty, getString(R.string.empty));
        return emptyView;
    }

    LocalMediaLoader mediaLoader;

    public void loadMedia() {
        // The spinner stays on for the whole load and is turned off in onMediaLoaded.
        swipeRefreshLayout.setRefreshing(true);
        mediaLoader.load(mediaList -> onMediaLoaded(mediaList));
    }

    private boolean showReported;

    private void onMediaLoaded(List<LocalMedia> mediaList) {
        // The callback can arrive after the fragment has left its activity; in that case nothing
        // is touched, including the spinner.
        if (getActivity() != null) {
            if (!isDetached()) {
                this.mediaList = mediaList;
                adapter.setNewData(this.mediaList);
                // A new empty view is built on every load, and the adapter shows it when the list
                // has no items.
                View emptyView = createEmptyView();
                adapter.setEmptyView(emptyView);
            }
            // The show event is reported only for the first load.
            if (!showReported) {
                // Counts the stored list, which may come from an earlier load or be null; a first
                // callback while detached reports 0.
                int num = this.mediaList == null ? 0 : this.mediaList.size();
                EventLogger.event("download_show")
                        .put("total_num", String.valueOf(num))
                        .put("referer", getReferer())
                        .report();
                // Set once, so later refreshes report nothing.
                showReported = true;
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public String getReferrerSuffix() {
        return "myd";
    }
}
