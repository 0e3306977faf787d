/*
 * Full-screen pager over local images and videos handed in through the launch intent, one page per
 * item, with buttons to save, delete, share or upload the item on screen. start() packs the list,
 * the start index and a source tag into extras; onCreate reads them back, builds the pager and
 * sets the buttons, and the page-change listener keeps currentPosition and the buttons in step
 * with the page shown. The source tag decides most behaviour: "home" items can be saved and get
 * extra analytics, while other items are deleted from disk and dropped from the pager. A mostly
 * vertical swipe, the back arrow or the back key ends the screen.
 */
package com.lanreza.starhalo.ui.preview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.StatusLoader;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.event.LocalMediaChangedEvent;
import com.lanreza.starhalo.event.StartUploadEvent;
import com.lanreza.starhalo.share.ShareHelper;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.dialog.DeleteDialog;
import com.lanreza.starhalo.ui.home.ClickStat;
import com.lanreza.starhalo.ui.upload.UploadEditActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    /** Shared-element transitions between the list and this pager; nothing turns them on. */
    public static boolean transitionEnabled;

    /**
     * Only the value "home" is ever tested; onCreate replaces this with the intent extra, which
     * can be null, and every test is written as "home".equals(from) so null simply counts as not
     * home.
     */
    private String from = "";

    private MediaPagerAdapter adapter;
    private ImageView saveButton;
    private ImageView savedButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private ImageView uploadButton;
    /**
     * Replaced in onCreate by the list from the intent; the adapter reads it directly, so removing
     * an entry and calling notifyDataSetChanged is how a page disappears.
     */
    private List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * The adapter marks the fragment at this index as clicked, which is what lets a video there
     * start on its own.
     */
    private int initialPosition;
    private int lastSelectedPosition;
    ViewPager viewPager;
    /**
     * Index used by delete and exit tracking; starts at initialPosition and is then set on each
     * page selection.
     */
    private int currentPosition;

    /**
     * The list must be Serializable at run time because of the cast, and the keys written here are
     * the ones onCreate reads back.
     */
    public static void start(Context context, List mediaList, int position, String referer, String from) {
        Intent intent = new Intent(context, PreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("image_list", (Serializable) mediaList);
        bundle.putInt("position", position);
        bundle.putString("from", from);
        intent.putExtras(bundle);
        setPrePageReferer(intent, referer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        bindViews();

        mediaList = (List<LocalMedia>) getIntent().getSerializableExtra("image_list");
        initialPosition = getIntent().getIntExtra("position", 0);
        currentPosition = initialPosition;

        // Reset on every opening so that the first video fragment to reach onStart may auto-play;
        // that fragment clears the flag again.
        PreviewVideoFragment.firstVideoPlay = true;

        from = getIntent().getStringExtra("from");
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The postponed enter transition is resumed by PreviewImageFragment on its first pre-draw
        // when transitionEnabled is set.
        supportPostponeEnterTransition();
        setupPager();

        if (transitionEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(
                    new SharedElementCallback() {
                        @Override
                        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                            // instantiateItem hands back the fragment the adapter already holds
                            // for the current page; the cast also fits PreviewVideoFragment, which
                            // extends PreviewImageFragment, and the item's path is used as the
                            // transition name.
                            PreviewImageFragment fragment =
                                    (PreviewImageFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                            sharedElements.clear();
                            sharedElements.put(mediaList.get(viewPager.getCurrentItem()).getPath(), fragment.getPreviewView());
                            Logger.logDebug("jdoe", "preview--" + mediaList.get(viewPager.getCurrentItem()).getPath());
                        }
                    });
        }
    }

    float downX;
    float upX;
    float downY = 0;
    float upY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //获得当前Touch事件的类型
        int mAction = event.getAction();
        // Down coordinates are kept so the matching up event can be measured against them.
        if (mAction == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }

        if (mAction == MotionEvent.ACTION_UP) {
            upX = event.getX();
            upY = event.getY();
            // Closes on a mostly vertical swipe: down at (200, 300) and up at (230, 450) moves 150
            // px vertically and 30 px sideways, so the screen finishes and the event is consumed;
            // a sideways move of 100 px or more falls through to the pager. Because this runs in
            // dispatchTouchEvent it is checked before any child view sees the up event.
            if (Math.abs(downY - upY) > 100 && Math.abs(upX - downX) < 100) {
                if ("home".equals(from)) {
                    trackExit(mediaList.get(currentPosition), "updown");
                }
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the current pager index as "index" so the caller can scroll to the item last shown,
     * then finishes through supportFinishAfterTransition so a return transition can play.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void finishWithResult() {
        Intent intentExtra = new Intent();
        intentExtra.putExtra("index", viewPager.getCurrentItem());
        setResult(RESULT_OK, intentExtra);
        supportFinishAfterTransition();

    }


    @Override
    public void onBackPressedSupport() {
        finishWithBackResult();
    }

    /**
     * Finishing only schedules teardown, so the exit tracking after finishWithResult still runs
     * with the current list and position.
     */
    public void finishWithBackResult() {
        Intent intentExtra = new Intent();
        intentExtra.putExtra("index", viewPager.getCurrentItem());
        setResult(RESULT_OK, intentExtra);

        finishWithResult();

        if ("home".equals(from)) {
            trackExit(mediaList.get(currentPosition), "return");


        }
    }

    /**
     * Item type comes from the file name and item_status from the item's own isSaved() flag, not
     * from StatusLoader.isSaved as updateButtons uses.
     */
    public void trackExit(LocalMedia media, String action_type) {
        StatisticsReporter.getHost("whatsapp_detail_exit")
                .put("action_type", action_type)
                .put("item_id", media.getPath())
                .put("item_type", StatusLoader.isVideoFile(media.getName()) ? "video" : "picture")
                .put("item_status", media.isSaved() ? "save" : "unsave")
                .put("referer", getReferer())
                .report();
    }

    /**
     * Must run before setupPager, because updateButtons touches the buttons found here.
     */
    private void bindViews() {
        viewPager = findViewById(R.id.viewpager);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if ("home".equals(from)) {
                            LocalMedia media = mediaList.get(currentPosition);
                            trackExit(media, "back");

                        }

                        finishOrBack(true);
                    }
                });

        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        savedButton = findViewById(R.id.saved);
        savedButton.setOnClickListener(this);

        shareButton = findViewById(R.id.share_whateapps);
        shareButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);

        uploadButton = findViewById(R.id.upload);
        uploadButton.setOnClickListener(this);
    }

    /**
     * The listener is added before setCurrentItem so a selection that call causes reaches it; the
     * explicit updateButtons covers the case where the start index is already the current item and
     * no selection fires.
     */
    private void setupPager() {
        adapter = new MediaPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(
                            int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(final int position) {
                        // updateButtons reads viewPager.getCurrentItem(), which already holds the
                        // new page, so calling it before currentPosition is updated gives the same
                        // result.
                        updateButtons();
                        currentPosition = position;
                        LocalMedia media = mediaList.get(position);
                        String type = from;

                        if (position > lastSelectedPosition) {
                            lastSelectedPosition = position;


                        }
                        if (position < lastSelectedPosition) {
                            lastSelectedPosition = position;


                        }
                        if ("home".equals(from)) {
                            StatisticsReporter.getHost("whatsapp_detail_show")
                                    .put("item_id", media.getPath())
                                    .put("item_type", StatusLoader.isVideoFile(media.getName()) ? "video" : "picture")
                                    .put("item_status", media.isSaved() ? "save" : "unsave")
                                    .put("referer", getReferer())
                                    .report();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
        viewPager.setCurrentItem(initialPosition);
        updateButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public String getRefererSuffix() {
        return "fs";
    }

    /**
     * Home items: saved shows delete and hides save, unsaved shows save and removes delete. Any
     * other source hides upload and is treated as saved, so delete shows. INVISIBLE keeps the save
     * button's space in the layout while GONE removes it, and the saved button is never made
     * visible here.
     */
    private void updateButtons() {
        LocalMedia media = mediaList.get(viewPager.getCurrentItem());
        boolean isSaved;

        if ("home".equals(from)) {
            isSaved = StatusLoader.isSaved(media);
        } else {
            uploadButton.setVisibility(View.GONE);
            isSaved = true;
        }

        if (isSaved) {
            if ("home".equals(from)) {
                deleteButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
            } else {
                savedButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            savedButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:

                DeleteDialog.newInstance(getReferer(), from, new DeleteDialog.Callback() {
                    @Override
                    public void onConfirm() {

                        // For home items the saved copy's path is deleted, so the status stays in
                        // the list and only the buttons flip back to save; for other sources the
                        // listed file itself is deleted and removed from the pager.
                        final int position = currentPosition;
                        LocalMedia localMedia = mediaList.get(currentPosition);

                        String path = "";
                        String eventName = "";

                        if ("home".equals(from)) {
                            path = StatusLoader.getSavePath(localMedia);
                            eventName = "whatsapp_detail_delete";
                        } else {
                            eventName = "download_detail_delete";
                            path = localMedia.getPath();
                        }

                        // On success the media store is told of the removal and the path is
                        // rescanned; the scan callback posts LocalMediaChangedEvent so lists
                        // reload once scanning ends. A failed delete changes nothing but is still
                        // reported below.
                        if (FileDeleteUtils.deleteFile(path)) {
                            File file = new File(path);
                            FileDeleteUtils.notifyMediaRemoved(StarHaloApplication.getInstance(), file);
                            // Once the media scan finishes, tell the lists to reload
                            FileDeleteUtils.scanFile(StarHaloApplication.getInstance(), path,
                                    (scannedPath, uri) -> org.greenrobot.eventbus.EventBus.getDefault().post(new LocalMediaChangedEvent()));

                            if ("home".equals(from)) {
                                savedButton.setVisibility(View.GONE);
                                saveButton.setVisibility(View.VISIBLE);
                                deleteButton.setVisibility(View.GONE);
                            } else if (adapter.getCount() > 1) {
                                if (position < adapter.getCount() - 1) {
                                    viewPager.setCurrentItem(position);
                                } else {
                                    viewPager.setCurrentItem(position - 1);
                                }
                                mediaList.remove(position);
                                adapter.notifyDataSetChanged();
                            } else {
                                finishOrBack(true);
                            }
                        }
                        StatisticsReporter.getHost(eventName)
                                .put("item_type", StatusLoader.isVideoFile(localMedia.getName()) ? "video" : "picture")
                                .put("referer", getReferer())
                                .report();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show(getSupportFragmentManager(), getReferer());
                break;

            case R.id.save:

                // saveStatus returning true means the copy was made; the buttons are then flipped
                // here directly rather than through updateButtons. The save event below is
                // reported whether or not saving worked.
                LocalMedia media = mediaList.get(viewPager.getCurrentItem());
                if (StatusLoader.saveStatus(media)) {
                    if (ClickStat.shouldShow()) {
                        ClickStat.show(getSupportFragmentManager(), "whatsapp_details_save");
                    }
                    saveButton.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    ToastUtils.showShort(this, getString(R.string.save_toast));

                }


                StatisticsReporter.getHost("whatsapp_detail_save")
                        .put("item_id", media.getPath())
                        .put("item_type", StatusLoader.isVideoFile(media.getName()) ? "video" : "picture")
                        .put("referer", getReferer())
                        .report();

                break;

            case R.id.saved:

                ToastUtils.showShort(this, getString(R.string.save_toast));

                break;
            // The share path is chosen by file name, while the reported item type comes from
            // FileDeleteUtils.isVideo on the path, so the two checks are separate.
            case R.id.share_whateapps:
                LocalMedia media1 = mediaList.get(viewPager.getCurrentItem());
                if (StatusLoader.isVideoFile(media1.getName())) {
                    ShareHelper.shareVideoToWhatsApp(this, media1, "whatsapp_detail_share", null);
                } else {
                    ShareHelper.shareMediaToWhatsApp(this, media1, "whatsapp_detail_share", null);
                }

                boolean isV = FileDeleteUtils.isVideo(media1.getPath());
                StatisticsReporter.getHost("download_detail_share")
                        .put("item_type", isV ? "video" : "picture")
                        .put("referer", getReferer())
                        .report();

                break;

            case R.id.upload:
                LocalMedia mediauplaod;
                mediauplaod = mediaList.get(viewPager.getCurrentItem());
                // Items over the size limit only get a toast; the static upload fields and the
                // video_select event are still set and reported in either case.
                if (LocalMedia.isWithinVideoLimit(mediauplaod.getSize())) {
                    UploadEditActivity.startFilePost(this, mediauplaod.getPath(), getReferer());
                } else {
                    ToastUtils.showShort(this, R.string.less_25mb);
                }

                StartUploadEvent.uploadState = 0;
                StartUploadEvent.uploadPath = "status_saver";

                StatisticsReporter.getHost("video_select")
                        .put("referer", getReferer())
                        .put("item_type", StatusLoader.isVideoFile(mediauplaod.getPath()) ? "video" : "picture")
                        .put("item_src", "home".equals(from) ? "whatsapp_list" : "whatsapp_saver")
                        .put("ser_type", StartUploadEvent.uploadPath)
                        .report();

                break;
        }
    }


    /**
     * getItem creates pages through PreviewImageFragment.newInstance, which picks the image or
     * video fragment per item, and flags only the page at initialPosition as clicked. Returning
     * POSITION_NONE for every item makes any notifyDataSetChanged destroy and recreate all live
     * pages, which the delete path relies on after removing an entry.
     */
    private class MediaPagerAdapter extends FragmentStatePagerAdapter {

        public MediaPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return (mediaList == null) ? 0 : mediaList.size();
        }

        @Override
        public Fragment getItem(int position) {

            return PreviewImageFragment.newInstance(mediaList.get(position), from, position == initialPosition, getReferer());
        }

        @Override
        public int getItemPosition(Object item) {
            return POSITION_NONE;
        }
    }

}
