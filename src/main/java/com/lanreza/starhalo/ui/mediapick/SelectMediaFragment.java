/*
 * Shows a four-column grid of statuses from StatusLoader and opens the upload editor with the
 * picked item and the optional tag from arguments. Storage permission is requested on lazy init.
 * Loading runs after a grant and each time the page becomes visible, but only if write permission
 * is held. The list is loaded on a background executor and handed to the adapter on the main
 * thread, which is also when the empty view is revealed.
 */
package com.lanreza.starhalo.ui.mediapick;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.view.ItemSpacingDecoration;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.publish.SelectConfig;
import com.ixnobex.feature.picture.ui.SelectedMediaAdapter;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.PermissionUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.StatusLoader;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.ui.dialog.PermissionDialog;
import com.lanreza.starhalo.ui.upload.UploadEditActivity;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectMediaFragment extends PageTrackFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SelectedMediaAdapter mediaAdapter;

    private List<LocalMedia> mediaList = new ArrayList<>();

    public SelectMediaFragment() {
    }

    /**
     * The tag is optional. When it is null no "TAG" key is stored, so getParcelable later yields
     * null and that null is passed on to the editor.
     */
    public static SelectMediaFragment newInstance(String from, TagChildEntity selectedTagEntity) {
        Bundle args = new Bundle();
        setPrePageReferer(args, from);
        if (selectedTagEntity != null) {
            args.putParcelable("TAG", selectedTagEntity);
        }

        SelectMediaFragment fragment = new SelectMediaFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getReferrerSuffix() {
        return "uvm";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_media_v2, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(com.ixnobex.login.R.id.recyclerView);
        // The decoration is given 4 columns and a 2 dp gap converted to pixels; the 4 must match
        // the span count of the grid manager below.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(4, ScreenUtil.dpToPx(getActivity(), 2.0F), false));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),4);
        recyclerView.setLayoutManager(gridLayoutManager);

        SelectConfig config = new SelectConfig.Builder()
                                    .setMode(0)
                                    .setCameraFirst(false)
                                    .setShowDuration(true)
                                    .build();

        // Read once when the view is built and captured by the click lambda.
        TagChildEntity selectedTagEntity = getArguments().getParcelable("TAG");
        mediaAdapter = new SelectedMediaAdapter(config, getReferer(), null, media -> onMediaPicked(selectedTagEntity, media));

        recyclerView.setAdapter(mediaAdapter);
        // The empty view is attached but kept invisible, so "empty" is not shown before the first
        // load. loadMedia reveals it once data arrives.
        mediaAdapter.setEmptyView(R.layout.comment_view_empty_1, recyclerView);

        mediaAdapter.getEmptyView().setVisibility(View.INVISIBLE);
    }

    /**
     * A null item is ignored. Unlike the tab host, no risk check is made before opening the
     * editor.
     */
    private void onMediaPicked(TagChildEntity selectedTagEntity, LocalMedia media) {
        if (media == null) {
            return;
        }

        UploadEditActivity.startFilePostWithTag(getActivity(), media.getPath(),getReferer(), selectedTagEntity);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // On grant, recheckPermission runs the check that starts the load.
        requestStoragePermission();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    public void requestStoragePermission() {
        PermissionUtils.requestPermissionsWithCallback(getContext(), 0,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        recheckPermission();
                    }

                    @Override
                    public void onDenied(String[] deniedPermissions, boolean alwaysDenied) {
                        StatisticsReporter.getHost("permission_cancle")
                                .append("item_type", "sd")
                                .report();
                        if (alwaysDenied) {
                            try {
                                PermissionDialog.newInstance(getReferer()).show(getFragmentManager(), "PermissionDialog");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Reloads each time the page becomes visible, so the list is refreshed when the user
        // returns.
        checkStoragePermission();
    }

    public void checkStoragePermission() {
        // Only the write permission is checked. If it is not granted nothing loads, and the grid
        // stays empty with its empty view hidden.
        int status = getActivity().getPackageManager().checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName());
        if (status != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        loadMedia();
    }

    private void loadMedia() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The field is replaced on the background thread and read in onPostExecute on the
                // main thread.
                mediaList = StatusLoader.loadStatuses();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Skips the UI update if the fragment was detached while loading.
                if (!isDetached()) {
                    mediaAdapter.getEmptyView().setVisibility(View.VISIBLE);

                    mediaAdapter.setNewData(mediaList);
                }
            }
        }.executeOnExecutor(ExecutorHolder.BackgroundExecutor.get(), new Void[0]);
    }

    private void recheckPermission() {
        checkStoragePermission();
    }
}
