/*
 * Hosts a tabbed media picker that starts an upload. It builds its pages from the "type" argument:
 * a gallery page from the publish launcher for "video" or "image", then always a status list page.
 * It shows them in a ViewPager with tabs and opens the upload editor when one item is picked.
 * Picks arrive both through the launcher callback and as a SelectedPictureEvent, and both go
 * through onMediaSelected, which runs the risk check first. The host activity is finished when a
 * StartUploadEvent arrives on EventBus or LiveEventBus, or a risk force-close arrives on
 * LiveEventBus.
 */
package com.lanreza.starhalo.ui.mediapick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.picture.event.SelectedPictureEvent;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.publish.MediaPublishView;
import com.ixnobex.feature.picture.publish.SelectConfig;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.event.StartUploadEvent;
import com.lanreza.starhalo.helper.RiskCheckManager;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.upload.UploadEditActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaTabsFragment extends PageTrackFragment implements View.OnClickListener {
    ViewPager viewPager;
    private TabLayout tabLayout;
    private TabAdapter pagerAdapter;

    /**
     * Pages in tab order. TabAdapter reads this list live for count, items and titles, so it must
     * be filled before the adapter is attached.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public MediaTabsFragment() {
    }

    /**
     * onLazyInitView and onMediaSelected read "type" and "TAG" back from these arguments, so they
     * expect the fragment to be created through this factory.
     */
    public static MediaTabsFragment newInstance(String referrer, TagChildEntity selectedTagEntity, String type) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referrer);
        args.putParcelable("TAG", selectedTagEntity);
        args.putString("type", type);
        MediaTabsFragment fragment = new MediaTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    @Override
    public String getReferrerSuffix() {
        return "dl";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        initViews(view);
        // Paired with the unregister in onDestroyView, so the @Subscribe methods receive events
        // only while the view exists.
        EventBus.getDefault().register(this);

        // Both observers are bound to this fragment as lifecycle owner and ignore their payload;
        // any post on either key closes the host activity.
        LiveEventBus.get()
                .with("risk_user_force_close")
                .observe(this, o -> {
                    onRiskUserForceClose(o);
                });

        LiveEventBus.get()
                .with("StartUploadEvent")
                .observe(this, o -> {
                    onStartUploadEvent(o);
                });

        return view;
    }

    private void onRiskUserForceClose(Object o) {
        // The event can arrive when the fragment is no longer attached, so a null activity is
        // skipped.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void onStartUploadEvent( Object o) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void initViews(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        view.findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            getActivity().onBackPressed();
        }
    }

    /**
     * A null item is ignored. When showRiskDialog returns true, a dialog is shown and no upload
     * starts. Otherwise the editor opens with the file path, referrer and the tag from arguments,
     * and the media source is then stored in the static StartUploadEvent.uploadTag.
     */
    private void onMediaSelected(LocalMedia media) {
        if (media == null) {
            return;
        }

        if (RiskCheckManager.INSTANCE.showRiskDialog(getActivity(), getReferer())) {
            return;
        }
        UploadEditActivity.startFilePostWithTag(getActivity(), media.getPath(),getReferer(), getArguments().getParcelable("TAG"));
        StartUploadEvent.uploadTag = media.getSource();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        MediaPublishView.MediaLauncher mediaLauncher = ServiceLocator.get(MediaPublishView.MediaLauncher.class);

        // Clearing first lets a repeated lazy init rebuild the pages without duplicates.
        fragments.clear();
        String type = getArguments().getString("type");
        // Example: "video" gives [gallery in mode 2, status] and "image" gives [gallery with
        // camera first, status]. Any other value, or null, gives only the status page, since
        // equals is called on the literal.
        if ("video".equals(type)) {
            SelectConfig videoConfig = new SelectConfig.Builder()
                    .setMode(2)
                    .setCameraFirst(false)
                    .setShowPreview(false)
                    .build();
            MediaPublishView publishView = mediaLauncher.start(getReferer(),
                    videoConfig,
                    mediaSelectListener);
            fragments.add(publishView.getFragment());
        }

        if ("image".equals(type)) {
            SelectConfig imageConfig = new SelectConfig.Builder()
                    .setShowPreview(false)
                    .setCameraFirst(true)
                    .build();
            MediaPublishView publishView = mediaLauncher.start(getReferer(),
                    imageConfig,
                    mediaSelectListener);
            fragments.add(publishView.getFragment());
        }

        SelectMediaFragment statusFragment = SelectMediaFragment.newInstance(getReferer(), getArguments().getParcelable("TAG"));
        fragments.add(statusFragment);

        // Keeps every page alive, so switching tabs never destroys a picker page. With two pages
        // the limit is 2.
        viewPager.setOffscreenPageLimit(fragments.size());

        // The pages are nested inside this fragment, so they are managed by the child fragment
        // manager.
        pagerAdapter = new TabAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                reportTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tabs take their labels from TabAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Position 0 is reported once by hand, 500 ms later, because no page selection event is
        // fired for the page shown first.
        viewPager.postDelayed(() -> selectInitialTab(), 500);
    }

    private void selectInitialTab() {
        reportTabSelected(0);
    }

    /**
     * Has the same effect as the LiveEventBus "StartUploadEvent" observer, so a post on either bus
     * closes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StartUploadEvent event) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedPictureEvent event) {
        onMediaSelected(event.getMedia());
    }

    /**
     * The index is checked against the current page list. The reported tab type is the index as
     * text, so position 1 reports "1" under the "upload" page name.
     */
    private void reportTabSelected(int position) {
        if (fragments == null || position < 0 || position >= fragments.size()) {
            return;
        }

        String tabType = String.valueOf(position);
        new FeedReporter().reportTabSwitch(tabType, "upload", getReferer());
    }

    /**
     * The count and items follow the live fragments list rather than a copy.
     */
    private class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The status list is always the last page and is labelled status saver; any page
            // before it is labelled gallery.
            return position < fragments.size() - 1 ? getResources().getString(R.string.gallery_label) : getResources().getString(R.string.status_saver);
        }
    }

    /**
     * Only single-item selections are acted on; the list overload is ignored.
     */
    private MediaPublishView.SelectCallback mediaSelectListener = new MediaPublishView.SelectCallback() {
        @Override
        public void onSelected(LocalMedia media) {
            onMediaSelected(media);
        }

        @Override
        public void onSelected(List<LocalMedia> medias) {

        }
    };
}
