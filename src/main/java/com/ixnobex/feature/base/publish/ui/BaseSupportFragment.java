package com.ixnobex.feature.base.publish.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Dialog fragment that implements ISupportFragment by forwarding lifecycle calls to a single
 * SupportFragmentDelegate per instance.
 */
public class BaseSupportFragment extends AppCompatDialogFragment implements ISupportFragment {
  final SupportFragmentDelegate supportDelegate = new SupportFragmentDelegate(this);
  protected FragmentActivity supportActivity;

  @Override
  public SupportFragmentDelegate s_() {
    return supportDelegate;
  }
/*------------------------------------------生命周期相关----------------------------------------*/

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    supportDelegate.onAttach(activity);
    // Read only after the delegate's onAttach has run.
    supportActivity = supportDelegate.n();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    supportDelegate.a(savedInstanceState);
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // Returns the delegate's animation instead of calling super.
    return supportDelegate.onCreateAnimation(transit, enter, nextAnim);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    supportDelegate.c(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    supportDelegate.b(outState);
  }

  @Override
  public void onResume() {
    super.onResume();
    supportDelegate.a();
  }

  @Override
  public void onPause() {
    super.onPause();
    supportDelegate.b();
  }

  @Override
  public void onDestroyView() {
    // On teardown the delegate runs before super; in the setup callbacks it runs after super.
    supportDelegate.c();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    supportDelegate.d();
    super.onDestroy();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    supportDelegate.a(hidden);
  }
  /**
   * Called when the fragment's visibility changes.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    supportDelegate.b(isVisibleToUser);
  }

  /**
   * These short-named overrides forward to the delegate with no super call.
   */
  @Override
  public void a_(Bundle savedInstanceState) {
    supportDelegate.d(savedInstanceState);
  }

  @Override
  public void b_(Bundle savedInstanceState) {
    supportDelegate.e(savedInstanceState);
  }

  @Override
  public void w_() {
    supportDelegate.e();
  }

  @Override
  public void e() {
    supportDelegate.f();
  }

  @Override
  public final boolean t_() {
    return supportDelegate.g();
  }

  @Override
  public FragmentAnimator u_() {
    return supportDelegate.h();
  }

  @Override
  public boolean i() {
    return supportDelegate.j();
  }

  @Override
  public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    supportDelegate.onFragmentResult(requestCode, resultCode, data);
  }

  @Override
  public void c(Bundle args) {
    supportDelegate.f(args);
  }

}
