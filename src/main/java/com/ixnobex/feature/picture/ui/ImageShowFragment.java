/*
 * Shows a list of images as a horizontal pager that settles on one image per swipe. newInstance
 * packs the list, a flag and a start index into the arguments. onViewCreated reads them back, and
 * initViews wires a horizontal RecyclerView with a PagerSnapHelper to an ImageShowAdapter and then
 * scrolls to the start index. The back view finishes the hosting activity.
 */
package com.ixnobex.feature.picture.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.picture.R;
import com.ixnobex.feature.picture.publish.ImagePublishView;
import com.ixnobex.library.base.entity.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示页面
 */

public class ImageShowFragment extends PageTrackFragment implements View.OnClickListener, ImagePublishView{

    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    private RecyclerView recyclerView;
    private ImageShowAdapter adapter;
    private List<Image> imageList;

    /**
     * Adapter index of the image shown first.
     */
    private int initPos;
    /**
     * Filled from the isCreator argument of newInstance and passed on to the adapter.
     */
    private boolean hideShareAndDownload = false;

    /**
     * Wraps the single image in a one-element list and opens it at index 0.
     */
    public static ImageShowFragment newInstance(Image image, boolean isCreator, String referer) {
        List<Image> list = new ArrayList<>();
        list.add(image);
        return newInstance(list, isCreator,0, referer);
    }

    public static ImageShowFragment newInstance(List<Image> list, boolean isCreator, int initPos, String referer) {
        Bundle bundle = new Bundle();
        setPrePageReferer(bundle, referer);
        // The cast requires callers to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        bundle.putParcelableArrayList("imageList", (ArrayList<Image>) list);
        bundle.putBoolean("hideShareAndDownload", isCreator);
        bundle.putInt("initPos", initPos);
        ImageShowFragment fragment = new ImageShowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public ImageShowFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_show_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a list no views are wired, so the inflated layout stays without an adapter.
        imageList = getArguments().getParcelableArrayList("imageList");

        if (imageList == null) {
            return;
        }

        hideShareAndDownload = getArguments().getBoolean("hideShareAndDownload");
        initPos = getArguments().getInt("initPos");
        initViews(view);
    }

    private void initViews(View view) {
        view.findViewById(R.id.back).setOnClickListener(this);

        recyclerView =  view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Combined with the horizontal layout, each fling snaps to exactly one full-width item.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        adapter = new ImageShowAdapter(this, imageList, hideShareAndDownload, getReferer());
        adapter.bindToRecyclerView(recyclerView);
        // Runs after the adapter is bound so that the pager opens on initPos.
        layoutManager.scrollToPosition(initPos);
        // The whole list arrives through the arguments, so there is nothing further to page in.
        adapter.setEnableLoadMore(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            FragmentActivity activity = getActivity();
            activity.finish();
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Fixed suffix this page reports to the PageTrackFragment base.
     */
    @Override
    public String getReferrerSuffix() {
        return "cimg";
    }
}
