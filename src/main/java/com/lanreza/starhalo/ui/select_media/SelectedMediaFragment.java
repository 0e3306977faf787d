/*
 * Shows local media in a four-column grid and lets the user switch between three sources (videos,
 * images and status media) through a popup list anchored to the toolbar. The toolbar title doubles
 * as the current selection. On becoming visible, on each dropdown pick and when a load finishes,
 * the code compares that title with the status label to decide which loader runs and whether a
 * result may be shown. Videos and images come from one LocalMediaLoader whose media type is
 * switched per pick, while status media is scanned on an AsyncTask. Storage permission is
 * requested on lazy load, and later refreshes only check it and load when it is granted.
 */
package com.lanreza.starhalo.ui.select_media;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.comment.view.SpaceItemDecoration;
import com.ixnobex.library.base.util.PermissionUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.common.MediaDirs;
import com.lanreza.starhalo.helper.LocalMediaScanner;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.loader.LocalMediaLoader;
import com.lanreza.starhalo.ui.dialog.PermissionDialog;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the arrow icon, the toolbar and the scan view. The icon and the
 * toolbar both open the same dropdown.
 */
public class SelectedMediaFragment extends PageTrackFragment implements View.OnClickListener {

    private Toolbar         toolbar;
    private ImageView       popIcon;
    /**
     * Built on the first click that opens the dropdown, then kept and shown again on later clicks.
     */
    private PopupWindow     dropdownWindow;
    /**
     * Built in code rather than inflated, and handed to the PopupWindow as its whole content.
     */
    private RecyclerView    dropdownList;
    private RecyclerView    mediaRecyclerView;
    private SelectedMediaAdapter mediaAdapter;
    private ArrayList<DropdownItem> dropdownItems;
    /**
     * Each completed load replaces this list with the new result instead of adding to it.
     */
    private List<LocalMedia>  mediaItems = new ArrayList<>();
    private TextView scanButton;

