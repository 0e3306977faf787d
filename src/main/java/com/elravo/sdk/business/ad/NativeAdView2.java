/*
 * Hosts a caller-supplied native ad layout inside this FrameLayout, optionally wrapped in a
 * container view the adapter provides, and overlays an ad-choices view placed in one of four
 * corners. bindAdView stores the layout via setCustomView and then attaches it in setNativeAd,
 * which only works after a custom view is set. The adapter kept by setNativeAd is told about
 * obstructions on each draw, and destroy releases the media, icon and ad-choices views found in
 * the current layout.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.sdk.R;
import com.elravo.sdk.business.adapter.NativeAdAdapter;

public class NativeAdView2 extends FrameLayout {
  private static final String TAG = "NativeAdView";
  private ViewGroup mAdContainer;
  private View mCustomView;
  /**
   * Previous layout, kept only so the next attaching setNativeAd can remove it from the container
   * before adding the new one.
   */
  private View mLastCustomView;
  private NativeAdContainer mAdChoicesView;
  private NativeAdAdapter mNativeAdapter = null;
  /**
   * Product key joined with the success flag of the last bound adapter; a change forces the layout
   * to be detached and re-added.
   */
  private String mlastAdnAndType;
  private ViewGroup mNativeContainer;

  public NativeAdView2(Context context) {
    super(context);
  }

  public NativeAdView2(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NativeAdView2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void bindAdView(NativeAdAdapter nativeAd, View customView) {
    // Order matters: setNativeAd returns early while no custom view is set.
    setCustomView(customView);
    setNativeAd(nativeAd);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (mNativeAdapter != null) {
      mNativeAdapter.updateObstructions(this);
    }
  }

  public void destroy() {

    if (mCustomView != null) {
      NativeMediaView mediaView = (NativeMediaView) mCustomView.findViewById(R.id.native_ad_media_view);
      if (mediaView != null) {
        mediaView.destroy();
      }
      NativeIconView iconView = (NativeIconView) mCustomView.findViewById(R.id.native_ad_icon);
      if (iconView != null) {
        iconView.destroy();
      }
      if (mAdChoicesView != null) {
        mAdChoicesView.removeAdView();
      }
    }
  }

  public void setCustomView(View customView) {
    mLastCustomView = mCustomView;
    mCustomView = customView;
  }

  protected void setNativeAd(NativeAdAdapter nativeAdapter) {
    if (mCustomView == null || nativeAdapter == null) {
      return;
    }

    mNativeAdapter = nativeAdapter;
    // A ViewGroup skips onDraw by default; enabling drawing lets onDraw forward obstruction
    // updates to the adapter.
    setWillNotDraw(false);

    // Example: key "k" with success true gives "ktrue"; binding "kfalse" next detaches the layout
    // from its old parent.
    String adnAndType = nativeAdapter.getAdProduct().getProductKey() + nativeAdapter.getAdProduct().isSuccessful();
    if (mCustomView.getParent() != null && !adnAndType.equals(mlastAdnAndType)) {
      ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
    }

    mNativeContainer = getNativeAdContainer(nativeAdapter, prepareContainer(nativeAdapter));

    // A layout that is still attached keeps its place, and its ad-choices view is not rebuilt.
    if (mCustomView.getParent() == null) {
      if (mLastCustomView != null) {
        mNativeContainer.removeView(mLastCustomView);
        mLastCustomView = null;
      }
      mNativeContainer.addView(mCustomView);
      mNativeContainer.removeView(mAdChoicesView);
      mAdChoicesView = new NativeAdContainer(getContext());
      mAdChoicesView.setNativeAd(nativeAdapter);
      // Extras key 529 picks the ad-choices corner, default 1 (top right); see getAdChoiceGravity.
      int choiceGravity = nativeAdapter.getAdProduct().extras.getInt(529, 1).intValue();
      LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      lp.gravity = getAdChoiceGravity(choiceGravity);
      mNativeContainer.addView(mAdChoicesView, lp);
    }
    mNativeContainer.setVisibility(VISIBLE);
    mlastAdnAndType = adnAndType;
  }

  public ViewGroup getAdContainer() {
    return mNativeContainer;
  }

  public ViewGroup getNativeAdContainer(final NativeAdAdapter nativeAdapter,
                                        final boolean shouldUseContainerView) {
    // The flag comes from the adapter's hideContainer result in prepareContainer; when false the
    // layout goes straight into this view.
    if (shouldUseContainerView) {
      return getAdContainer(nativeAdapter);
    } else {
      return this;
    }
  }

  public boolean prepareContainer(final NativeAdAdapter nativeAdapter) {
    return nativeAdapter.hideContainer(mAdContainer);
  }

  private ViewGroup getAdContainer(final NativeAdAdapter nativeAdapter) {

    // The adapter's container is fetched and added as a child once, then reused; if the adapter
    // gives none, this view is used and nothing is cached, so the next call asks again.
    if (mAdContainer == null) {
      ViewGroup container = nativeAdapter.getAdContainer();
      if (container != null) {
        mAdContainer = container;
        addView(mAdContainer);
      } else {
        return this;
      }
    }

    return mAdContainer;
  }

  /**
   * Maps 0 to top left, 1 to top right, 2 to bottom right, 3 to bottom left; any other value falls
   * back to top right, the same as 1.
   */
  private int getAdChoiceGravity(int gravityLogo) {
    switch (gravityLogo) {
      case 0:
        return Gravity.TOP
            | Gravity.LEFT;
      case 1:
        return Gravity.TOP
            | Gravity.RIGHT;
      case 2:
        return Gravity.BOTTOM
            | Gravity.RIGHT;
      case 3:
        return Gravity.BOTTOM
            | Gravity.LEFT;
      default:
        return Gravity.TOP
            | Gravity.RIGHT;
    }
  }

}
