/*
 * Shows the items returned by StatusLoader in a four-column grid. Tapping one opens
 * UploadEditActivity with the file path and the optional tag passed in the arguments. Permission
 * is requested on lazy init. Each time the page becomes visible, and after a grant, the list is
 * reloaded in an AsyncTask, but only if write permission is held. The adapter's empty view stays
 * invisible until the first load completes.
 */
package com.lanreza.starhalo.ui.select_media;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.view.ItemSpacingDecoration;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.publish.SelectConfig;
import com.ixnobex.feature.picture.ui.SelectedMediaAdapter;
import com.ixnobex.library.base.util.PermissionUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.account.StatusLoader;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.ui.dialog.PermissionDialog;
import com.lanreza.starhalo.ui.upload.UploadEditActivity;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectStatusFragment extends PageTrackFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SelectedMediaAdapter adapter;

    private List<LocalMedia> mediaList = new ArrayList<>();

    public static SelectStatusFragment newInstance(String referer, TagChildEntity tagChildEntity) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referer);
        // The tag is optional. Without it, "TAG" is absent, and getParcelable later returns null,
        // which is passed on to the editor as is.
        if (tagChildEntity != null) {
            args.putParcelable("TAG", tagChildEntity);
        }
        SelectStatusFragment fragment = new SelectStatusFragment();
        fragment.setArguments(args);
        return fragment;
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
        recyclerView = view.findViewById(R.id.recyclerView);
        // The decoration's first argument of 4 is the same as the grid's span count of 4.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(4, ScreenUtil.dpToPx(getActivity(), 2.0F), false));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);

        SelectConfig selectConfig = new SelectConfig.Builder()
                .setMode(0)
                .setCameraFirst(false)
                .build();
        TagChildEntity tagChildEntity = getArguments().getParcelable("TAG");
        // The tag is read once from the arguments when the views are built, and the click lambda
        // keeps it for every later selection. The adapter starts with an empty list.
        adapter = new SelectedMediaAdapter(selectConfig, getReferer(), new java.util.ArrayList<>(), (media) -> onMediaSelected(tagChildEntity, media));
        recyclerView.setAdapter(adapter);

        adapter.setEmptyView(R.layout.comment_view_empty_1, recyclerView);
        // The empty view is hidden at first so it does not show before anything has loaded.
        // onLoadComplete makes it visible.
        adapter.getEmptyView().setVisibility(View.INVISIBLE);
    }

    private void onMediaSelected(TagChildEntity tagChildEntity, LocalMedia media) {
        // A null selection is ignored, so the editor is never started without a path.
        if (media == null) {
            return;
        }

        // 跳转到媒体编辑界面
        UploadEditActivity.startFilePostWithTag(getActivity(), media.getPath(), getReferer(), tagChildEntity);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The permission request runs when the page is first actually displayed, not when the view
        // is created.
        requestPermission();
    }

    /**
     * 请求权限
     */
    public void requestPermission() {
        // Request code 0 asks for write and read storage together. A grant leads to retryLoad,
        // which checks the write permission again before loading.
        PermissionUtils.requestPermissionsWithCallback(getContext(), 0,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        retryLoad();
                    }

                    @Override
                    public void onDenied(String[] deniedPermissions, boolean needShowRequestPermissionRationale) {
                        // A cancel event is logged on each denial. This page has no spinner to
                        // reset.
                        EventLogger.create("permission_cancle").put("item_type", "sd").send();
                        if(needShowRequestPermissionRationale) {
                            try {
                                PermissionDialog permissionDialog =
                                        PermissionDialog.newInstance(getReferer());
                                // The dialog is shown only when a rationale is due. Exceptions
                                // from showing it are printed so the callback returns normally.
                                permissionDialog.show(getFragmentManager(), "PermissionDialog");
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
        // The list is reloaded every time the page becomes visible, which picks up items that
        // changed while it was hidden.
        loadMediaIfPermitted();
    }

    public void loadMediaIfPermitted() {
        // Only the write permission is checked here. When it is missing, nothing loads and the
        // empty view stays hidden.
        if (getActivity().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            loadMediaInBackground();
        }
    }

    private void loadMediaInBackground() {
        // The field is replaced on the background thread in doInBackground and read on the main
        // thread in onPostExecute, which runs after doInBackground has returned.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The whole list is replaced by the loader's result, not merged with the earlier
                // contents.
                mediaList = StatusLoader.loadStatuses();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The Void argument is always null here, and onLoadComplete does not use it.
                onLoadComplete(aVoid);
            }

            protected void onLoadComplete(Void aVoid) {
                // Views change only while the fragment is still attached. A detached fragment
                // keeps its previous state.
                if (!isDetached()) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                    adapter.setNewData(mediaList);
                }
            }
        }.execute();
    }

    /**
     * After a grant, this goes through the same permission check as a visibility-driven load.
     */
    private void retryLoad() {
        loadMediaIfPermitted();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public String getReferrerSuffix() {
        // This suffix marks this page in the referer chain.
        return "uvm";
    }
}
