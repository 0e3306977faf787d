/*
 * Dialog fragment that joins the Fragmentation library by implementing ISupportFragment and
 * routing its lifecycle callbacks and interface methods to one SupportFragmentDelegate built
 * around this instance. Most callbacks run super first and then the delegate. onDestroyView and
 * onDestroy reverse this and call the delegate before super. Subclasses get supportActivity, which
 * is filled from the delegate during onAttach.
 */
package com.ixnobex.feature.base.publish.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.animation.Animation;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportDialogFragment extends AppCompatDialogFragment implements ISupportFragment {
    /**
     * Built at construction, so it already exists when onAttach forwards to it; one delegate
     * serves this instance for its whole life.
     */
    final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);

    protected FragmentActivity supportActivity;

    @Override
    public SupportFragmentDelegate u_() {
        return delegate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.a(activity);
        // Read right after the delegate has received the activity, so it stays null until onAttach
        // runs.
        supportActivity = delegate.n();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.a(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return delegate.a(transit, enter, nextAnim);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.c(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.b(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.a();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.b();
    }

    @Override
    public void onDestroyView() {
        // The delegate runs before super here, the reverse of the earlier callbacks, so it acts
        // before the base class tears anything down.
        delegate.c();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Same delegate-first order as onDestroyView.
        delegate.d();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.a(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        delegate.b(isVisibleToUser);
    }

    @Override
    public void a_(Bundle savedInstanceState) {
        delegate.d(savedInstanceState);
    }

    @Override
    public void b_(Bundle savedInstanceState) {
        delegate.e(savedInstanceState);
    }

    @Override
    public void y_() {
        delegate.e();
    }

    @Override
    public void e() {
        delegate.f();
    }

    /**
     * Final, so subclasses cannot change this answer; it always comes from the delegate.
     */
    @Override
    public final boolean v_() {
        return delegate.g();
    }

    @Override
    public FragmentAnimator w_() {
        return delegate.h();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        delegate.f(savedInstanceState);
    }

    @Override
    public boolean i() {
        return delegate.j();
    }

    @Override
    public void a(int requestCode, int resultCode, Bundle data) {
        delegate.a(requestCode, resultCode, data);
    }
}
