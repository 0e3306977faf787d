/*
 * Shows an image post in a pager whose first page is the image detail and whose second page, shown
 * only for a single post with an author, lists similar posts. The screen starts in one of two
 * ways. One passes a list through the static pendingVideos field with a position, so the pages are
 * built at once. The other passes only an item id, so VideoDetailPresenter fetches the post, and
 * onVideoLoaded builds the pages and may open the comment dialog. The pager adapter reads the
 * imageFragment and similarFragment fields directly, so those must be set before it is notified.
 * Swipe-back is fed touches only while the first page is showing.
 */
package com.lanreza.starhalo.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixnobex.feature.comment.publish.CommentDialog;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.widget.swipeback.SwipeBackHelper;
import com.lanreza.starhalo.utils.SpUtils;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

import java.util.ArrayList;

public class ImageDetailV2Activity extends BaseActivity
        implements VideoDetailContract.PostDetailView<VideoEntity>
 {

    private VideoDetailContract.PostDetailPresenter presenter;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private ImageDetailFragment imageFragment;
    private ImageRecommendFragment similarFragment;
    private ArrayList<VideoEntity> videoList;
    private String itemId;
    private String cidExt;
    private int position;
    private boolean hasShareAnim;
    private SwipeBackHelper swipeBackLayout;

    protected boolean isStatusBarTinted() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Wraps the single post in a one-item list at position 0, so it always takes the list path
     * below.
     */
    public static void start(Activity activity, VideoEntity videoEntity, String prePageReferer, View sharedView) {
        ArrayList<VideoEntity> list = new ArrayList<VideoEntity>();
        list.add(videoEntity);
        start(activity, prePageReferer, sharedView, 0, list);
    }

    /**
     * The list travels through the static pendingVideos field, not the Intent, and
     * hasAnimShareView makes onCreate postpone the enter transition.
     */
    public static void start(Activity activity, String prePageReferer, View sharedView, int pos,
                             ArrayList<VideoEntity> videoList) {
        Intent intent = new Intent(activity, ImageDetailV2Activity.class);
        Bundle bundle = new Bundle();
        pendingVideos = videoList;
        intent.putExtra("bundle", bundle);
        intent.putExtra("pos", pos);
        intent.putExtra("hasAnimShareView", true);
        setPrePageReferer(intent, prePageReferer);
        activity.startActivity(intent);
    }

    /**
     * Carries no list, so the activity must fetch the post by itemId; a non-empty cidExt later
     * opens the comment dialog for it.
     */
    public static void start(Context activity, String itemId, String cidExt, String prePageReferer) {
        Intent intent = new Intent(activity, ImageDetailV2Activity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("cidExt", cidExt);
        setPrePageReferer(intent, prePageReferer);
        activity.startActivity(intent);
    }


    // Handed over by start(); taken and cleared by the started activity.
    public static ArrayList<VideoEntity> pendingVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.apply(this);
        // The pages are not restored: the image page's list is not in its arguments, so a
        // recreated screen builds them again from the post it reloads by itemId.
        super.onCreate(null);
        setContentView(R.layout.activity_image_detail_v2);
        // The helper is only created on KitKat and later, which is why both touch handlers check
        // it for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            swipeBackLayout = new SwipeBackHelper(this);
            swipeBackLayout.setBackgroundColor(getResources().getColor(R.color.bg_app));
        }
        // Fragments are prepared here before setupViewPager attaches the adapter, so a screen
        // started with a list shows its pages at once; a screen started by id has a count of 0
        // until onVideoLoaded.
        readIntentAndLoad();
        setupViewPager();
        // Only list-based starts set hasAnimShareView, so only they delay the shared-element enter
        // transition.
        if (hasShareAnim) {
            androidx.core.app.ActivityCompat.postponeEnterTransition(this);
        }
    }

    private void readIntentAndLoad() {
        // Takes the handed-over list and clears the static field, so a later start or a recreated
        // activity never picks up this list again.
        if (pendingVideos != null) {
            videoList = new ArrayList<>();
            videoList.addAll(pendingVideos);
            pendingVideos = null;
        }
        position = getIntent().getIntExtra("pos", 0);
        itemId = getIntent().getStringExtra("itemId");
        cidExt = getIntent().getStringExtra("cidExt");
        hasShareAnim = getIntent().getBooleanExtra("hasAnimShareView", false);
        // With a valid position, the id comes from the list and is written back into the Intent so
        // a recreated screen can reload the post by id; for example, pos 2 in a list of three uses
        // the third post's id.
        if (videoList != null && !videoList.isEmpty()
                && position >= 0 && position < videoList.size()) {
            itemId = videoList.get(position).getItem_id();
            getIntent().putExtra("itemId", itemId);
        }
        // Neither a list nor an id was supplied, so there is nothing to show.
        if (TextUtils.isEmpty(itemId)) {
            finish();
            return;
        }

        presenter = new VideoDetailPresenter(this);

        setupFragments();
        // Only the id-based start needs a fetch; the loading dialog is hidden again in
        // onVideoLoaded, onVideoUnavailable or onLoadError.
        if (videoList == null) {
            showLoadingDialog();
            presenter.loadVideo(itemId);
        }
    }

    private void setupFragments() {
        // Without a list both fragments stay null, so getCount returns 0 until onVideoLoaded calls
        // this again.
        if (videoList == null) {
            return;
        }
        imageFragment = ImageDetailFragment.newInstance(videoList, position, getReferer(), getPrePageReferer());
        // The similar page is only built for exactly one post that has an author; a list of five
        // posts gives just the image page, so getCount returns 1.
        if (videoList.size() == 1 && videoList.get(0) != null&&videoList.get(0).getAuthor()!=null ) {
            similarFragment = ImageRecommendFragment.newInstance(itemId, videoList.get(0).getAuthor(),
                    getReferer());
        }
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return imageFragment;
                } else if (position == 1) {
                    return similarFragment;
                } else {
                    return null;
                }
            }

            @Override
            public int getCount() {
                // The count follows which fragments exist: none gives 0, the image page alone
                // gives 1, and both pages give 2.
                if (imageFragment == null && similarFragment == null) {
                    return 0;
                } else if (similarFragment == null) {
                    return 1;
                }
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the previous page so a switch is reported only when the selected page
            // actually changes.
            int lastPosition = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                if (lastPosition != page) {
                    VideoEntity video = null;
                    // A post is passed only when returning to the image page, and only if the
                    // saved position indexes the list.
                    if (page == 0 && videoList != null && position >= 0 && position < videoList.size()) {
                        video = videoList.get(position);
                    }
                    if (imageFragment != null) {
                        imageFragment.reportVideoSwitch(lastPosition, page, video);
                    }
                }
                lastPosition = page;
                // Reaching the similar page stores the guide flag as true in preferences.
                if(page>=1){
                    SpUtils.putBoolean("SHOW_IMAGE_SLIDE_GET_SIMILAR_GUIDE", true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private boolean isFirstPage() {
        return viewPager.getCurrentItem() == 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches reach the swipe-back helper only on the first page, so swipes on the similar
        // page stay with the pager.
        if (swipeBackLayout != null && isFirstPage() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            swipeBackLayout.processDispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeBackLayout != null && isFirstPage() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            swipeBackLayout.processTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressedSupport() {
        // Back from the similar page returns to the image page; otherwise the screen closes,
        // telling finishOrBack whether the image page is still at its initial position.
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0, true);
        } else {
            finishOrBack(imageFragment != null && imageFragment.isAtInitialPosition());
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onVideoLoaded(VideoEntity video) {
        // Replaces any list with the fetched post at position 0, builds the pages and refreshes
        // the pager before the optional comment dialog opens.
        if (video != null) {
            videoList = new ArrayList<>();
            videoList.add(video);
            position = 0;
            setupFragments();
            pagerAdapter.notifyDataSetChanged();
            hideLoadingDialog();
            showCommentDialog(video);
        }
    }

    @Override
    public void onVideoUnavailable() {
        // The presenter can answer after the screen is gone, so no dialog is shown then.
        if (isDestroyed2()) return;
        hideLoadingDialog();
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(R.string.image_be_remove)
                .setPositiveButton(R.string.confirm, (di, i) -> {
                    onDeleteConfirmed(di, i);

                })
                .show();

        new FeedReporter().reportViewDetailFail(itemId, getReferer(), "picture");
    }

    private void onDeleteConfirmed(DialogInterface dialog, int i) {
        finish();
    }


    @Override
    public void onLoadError(String error) {
        // On a failed load the pager keeps a count of 0 and only a toast is shown.
        hideLoadingDialog();
        ToastUtils.showLongAsync(R.string.load_failed);
    }

    private void showCommentDialog(VideoEntity videoEntity) {
            // Opens only when the screen was started with a cidExt; the author's uid is null if
            // the post has no author, and the referer gets the image page's suffix when that page
            // exists.
            if(!TextUtils.isEmpty(cidExt) && videoEntity != null) {

            CommentDialog.Factory factory = io.github.prototypez.appjoint.AppJoint.service(CommentDialog.Factory.class);
                factory.create(videoEntity.getItem_id(), videoEntity.getAuthor() == null ? null : videoEntity.getAuthor().getUid(),
                        cidExt, videoEntity.getAuthor(), videoEntity.getSubCtype(), getReferer() + (imageFragment != null ? imageFragment.getReferrerSuffix() : ""))
                        .show(getSupportFragmentManager(), "CommentListDialog");
            }
    }
}
