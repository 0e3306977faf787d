/*
 * Hosts a two-page ViewPager: page 0 is a MomentDetailFragment showing content, and page 1 is a
 * UserProfileFragment for that content's author. Three static launchers pack different extras, and
 * loadArguments picks the detail fragment's source from them by priority. loadArguments must run
 * before initViewPager, because the pager adapter returns the fragment fields. A content listener
 * on the detail fragment passes each newly selected entity's author to the profile page.
 * Swipe-back touch handling applies only on page 0, and volume keys drive the detail fragment's
 * voice instead of the system volume.
 */
package com.lanreza.starhalo.ui.moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.user.UserProfileFragment;
import com.lanreza.starhalo.ui.widget.swipeback.SwipeBackHelper;
import com.lanreza.starhalo.utils.SpUtils;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

public class MomentDetailActivity extends BaseActivity {

  SwipeBackHelper swipeBack;
  ViewPager viewPager;
  private MomentDetailFragment detailFragment;
  PagerAdapter pagerAdapter;
  private UserProfileFragment userFragment;
  /**
   * True when the profile page was opened through showAuthorPage rather than by swiping;
   * onPageSelected reads it for the report and resets it.
   */
  private boolean clickedSlide = false;

  public static void launch(
      Activity activity,
      String uid, String dataProvider,
      boolean isCollect,
      String tagHash, String tagItemId,
      String contentLang,
      String apiPath,
      @NonNull String prePageReferer, @Nullable View imageView, boolean canLoadMore,
      boolean isTabReco) {
    // Fills the extras used by the apiPath, tag and uid branches of loadArguments. With an
    // imageView it starts a shared-element transition named "videoImageThumb" and sets
    // noAnimShareView to false, so onCreate starts the postponed enter transition.
    Intent intent = new Intent(activity, MomentDetailActivity.class);
    intent.putExtra("data_provider_key", dataProvider);
    intent.putExtra("uid_key", uid);
    intent.putExtra("IS_COLLECT_KEY", isCollect);
    intent.putExtra("tagHash", tagHash);
    intent.putExtra("tagItemId", tagItemId);
    intent.putExtra("contentLang", contentLang);
    intent.putExtra("apiPath", apiPath);
    intent.putExtra("canLoadMore", canLoadMore);
    intent.putExtra("isTabReco", isTabReco);
    setPrePageReferer(intent, prePageReferer);
    if (null != imageView) {
      intent.putExtra("noAnimShareView", false);
      ActivityCompat.startActivity(activity, intent,
          ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "videoImageThumb")
              .toBundle());
    } else {
      intent.putExtra("noAnimShareView", true);
      activity.startActivity(intent);
    }
  }

  /**
   * 单个视频
   *
   * @param videoPub
   */
  public static void launchWithVideo(Activity activity, VideoEntity videoPub,
      @NonNull String prePageReferer,
      @Nullable View view) {
    // The parcelable VideoEntity is checked first in loadArguments, so it wins over every other
    // source.
    Intent intent = new Intent(activity, MomentDetailActivity.class);
    intent.putExtra("data_single_key", videoPub);
    setPrePageReferer(intent, prePageReferer);
    if (null != view) {
      intent.putExtra("noAnimShareView", false);
      ActivityCompat.startActivity(activity, intent,
          ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "videoImageThumb")
              .toBundle());
    } else {
      intent.putExtra("noAnimShareView", true);
      activity.startActivity(intent);
    }
  }

  /**
   * 单个视频
   */
  public static void launchWithItemId(Context c, String itemId, String cidExt,
      @NonNull String prePageReferer) {
    // Any Context can start this one; there is never a shared view, so noAnimShareView is always
    // true.
    Intent intent = new Intent(c, MomentDetailActivity.class);
    intent.putExtra("data_single_item_id_key", itemId);
    intent.putExtra("cidExt", cidExt);
    setPrePageReferer(intent, prePageReferer);
    intent.putExtra("noAnimShareView", true);

    c.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    StatusBarHelper.apply(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_moment_detail);

    // The helper exists only on KitKat and later; otherwise swipeBack stays null, which the touch
    // overrides check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      swipeBack = new SwipeBackHelper(this);
      swipeBack.setBackgroundColor(getResources().getColor(R.color.bg_app));
    }
    // Must come before initViewPager, since the adapter's getItem returns detailFragment and
    // userFragment directly.
    loadArguments();
    initViewPager();

    // Runs only when the launcher passed a shared view; an intent without the extra reads the
    // default false and also takes this path.
    if (!getIntent().getBooleanExtra("noAnimShareView", false)) {
      ActivityCompat.startPostponedEnterTransition(this);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The listener only removes itself when the shared-element transition ends or is cancelled.
      getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
          transition.removeListener(this);
        }

        @Override
        public void onTransitionCancel(Transition transition) {
          transition.removeListener(this);
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
      });
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // The helper sees touch events only while page 0 is showing; super always runs too, so the
    // pager and children still receive every event.
    if (swipeBack != null && isFirstPage() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      swipeBack.dispatchTouch(event);
    }
    return super.dispatchTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (swipeBack != null && isFirstPage() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      swipeBack.onTouch(event);
    }
    return super.onTouchEvent(event);
  }

  private boolean isFirstPage() {
    return viewPager.getCurrentItem() == 0;
  }

  private void initViewPager() {
    viewPager = findViewById(R.id.viewPager);
    viewPager.setAdapter(
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
          // A fixed mapping of position 0 to the detail page and 1 to the profile page; getCount
          // is 2, so the null return is never reached by the pager.
          @Override
          public Fragment getItem(int position) {
            if (position == 0) {
              return detailFragment;
            }
            if (position == 1) {
              return userFragment;
            }
            return null;
          }

          @Override
          public int getCount() {
            return 2;
          }
        }
    );
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      // Moving to page 0 reports nothing. Moving to page 1 reports a profile click with the detail
      // page's referer, the author uid and "click" if showAuthorPage caused it, else "slide". It
      // then clears the flag and stores SHOW_MOMENT_MORE_CONTENT_SLIDE_GUIDE as true through
      // SpUtils.
      @Override
      public void onPageSelected(int position) {
        if (position == 0) {
          return;
        }
        FeedReporter reporter = new FeedReporter();
        reporter.reportProfileClick(detailFragment.getReferer(),
            userFragment.getUid(), clickedSlide ? "click" : "slide");
        clickedSlide = false;

        if (position == 1) {
          SpUtils.putBoolean("SHOW_MOMENT_MORE_CONTENT_SLIDE_GUIDE", true);
        }

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    // Bound to this activity's lifecycle; each event carries an Activity, and showAuthorPage drops
    // events meant for any other instance.
    LiveEventBus.get().with("event_moment_click_key", Activity.class)
        .observe(this, new androidx.lifecycle.Observer<Activity>() {
          @Override
          public void onChanged(@Nullable Activity activity) {
            showAuthorPage(activity);
          }
        });
  }

  private void showAuthorPage(Activity activity) {
    if (this != activity) {
      return;
    }

    if (userFragment != null) {
      // The flag is set before setCurrentItem because ViewPager calls onPageSelected during that
      // call, and the report reads the flag there.
      clickedSlide = true;
      viewPager.setCurrentItem(1);
    }
  }

  private void loadArguments() {
    // Source priority: VideoEntity, then item id, then apiPath, then tagHash, else uid. For
    // example, an intent with both apiPath and tagHash uses the apiPath branch. canLoadMore and
    // isTabReco default to true when absent, as for launchWithItemId.
    VideoEntity videoPub = getIntent().getParcelableExtra("data_single_key");
    String itemId = getIntent().getStringExtra("data_single_item_id_key");
    String apiPath = getIntent().getStringExtra("apiPath");
    String tagHash = getIntent().getStringExtra("tagHash");
    String tagItemId = getIntent().getStringExtra("tagItemId");
    String contentLang = getIntent().getStringExtra("contentLang");
    String dataProvider = getIntent().getStringExtra("data_provider_key");
    String cidExt = getIntent().getStringExtra("cidExt");
    boolean canLoadMore = getIntent().getBooleanExtra("canLoadMore", true);
    boolean isTabReco = getIntent().getBooleanExtra("isTabReco", true);
    if (null != videoPub) {
      detailFragment = MomentDetailFragment.newInstanceForVideo(videoPub, getReferer());
    } else {
      if (!TextUtils.isEmpty(itemId)) {
        detailFragment = MomentDetailFragment.newInstanceForSingleVideo(itemId, cidExt, getReferer());
      } else if (!TextUtils.isEmpty(apiPath)) {
        detailFragment = MomentDetailFragment.newInstanceForApi(apiPath, isTabReco, dataProvider, getReferer());
      } else if (!TextUtils.isEmpty(tagHash)) {
        detailFragment = MomentDetailFragment.newInstanceForTag(tagHash, contentLang, dataProvider, getReferer(), tagItemId);
      } else {
        detailFragment =
            MomentDetailFragment.newInstanceForUid(getIntent().getStringExtra("uid_key"),
                dataProvider, getReferer(), getIntent().getBooleanExtra("IS_COLLECT_KEY", false),
                canLoadMore);
      }
    }

    // A new profile fragment is always built here, and replaced below if one was restored.
    userFragment =
        UserProfileFragment.newDetailInstance(getReferer());
    // After recreation the pager adapter reuses the restored fragments, so the fields point at them.
    Fragment restoredDetail = getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
    // The tags follow FragmentPagerAdapter's naming, the pager's view id plus an item id that
    // defaults to the position 0 or 1; when a match is found, the freshly built fragment is not
    // used.
    if (restoredDetail instanceof MomentDetailFragment) {
      detailFragment = (MomentDetailFragment) restoredDetail;
    }
    Fragment restoredUser = getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
    if (restoredUser instanceof UserProfileFragment) {
      userFragment = (UserProfileFragment) restoredUser;
    }

    // Attached after the restore swap so the listener sits on the fragment actually shown. The
    // last entity is compared by reference, so selecting the same object again does nothing. A
    // null entity is recorded but leaves the profile unchanged.
    detailFragment.setContentListener(new MomentDetailFragment.ContentSelectListener() {

      private BaseContentEntity currentEntity;

      @Override
      public void onContentSelected(BaseContentEntity entity) {
        if (currentEntity == entity) {
          return;
        }
        currentEntity = entity;
        if (entity != null) {
          userFragment.updateUser(entity.getAuthor());
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Both keys run for every key event of a press, down and up alike, and return true; super is
    // skipped, so the system volume does not change. Other keys go through normally.
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_VOLUME_UP: {
        MomentDetailFragment fragment = detailFragment;
        if (fragment != null) {
          fragment.resumeVoice();
        }
        return true;
      }
      case KeyEvent.KEYCODE_VOLUME_DOWN: {
        MomentDetailFragment fragment = detailFragment;
        if (fragment != null) {
          fragment.pauseVoice();
        }
        return true;
      }
      default: {
        return super.dispatchKeyEvent(event);
      }
    }
  }

  @Override
  public void onBackPressedSupport() {
    // Back on the profile page animates to page 0 instead of closing; only from page 0 does it
    // finish.
    if (viewPager.getCurrentItem() == 1) {
      viewPager.setCurrentItem(0, true);
    } else {
      finish();
    }
  }

  @Override
  protected boolean shouldReportStayTime() {
    return false;
  }

  @Override
  protected boolean isLightStatus() {
    return false;
  }

}
