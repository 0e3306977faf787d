/*
 * Shows local media in a four-column grid and returns either one tapped item or, in multi-select
 * mode, an ordered list confirmed with Done. Media load only while storage permission is held: it
 * is requested on lazy init and rechecked on each visibility. AvatarChoiceHelper serves the camera
 * path and feeds its file back as a new LocalMedia. Results leave through an activity result when
 * preview is on, else the injected callback, else an EventBus SelectedPictureEvent. selectedList
 * refers to grid positions in mediaList, and syncSelectIndexes keeps each item's 1-based number
 * matching its order in selectedList.
 */
package com.ixnobex.feature.picture.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.picture.R;
import com.ixnobex.feature.picture.event.SelectedPictureEvent;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.lanreza.starhalo.entity.LocalMediaForUI;
import com.ixnobex.feature.picture.loader.LocalMediaLoader;
import com.ixnobex.feature.picture.publish.MediaPublishView;
import com.ixnobex.feature.picture.publish.SelectConfig;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片
 */

public class SelectPictureFragment extends PageTrackFragment implements View.OnClickListener, MediaPublishView, SelectedMediaAdapter.SelectResultListener {

    private RecyclerView recyclerView;
    private SelectedMediaAdapter mediaAdapter;
    /**
     * Grid data whose indexes match adapter positions; LocalMedia.position in selectedList points
     * into it.
     */
    private List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * Multi-select picks kept in tap order; an item's place here plus one is the number drawn on
     * it.
     */
    private List<LocalMedia> selectedList = new ArrayList<>();

    /**
     * 自定义的callback，用于调用者需要单独接收结果时
     */
    private MediaPublishView.SelectCallback callback;
    /**
     * Read from the arguments in onCreateView. initViews uses it without a null check, so a
     * non-null config is required there even though later methods test for null.
     */
    private SelectConfig config;
    private AvatarChoiceHelper avatarHelper;
    private Toolbar toolbar;
    private TextView doneButton;
    private LocalMediaLoader mediaLoader;

