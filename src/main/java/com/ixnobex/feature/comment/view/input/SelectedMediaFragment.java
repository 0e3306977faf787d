/*
 * Shows device media in a four-column grid and closes the host activity once an item is picked.
 * Loading waits for storage permission: onLazyInitView asks for it and loads on grant, and
 * onSupportVisible loads again whenever write permission is already held. Each MediaLoader result
 * replaces the adapter data. SelectedMediaAdapter posts MediaSelectedEvent on a pick; this
 * fragment receives it only while resumed and answers by finishing the activity.
 */
package com.ixnobex.feature.comment.view.input;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.comment.logic.loader.MediaLoader;
import com.ixnobex.feature.comment.view.SpaceItemDecoration;
import com.ixnobex.feature.comment.view.input.event.MediaSelectedEvent;
import com.ixnobex.library.base.util.DisplayUtils;
import com.ixnobex.library.base.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectedMediaFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;

    private MediaLoader mediaLoader;

    /**
     * Replaced wholesale by each load result, and a null result is swapped for an empty list, so
     * it is never null after a load.
     */
    private List<LocalMedia> mediaList = new ArrayList<>();

    private SelectedMediaAdapter adapter;

    public static SelectedMediaFragment newInstance(String referer) {
        Bundle args = new Bundle();
        putReferer(args, referer);

        SelectedMediaFragment fragment = new SelectedMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_fragment_select_image, container, false);
        initViews(view);
        // Created after initViews; both permission paths call loadMedia, which uses it, so it has
        // to exist before onLazyInitView or onSupportVisible runs.
        mediaLoader = new MediaLoader(getActivity(), true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The same count feeds both the spacing decoration and the grid layout manager, so the two
        // stay in step.
        int spanCount = 4;
        recyclerView.addItemDecoration(new SpaceItemDecoration(spanCount, DisplayUtils.dpToPx(getActivity(), 2), false));
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectedMediaAdapter(getReferer());
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.comment_view_empty_1, recyclerView);
        // The empty view starts invisible so it does not appear before the first load finishes;
        // loadMedia makes it visible once results arrive, and the adapter shows it only when the
        // list is empty.
        adapter.getEmptyView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        requestStoragePermission();
    }

    public void requestStoragePermission() {
        PermissionUtils.requestPermissions(getContext(), 0, new String[]
                        {"android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE"},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loadMedia();
                    }

                    // Denial loads nothing, so the grid stays empty with its empty view still
                    // invisible.
                    @Override
                    public void onDenied(String[] requestedPermissions, boolean showRequestPermission) {
                    }
                });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        checkStoragePermission();
    }

    public void checkStoragePermission() {

        boolean isGrant;
        // Only write permission is checked here, while requestStoragePermission asks for write and
        // read together.
        int result = getActivity().getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getActivity().getPackageName());
        if (result == PackageManager.PERMISSION_GRANTED)
            isGrant = true;
        else
            isGrant = false;
        if (isGrant) {
            loadMedia();

        }
    }

    private void loadMedia() {
        mediaLoader.load(new MediaLoader.MediaLoadCallback() {
            @Override
            public void onLoaded(List<LocalMedia> medias) {
                // The callback may arrive after the fragment has left its activity; returning then
                // keeps it from touching a detached fragment.
                if (getActivity() == null || adapter == null) {
                    return;
                }
                mediaList = medias;
                if (mediaList == null) {
                    mediaList = new ArrayList<>();
                }
                adapter.getEmptyView().setVisibility(View.VISIBLE);
                adapter.setNewData(mediaList);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means a selection posted while
        // paused is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaSelectedEvent event) {
        if (event != null) {
            // Any non-null selection closes the host activity; the event's contents are not read.
            getActivity().finish();
        }
    }

    @Override
    public String getPageName() {
        return "uvm";
    }
}
