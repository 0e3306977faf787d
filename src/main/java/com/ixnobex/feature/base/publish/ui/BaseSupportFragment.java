/*
 * Dialog fragment that joins Fragmentation navigation by implementing ISupportFragment and
 * forwarding each lifecycle callback to a single SupportFragmentDelegate. On the way up the
 * framework call runs first and the delegate second. Support-only callbacks such as visibility,
 * lazy init, back press, fragment results and new bundles are answered by the delegate alone.
 */
package com.ixnobex.feature.base.publish.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class BaseSupportFragment extends AppCompatDialogFragment implements ISupportFragment {
  /**
   * Created with the instance, so it exists before any callback reaches it.
   */
  final SupportFragmentDelegate supportDelegate = new SupportFragmentDelegate(this);
  protected FragmentActivity supportActivity;

  @Override
  public SupportFragmentDelegate getSupportDelegate() {
    return supportDelegate;
  }
/*------------------------------------------生命周期相关----------------------------------------*/

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    supportDelegate.onAttach(activity);
    // Taken from the delegate right after attach; it is null until onAttach has run.
    supportActivity = supportDelegate.getActivity();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    supportDelegate.onCreate(savedInstanceState);
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // The delegate alone chooses the animation, and super is not consulted.
    return supportDelegate.onCreateAnimation(transit, enter, nextAnim);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    supportDelegate.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    supportDelegate.onSaveInstanceState(outState);
  }

  @Override
  public void onResume() {
    super.onResume();
    supportDelegate.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    supportDelegate.onPause();
  }

  @Override
  public void onDestroyView() {
    // Delegate first, then super, so the delegate still sees the view while it is being torn down;
    // onDestroy uses the same order.
    supportDelegate.onDestroyView();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    supportDelegate.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    supportDelegate.onHiddenChanged(hidden);
  }
  /**
   * Called when the fragment's visibility changes.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    supportDelegate.setUserVisibleHint(isVisibleToUser);
  }

  @Override
  public void onEnterAnimationEnd(Bundle savedInstanceState) {
    supportDelegate.onEnterAnimationEnd(savedInstanceState);
  }

  @Override
  public void onLazyInitView(Bundle savedInstanceState) {
    supportDelegate.onLazyInitView(savedInstanceState);
  }

  @Override
  public void onSupportVisible() {
    supportDelegate.onSupportVisible();
  }

  @Override
  public void onSupportInvisible() {
    supportDelegate.onSupportInvisible();
  }

  @Override
  public final boolean isSupportVisible() {
    return supportDelegate.isSupportVisible();
  }

  @Override
  public FragmentAnimator onCreateFragmentAnimator() {
    return supportDelegate.onCreateFragmentAnimator();
  }

  @Override
  public boolean onBackPressedSupport() {
    // The return value says whether this fragment handled the back press; the delegate's answer is
    // passed through.
    return supportDelegate.onBackPressedSupport();
  }

  @Override
  public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    supportDelegate.onFragmentResult(requestCode, resultCode, data);
  }

  @Override
  public void onNewBundle(Bundle args) {
    supportDelegate.onNewBundle(args);
  }

}