    /**
     * The callback is kept only in the instance field, not the arguments, so a fragment recreated
     * by the system has none and falls back to the EventBus route.
     */
    public static SelectPictureFragment newInstance(String referer, SelectConfig config, MediaPublishView.SelectCallback callback) {
        Bundle bundle = new Bundle();
        setPrePageReferer(bundle, referer);
        SelectPictureFragment imageFragment = new SelectPictureFragment();
        imageFragment.callback = callback;
        bundle.putParcelable("config", config);
        imageFragment.setArguments(bundle);
        return imageFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_image, container, false);
        config = getArguments().getParcelable("config");
        initViews(view, savedInstanceState);
        // Created after initViews. Without a config the mode defaults to 1 and durations are not
        // shown.
        mediaLoader = new LocalMediaLoader(getActivity(), config == null ? 1 : config.getMode(), config != null && config.isShowDuration(), 0L, 0L);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View view, Bundle savedInstanceState) {
        // Only multi-select gets the toolbar with Done and back. In single-select doneButton stays
        // null, which updateSelection checks.
        if (config.isMultiSelect()) {
            toolbar = view.findViewById(R.id.toolbar);
            toolbar.setVisibility(View.VISIBLE);
            doneButton = view.findViewById(R.id.tvDone);
            doneButton.setOnClickListener(this);
            view.findViewById(R.id.ivBack).setOnClickListener(this);
        } else {
            view.findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        // The decoration's span count must match the GridLayoutManager's 4, or the column spacing
        // is computed for the wrong column.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtil.dpToPx(getActivity(), 2.0F), false));
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        mediaAdapter = new SelectedMediaAdapter(config, getReferer(), selectedList, this);
        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setEmptyView(R.layout.view_empty, recyclerView);
        // Stays hidden until the first load completes, so the empty state does not flash while
        // media are still loading.
        mediaAdapter.getEmptyView().setVisibility(View.INVISIBLE);
        avatarHelper = new AvatarChoiceHelper(this, config);
        // Restored before any pending camera or crop result reaches the helper, so its existence
        // checks see the saved files.
        if (savedInstanceState != null) {
            avatarHelper.restoreState(savedInstanceState);
        }
        // A camera or crop result becomes a LocalMedia with only a path and source. In
        // multi-select it is appended and confirmed at once; otherwise it takes the single-select
        // route.
        avatarHelper.setResultListener(new AvatarChoiceHelper.ResultListener() {
            @Override
            public void onResult(String filePath, String source) {
                if (!TextUtils.isEmpty(filePath)) {
                    LocalMedia data = new LocalMedia();
                    data.setPath(filePath);
                    data.setSource(source);
                    if (config != null && config.isMultiSelect()) {
                        selectedList.add(data);
                        confirmSelection();
                    } else {
                        onSelectResult(data);
                    }
                }
            }
        });
        mediaAdapter.setCameraListener(avatarHelper);
    }

    /**
     * 选择结果的逻辑分两种，单选的话，直接回调。多选的话，把已选的list存起来，点完成的时候再回调。
     */
    @Override
    public void onSelectResult(LocalMedia data) {
        // In multi-select, tapping an item already picked, matched by position, removes it;
        // otherwise the item is added while under getMaxCount. Example: with max 3 and positions 2
        // and 5 picked, tapping 2 removes it and renumbers 5 as 1, and tapping 7 then adds it as
        // number 2.
        if (config != null && config.isMultiSelect()) {
            //多选的情况
            if (data == null) {
                return;
            }
            boolean hasSelected = false;
            for (int i = 0; i < selectedList.size(); i++) {
                LocalMedia beforeSelect = selectedList.get(i);
                if (data.position == beforeSelect.position) {
                    selectedList.remove(i);
                    hasSelected = true;
                    break;
                }
            }
            if (hasSelected) {
                updateSelection(data.position, false, 0);
                return;
            }
            // The >= test lets exactly getMaxCount items be picked.
            if (selectedList.size() >= config.getMaxCount()) {
                //已选择超过上限
                ToastUtils.showShortAsync("u can select " + config.getMaxCount() + " photos at most");
                return;
            }
            selectedList.add(data);
            updateSelection(data.position, true, selectedList.size());
        } else {
            // In preview mode the single item goes back to the calling activity under
            // extra_result_media, which requires LocalMedia to be Parcelable.
            if (config != null && config.isShowPreview() && getActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra("extra_result_media", (Parcelable) data);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                if (callback != null) {
                    callback.onSelected(data);
                } else {
                    SelectedPictureEvent event = new SelectedPictureEvent(data);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    /**
     * Refreshes the Done count and the tapped cell. On a deselect, syncSelectIndexes renumbers the
     * remaining picks and each of their cells is redrawn.
     */
    private void updateSelection(int position, boolean selected, int selectIndex) {
        if (doneButton != null) {
            if (selectedList.size() > 0) {
                doneButton.setText("DONE(" + selectedList.size() + ")");
            } else {
                doneButton.setText("DONE");
            }
        }
        // Guards against positions outside the current grid, such as a camera result that was
        // never placed in mediaList.
        if (mediaList != null && position >= 0 && mediaList.size() > position) {
            mediaList.get(position).setSelectIndex(selected ? selectIndex : 0);
            mediaAdapter.notifyItemChanged(position);
        }

        if (!selected) {
            syncSelectIndexes();
            for (int i = 0; i < selectedList.size(); i++) {
                LocalMedia entity = selectedList.get(i);
                if (entity != null) {
                    mediaAdapter.notifyItemChanged(entity.position);
                }
            }
        }
    }

    /**
     * Gives each picked item its rank i+1 on the matching grid entry. The stored position is
     * trusted when the path there matches. Otherwise mediaList is scanned for the path; for
     * example, a camera cell inserted at 0 shifts a pick from 3 to 4. Every entry with that path
     * is marked, and position is updated to the last match.
     */
    private void syncSelectIndexes() {
        if (selectedList != null && selectedList.size() > 0) {
            for (int i = 0; i < selectedList.size(); i++) {
                int position = selectedList.get(i).position;
                if (mediaList != null
                        && mediaList.size() > position
                        && mediaList.get(position) != null
                        && selectedList.get(i) != null
                        && mediaList.get(position).getPath() != null
                        && selectedList.get(i).getPath() != null) {
                    //如果没有删除或增加,那么可以判断是同一路径
                    if (mediaList.get(position).getPath().equals(selectedList.get(i).getPath())) {
                        mediaList.get(position).setSelectIndex(i + 1);
                    } else {
                        for (int start = 0; start < mediaList.size(); start++) {
                            String path = selectedList.get(i).getPath();
                            //非空判断
                            if (mediaList.get(start) != null && path.equals(mediaList.get(start).getPath())) {
                                mediaList.get(start).setSelectIndex(i + 1);
                                selectedList.get(i).setPosition(start);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the helper, which acts only on its own request codes 1004 and 1006.
        avatarHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Media load in onGranted once both storage permissions are held.
        requestStoragePermission();
    }

    public void requestStoragePermission() {
        PermissionUtils.requestPermissionsWithCallback(
                getContext(),
                0,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loadMedia();
                    }

                    @Override
                    public void onDenied(String[] deniedPermissions, boolean targetSdkBelowM) {
                        // On denial loadComplete never runs, so the grid stays empty and its empty
                        // view stays invisible.
                        Log.e("SelectPictureFragment", "onPermissionDenied");
                    }
                });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        loadMediaIfPermitted();
    }

    public void loadMediaIfPermitted() {
        boolean hasStoragePermission = getActivity().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (hasStoragePermission) {
            loadMedia();
        }
    }

    /**
     * 加载相册
     */
    private void loadMedia() {
        mediaLoader.load(new LocalMediaLoader.LoadCallback() {
            @Override
            public void loadComplete(List<LocalMedia> imageList) {
                // Results arriving after the fragment detached are dropped. A null list becomes an
                // empty one.
                if (getActivity() == null || mediaAdapter == null) {
                    return;
                }
                mediaList = imageList;
                if (mediaList == null) {
                    mediaList = new ArrayList<>();
                }
                // The placeholder at index 0 shifts every media item up by one, and
                // syncSelectIndexes reconciles the picks before the adapter receives the list.
                if (config != null && config.isCameraFirst()) {
                    //相机固定第一个
                    mediaList.add(0, new LocalMediaForUI());
                }
                mediaAdapter.getEmptyView().setVisibility(View.VISIBLE);
                syncSelectIndexes();
                mediaAdapter.setNewData(mediaList);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            if (getActivity() == null) {
                return;
            }
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.tvDone) {
            confirmSelection();
        }
    }

    /**
     * With nothing to confirm (no config, single-select or no picks) it just goes back. Otherwise
     * it uses the same three routes as single-select, with the list sent as
     * extra_result_media_list.
     */
    private void confirmSelection() {
        if (getActivity() == null) {
            return;
        }
        if (config == null
                || !config.isMultiSelect()
                || selectedList == null
                || selectedList.size() <= 0) {
            getActivity().onBackPressed();
            return;
        }
        if (config != null && config.isShowPreview() && getActivity() != null) {
            Intent intent = new Intent();
            // selectedList is created as an ArrayList, so this cast holds.
            intent.putParcelableArrayListExtra("extra_result_media_list", (ArrayList<LocalMedia>) selectedList);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (callback != null) {
            callback.onSelected(selectedList);
        } else {
            SelectedPictureEvent event = new SelectedPictureEvent(selectedList);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (avatarHelper != null) {
            // The helper's file paths are written before super saves the rest of the state.
            avatarHelper.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public String getReferrerSuffix() {
        return "uvm";
    }
}