    /**
     * Its media type is changed in place by dropdown picks, so every video or image load goes
     * through this one instance.
     */
    private LocalMediaLoader mediaLoader;
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_select_media, container, false);

        initViews(rootView);

        // Created after initViews with the video type, so until the user picks another entry,
        // loads fetch videos, matching the first dropdown entry.
        mediaLoader = new LocalMediaLoader(getActivity(), MediaDirs.getVideoType(), false, 0, 0);
        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    private void initViews(View rootView) {

        mediaRecyclerView = rootView.findViewById(R.id.recyclerView);
        // The decoration gets the same span count, 4, as the grid below and 2dp of spacing
        // converted to pixels for this screen.
        mediaRecyclerView.addItemDecoration(new SpaceItemDecoration(4, ScreenUtil.dpToPx(getActivity(), 2f), false));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mediaRecyclerView.setLayoutManager(gridLayoutManager);
        mediaAdapter = new SelectedMediaAdapter(getReferer());
        mediaRecyclerView.setAdapter(mediaAdapter);
        // The empty layout is attached now but hidden at once. Both load paths set it visible just
        // before handing over data, so it cannot show before the first result arrives.
        mediaAdapter.setEmptyView(R.layout.comment_view_empty_1, mediaRecyclerView);
        mediaAdapter.getEmptyView().setVisibility(View.INVISIBLE);

        popIcon = rootView.findViewById(R.id.pop_icon);
        popIcon.setOnClickListener(this);

        toolbar = rootView.findViewById(R.id.toolbar);
        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setOnClickListener(this);

        // The order of this list is relied on elsewhere. Index 2 is treated as the status entry in
        // showItems and onItemClick, and positions 0, 1 and 2 map to the event labels in
        // onItemClick.
        dropdownItems = new ArrayList<>();
        dropdownItems.add(new DropdownItem(MediaDirs.getVideoType(), getString(R.string.videos)));
        dropdownItems.add(new DropdownItem(MediaDirs.getImageType(), getString(R.string.images)));
        dropdownItems.add(new DropdownItem(MediaDirs.getStatusType(), getString(R.string.my_whatsapp_status)));
        
        DropdownAdapter dropdownAdapter = new DropdownAdapter();
        dropdownList = new RecyclerView(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        dropdownList.setLayoutManager(layoutManager);
        dropdownList.setVerticalScrollBarEnabled(false);
        dropdownList.setAdapter(dropdownAdapter);
        // The adapter shows the same list object held in dropdownItems, so positions in its click
        // callback index dropdownItems directly.
        dropdownAdapter.setNewData(dropdownItems);

        scanButton = rootView.findViewById(R.id.scan);
        scanButton.setOnClickListener(this);
    }

    @Override
    public void onLazyLoad(@Nullable Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
        // The first lazy load asks for storage permission, and a grant leads straight to
        // loadMedia. The permission check in refreshMedia only covers later refreshes.
        requestStoragePermission();
    }

    public void requestStoragePermission() {

        PermissionUtils.requestPermissions(
                getContext(),
                0,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loadMedia();
                    }

                    @Override
                    public void onDenied(String[] permissions, boolean shouldShowRequestPermissionRationale) {
                        // The denial event is logged on every refusal. The explanation dialog is
                        // shown only when the system reports that a rationale should be shown.
                        EventLogger.create("permission_cancle").put("item_type", "sd").send();
                        if (shouldShowRequestPermissionRationale) {
                            try {
                                PermissionDialog.newInstance(getReferer()).show(getFragmentManager(), "PermissionDialog");
                            } catch (Exception ex) {
                                //can not show dialog
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        // The title decides the source. Only an exact match with the status label routes to the
        // status scan; any other title, including the toolbar's starting title, refreshes video or
        // image media.
        if (toolbar.getTitle().toString().equals(getString(R.string.my_whatsapp_status))) {

            refreshStatus();
        } else {

            refreshMedia();
        }
    }

    public void refreshMedia() {

        PackageManager pm = getActivity().getPackageManager();

        // This only checks the write permission and never prompts. Without the grant nothing is
        // loaded and the grid keeps its current content.
        int permission = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getActivity().getPackageName()
        );

        // The ternary is the same as the plain comparison; isPermit is true only for
        // PERMISSION_GRANTED.
        boolean isPermit = permission == PackageManager.PERMISSION_GRANTED ? true : false;

        if (isPermit) {

            loadMedia();
        }
    }

    public void refreshStatus() {

        PackageManager pm = getActivity().getPackageManager();

        // Same silent check as refreshMedia, but a grant starts the background status scan
        // instead.
        int permission = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getActivity().getPackageName()
        );

        boolean isPermit = permission == PackageManager.PERMISSION_GRANTED ? true : false;

        if (isPermit) {
            loadStatusAsync();
        }
    }

    /**
     * Scans status media off the main thread. The result goes through a field of the task rather
     * than the task's return value, and it is shown in onPostExecute on the main thread.
     */
    private void loadStatusAsync() {

        new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground on the worker thread and read in onPostExecute on the main
            // thread. AsyncTask makes the background write visible to the main-thread read.
            private List<LocalMedia> statusItems;

            @Override
            protected Void doInBackground(Void... voids) {
                return loadItems(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                showItems(aVoid);
            }

            protected Void loadItems(Void... voids) {
                statusItems = LocalMediaScanner.loadStatusMedia();
                return null;
            }

            protected void showItems(Void aVoid) {
                super.onPostExecute(aVoid);

                // When the scan finishes, a fragment that is no longer attached gets nothing. The
                // title check also drops the result if the user has switched to videos or images
                // during the scan.
                if (!isDetached()) {
                    // Index 2 of dropdownItems is the status entry, so this compares against the
                    // status label without reading the string resource again.
                    if (!toolbar.getTitle().toString().equals(dropdownItems.get(2).label)) {
                        return;
                    }
                    mediaItems = statusItems;
                    mediaAdapter.getEmptyView().setVisibility(View.VISIBLE);
                    mediaAdapter.setNewData(mediaItems);
                }
            }
        }.execute();
    }

    private void loadMedia() {
        
        // The callback may arrive after the user has left or switched source. Each guard below
        // drops the result in one of those cases.
        mediaLoader.load(new LocalMediaLoader.LocalMediaCallback() {

            @Override
            public void onLoadComplete(List<LocalMedia> localMedias) {

                // A null activity means the fragment is no longer attached; calling getString
                // below would then fail.
                if (getActivity() == null) {
                    return;
                }

                if (mediaAdapter == null) {
                    return;
                }

                // If status was picked while this load ran, its video or image result belongs to
                // another source and is discarded.
                if (toolbar.getTitle().toString().equals(getString(R.string.my_whatsapp_status))) {
                    return;
                }

                mediaItems = localMedias;

                // A null result becomes an empty list, so the adapter shows the now visible empty
                // view instead of stale rows.
                if (mediaItems == null) {

                    mediaItems = new ArrayList<>();
                }

                mediaAdapter.getEmptyView().setVisibility(View.VISIBLE);
                mediaAdapter.setNewData(mediaItems);
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            
            case R.id.pop_icon:
            case R.id.toolbar:

                if (dropdownWindow == null) {
                    // The popup is 214dp wide with a wrap-content height. The dismiss override
                    // puts the down arrow back on every way of closing it: a tap outside, back, or
                    // an item pick.
                    dropdownWindow = new PopupWindow(dropdownList, ScreenUtil.dpToPx(getActivity(), 214), ViewGroup.LayoutParams.WRAP_CONTENT, true) {
                        @Override
                        public void dismiss() {
                            super.dismiss();
                            popIcon.setImageResource(R.drawable.icon_down);
                        }
                    };
                    dropdownWindow.setFocusable(true);
                    // setElevation exists only from API 21, so older devices get the popup without
                    // a shadow.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dropdownWindow.setElevation(20f);
                    }
                    dropdownWindow.setOutsideTouchable(true);
                    dropdownWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                }
                // The popup opens 12dp to the right of the toolbar's left edge and 2dp below it.
                // These pixel values depend on screen density.
                int pos = ScreenUtil.dpToPx(getActivity(), 12);
                int start = ScreenUtil.dpToPx(getActivity(), 2);
                dropdownWindow.showAsDropDown(toolbar , pos, start);
                // The up arrow stays while the popup is open; the dismiss override swaps it back.
                popIcon.setImageResource(R.drawable.icon_up);

                break;

            case R.id.scan:
                break;
                
            default:
                break;
        }
    }

    /**
     * This is an inner class, so it reads and changes the fragment's toolbar, dropdownItems,
     * mediaLoader and dropdownWindow directly.
     */
    class DropdownAdapter extends BaseQuickAdapter<DropdownItem, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

        public DropdownAdapter() {
            super(R.layout.select_media_dropdown_item);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, DropdownItem item) {
            bindDropdownItem(helper, item);
        }

        protected void bindDropdownItem(BaseViewHolder helper, DropdownItem item) {

            helper.setText(R.id.textview, item.label);

            // The check mark appears on the row whose label equals the current title. Only an
            // exact string match counts, so at most one of the three distinct labels is marked.
            if (toolbar.getTitle().toString().equals(item.label)) {
                helper.setVisible(R.id.image, true);
            } else {
                helper.setVisible(R.id.image, false);
            }
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            DropdownItem item = dropdownItems.get(position);
            // The title is set before any load starts, because the load callbacks and showItems
            // compare results against it to decide whether to show them.
            toolbar.setTitle(item.label);

            // This rebinds every row so the check mark moves to the newly picked label.
            notifyDataSetChanged();

            // Positions 0 and 1 switch the shared loader's type and reload. Position 2 starts the
            // status scan instead, and the loader keeps its last type.
            if (position != 2) {
                mediaLoader.setMediaType(item.type);
                refreshMedia();
                mediaRecyclerView.setVisibility(View.VISIBLE);
            } else {
                reloadStatus();
            }

            // Dismissing also runs the popup's dismiss override, which puts the down arrow back.
            dropdownWindow.dismiss();

            String itemSource = null;

            // Any position other than 0 or 1 is logged as the status source. With three entries,
            // that means position 2.
            if (position == 0) {
                itemSource = "Videos";
            } else if (position == 1) {
                itemSource = "Images";
            } else {
                itemSource = "My WhatsApp Status";
            }
            mediaAdapter.setItemSource(itemSource);

            EventLogger.create("video_change")
                    .put("referer", getReferer())
                    .put("item_type", itemSource)
                    .send();
        }
    }
    
    /**
     * type is what the loader receives on a pick. label is both the row text and the value
     * compared with the toolbar title to tell the current source.
     */
    class DropdownItem {

        public int    type;
        public String label;

        public DropdownItem(int type, String label) {
            this.type = type;
            this.label = label;
        }
    }

    private void reloadStatus() {

        // This goes through refreshStatus, so picking the status entry without the write
        // permission does nothing.
        refreshStatus();
    }

    @Override
    public String getPageName() {
        return "uvm";
    }

}
