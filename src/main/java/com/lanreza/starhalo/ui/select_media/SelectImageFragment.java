/*
 * Shows local images from MediaDirs.imageDir in a four-column grid backed by SelectedMediaAdapter.
 * Storage permission is requested on lazy creation, and the load runs when it is granted. Each
 * time the page becomes visible, the write permission is rechecked and, if granted, the list is
 * loaded again. Each load result replaces the adapter data wholesale, so repeated loads do not
 * pile up duplicate items.
 */
package com.lanreza.starhalo.ui.select_media;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.comment.view.SpaceItemDecoration;
import com.ixnobex.library.base.util.PermissionUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.config.MediaDirs;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.loader.LocalMediaLoader;
import com.lanreza.starhalo.ui.dialog.PermissionDialog;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectImageFragment extends PageTrackFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LocalMediaLoader mediaLoader;
    private SelectedMediaAdapter adapter;
    private List<LocalMedia> mediaList = new ArrayList<>();

    public static SelectImageFragment newInstance(String referer) {
        Bundle args = new Bundle();
        putReferer(args, referer);
        SelectImageFragment fragment = new SelectImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_media_v2, container, false);
        initViews(root);
        // loadMedia relies on this loader, so onLazyCreate and onVisible have to come after
        // onCreateView.
        mediaLoader = new LocalMediaLoader(getActivity(), MediaDirs.imageDir(), false, 0, 0);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // Spacing of 2 dp for 4 columns, matching the span count given to GridLayoutManager below.
        recyclerView.addItemDecoration(new SpaceItemDecoration(4, ScreenUtil.dpToPx(getActivity(), 2), false));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new SelectedMediaAdapter(getReferer());
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.comment_view_empty_1, recyclerView);
        // Kept invisible so no empty placeholder shows while the first load is pending;
        // onMediaLoaded makes it visible.
        adapter.getEmptyView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        requestStoragePermission();
    }

    public void requestStoragePermission() {
        PermissionUtils.requestPermissionsWithCallback(getContext(), 0, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loadMedia();
                    }

                    @Override
                    public void onDenied(String[] deniedPermissions, boolean permanentlyDenied) {
                        // Every denial is reported; only a permanent one also shows
                        // PermissionDialog.
                        EventLogger.start("permission_cancle")
                                .param("item_type", "sd").report();
                        if (permanentlyDenied) {
                            // Any exception from showing the dialog is printed and swallowed, so
                            // the denial path does not crash the page.
                            try {
                                PermissionDialog.newInstance(getReferer()).showDialog(getFragmentManager(), "PermissionDialog");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        checkStoragePermission();
    }

    public void checkStoragePermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked, and nothing is requested here, so without the
        // grant the grid stays as it was.
        if (getActivity().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName())
                == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        }
    }

    private void loadMedia() {
        mediaLoader.load(new LocalMediaLoader.LocalMediaCallback() {
            @Override
            public void onMediaLoaded(List<LocalMedia> result) {
                // A result that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null || adapter == null) {
                    return;
                }
                mediaList = result;
                // A null result becomes an empty list, so the adapter receives data either way and
                // the now-visible empty view can apply.
                if (mediaList == null) {
                    mediaList = new ArrayList<LocalMedia>();
                }
                adapter.getEmptyView().setVisibility(View.VISIBLE);
                adapter.setNewData(mediaList);
            }
        });
    }

    @Override
    public String getPageCode() {
        return "uvm";
    }

    @Override
    public void onClick(View v) {

    }

}
