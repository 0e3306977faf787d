/*
 * Hosts three tabs in a ViewPager: a video picker and an image picker built by the MediaLauncher
 * from ServiceLocator, followed by SelectStatusFragment. A single pick from either picker
 * callback, or a MediaEvent posted on EventBus, opens UploadEditActivity with the optional tag
 * from the arguments and stores the media source in CloseActivityEvent.mediaSource. A
 * CloseActivityEvent finishes the host activity. Tab selections are reported by position.
 * Registration on EventBus follows the view lifecycle: it starts in onCreateView and ends in
 * onDestroyView.
 */
package com.lanreza.starhalo.ui.select_media;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.picture.event.MediaEvent;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.publish.SelectConfig;
import com.ixnobex.feature.picture.publish.MediaPublishView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.events.CloseActivityEvent;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.upload.UploadEditActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectedMediaFragmentV2 extends PageTrackFragment implements View.OnClickListener {
    private TabLayout tabLayout;
    ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();
    private SelectedMediaPagerAdapter pagerAdapter;

    public static SelectedMediaFragmentV2 newInstance(String referer) {
        // This overload passes a null tag, so no "TAG" argument is stored, and the editor and the
        // status tab get null.
        return newInstance(referer, null);
    }

    public static SelectedMediaFragmentV2 newInstance(String referer, TagChildEntity tagChildEntity) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referer);
        if (tagChildEntity != null) {
            args.putParcelable("TAG", tagChildEntity);
        }
        SelectedMediaFragmentV2 fragment = new SelectedMediaFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        initViews(view);

        // Every registration here is matched by the unregister in onDestroyView, so the pair stays
        // balanced when the view is recreated.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void initViews(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.title_bar);
        // The cast requires the host to be an AppCompatActivity. Any other activity throws
        // ClassCastException.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tabLayout);

        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * One listener serves both pickers. The multi-item callback does nothing, and both picker
     * configs below turn multi-select off.
     */
    private MediaPublishView.SelectCallback mediaPickListener = new MediaPublishView.SelectCallback() {
        @Override
        public void onSelected(LocalMedia media) {
            onMediaPicked(media);
        }

        @Override
        public void onSelected(List<LocalMedia> mediaList) {
        }
    };

    private void onMediaPicked(LocalMedia media) {
        openUploadEditor(media);
    }

    private void openUploadEditor(LocalMedia media) {
        // A null pick is ignored, so neither the editor nor the source field is touched.
        if (media == null) {
            return;
        }
        // The tag is read from the arguments again on each pick. It is null when none was
        // supplied.
        TagChildEntity tagChildEntity = getArguments().getParcelable("TAG");
        UploadEditActivity.startFilePostWithTag(getActivity(), media.getPath(), getReferer(), tagChildEntity);
        // The static source is set after the editor is launched, and each pick overwrites the
        // previous value.
        CloseActivityEvent.mediaSource = media.getSource();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        MediaPublishView.MediaLauncher selectResultProvider = ServiceLocator.get(MediaPublishView.MediaLauncher.class);
        SelectConfig imageSelectConfig = new SelectConfig.Builder()
                .setMultiSelect(false)
                .setCameraFirst(true)
                .build();
        // The image picker uses the default mode and puts the camera entry first.
        MediaPublishView pictureFragment = selectResultProvider.start(getReferer(), imageSelectConfig, mediaPickListener);

        SelectConfig videoSelectConfig = new SelectConfig.Builder()
                .setMode(2)
                .setCameraFirst(false)
                .setMultiSelect(false)
                .build();
        // The video picker uses mode 2 without the camera entry first. Both pickers share the
        // referer and the listener.
        MediaPublishView videoFragment = selectResultProvider.start(getReferer(), videoSelectConfig, mediaPickListener);

        // The status tab receives the same referer and tag, so its picks reach the editor with the
        // same context.
        SelectStatusFragment statusFragment = SelectStatusFragment.newInstance(getReferer(), getArguments().getParcelable("TAG"));

        // Clearing first stops a repeated lazy init from adding duplicates. The order of adds sets
        // the tab positions to 0 video, 1 image and 2 status, which getPageTitle follows.
        fragments.clear();
        fragments.add(videoFragment.getFragment());
        fragments.add(pictureFragment.getFragment());
        fragments.add(statusFragment);

        // With only three pages, a limit of 3 keeps every page alive, so swiping never recreates a
        // picker.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new SelectedMediaPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change reports the new position. The delayed call below covers the
                // first page.
                reportTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // The first page is selected as soon as the adapter is set, so it is reported separately
        // as position 0 after a 500 ms delay.
        viewPager.postDelayed(() -> selectDefaultTab(), 500);
    }

    private void selectDefaultTab() {
        reportTabSelected(0);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event) {
        // getActivity can be null once the fragment is detached, and then the event is ignored.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaEvent event) {
        // A MediaEvent posted elsewhere follows the same path as a picker selection, including the
        // null check.
        LocalMedia localMedia = event.getMedia();
        openUploadEditor(localMedia);
    }

    private void reportTabSelected(int position) {
        // Positions outside the list are dropped. For example, with three fragments, position 3
        // returns without reporting.
        if (fragments == null || position < 0 || position >= fragments.size()) {
            return;
        }

        // 三个标签页统一记为 upload，按位置区分
        new AnalyticsTracker().reportMediaTab(String.valueOf(position), "upload", getReferer());
    }


    /**
     * --------------------------------pager adapter---------------------------------
     */
    private class SelectedMediaPagerAdapter extends FragmentPagerAdapter {

        public SelectedMediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count follows the shared list, which is empty until onLazyInitView fills it.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles go by position only. Position 2 and any higher position fall to the
            // status-saver title.
            String title;
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.video);
                    break;
                case 1:
                    title = getResources().getString(R.string.image);
                    break;
                default:
                    title = getResources().getString(R.string.status_saver);
                    break;
            }
            return title;
        }
    }


    @Override
    protected boolean isTrackEnabled() {
        // Page tracking is turned off for this container.
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public String getReferrerSuffix() {
        // This suffix marks this page in the referer chain.
        return "dl";
    }
}
