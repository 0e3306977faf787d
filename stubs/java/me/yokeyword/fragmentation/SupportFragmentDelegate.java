// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves:
// only the members this project calls, written from its callers.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Drives one ISupportFragment: onSupportVisible / onSupportInvisible when the fragment becomes
 * visible to the user or stops being so (resumed, not hidden, user-visible, parent visible),
 * onLazyInitView the first time it becomes visible, onEnterAnimationEnd once it is in place
 * and the ISupportFragment defaults.
 */
public class SupportFragmentDelegate {

    private final ISupportFragment mSupportF;
    private final Fragment mFragment;
    private FragmentActivity _mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mIsSupportVisible;
    private boolean mNeedDispatch = true;
    private boolean mInvisibleWhenLeave;
    private boolean mIsFirstVisible = true;
    private Bundle mSaveInstanceState;

    public SupportFragmentDelegate(ISupportFragment support) {
        if (!(support instanceof Fragment)) {
            throw new RuntimeException("Must extends Fragment");
        }
        this.mSupportF = support;
        this.mFragment = (Fragment) support;
    }

    public FragmentActivity getActivity() {
        return _mActivity;
    }

    public void onAttach(Activity activity) {
        if (activity instanceof FragmentActivity) {
            _mActivity = (FragmentActivity) activity;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        mSaveInstanceState = savedInstanceState;
        if (savedInstanceState != null) {
            mInvisibleWhenLeave = savedInstanceState.getBoolean("fragmentation_invisible_when_leave");
        }
    }

    /**
     * Fragmentation builds enter and exit animations from the fragment's FragmentAnimator; this
     * stub never applies that animator and only loads the transaction's own nextAnim, giving null
     * when there is none.
     */
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0 || _mActivity == null) {
            return null;
        }
        return AnimationUtils.loadAnimation(_mActivity, nextAnim);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mSaveInstanceState = savedInstanceState;
        }
        if (!mInvisibleWhenLeave && isFragmentVisible(mFragment)) {
            Fragment parent = mFragment.getParentFragment();
            if (parent == null || isFragmentVisible(parent)) {
                mNeedDispatch = false;
                safeDispatchUserVisibleHint(true);
            }
        }
        final Bundle state = savedInstanceState;
        // Fragmentation calls onEnterAnimationEnd once the enter animation has run; here it is
        // posted right after onActivityCreated, whatever animation plays, and skipped if the
        // fragment is no longer added.
        mHandler.post(() -> {
            if (mFragment.isAdded()) {
                mSupportF.onEnterAnimationEnd(state);
            }
        });
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("fragmentation_invisible_when_leave", mInvisibleWhenLeave);
    }

    public void onResume() {
        if (!mIsFirstVisible && !mIsSupportVisible && !mInvisibleWhenLeave && isFragmentVisible(mFragment)) {
            mNeedDispatch = false;
            dispatchSupportVisible(true);
        }
    }

    public void onPause() {
        if (mIsSupportVisible && isFragmentVisible(mFragment)) {
            mNeedDispatch = false;
            mInvisibleWhenLeave = false;
            dispatchSupportVisible(false);
        } else {
            mInvisibleWhenLeave = true;
        }
    }

    public void onDestroyView() {
        mIsFirstVisible = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onHiddenChanged(boolean hidden) {
        if (!hidden && !mFragment.isResumed()) {
            mInvisibleWhenLeave = false;
            return;
        }
        if (hidden) {
            safeDispatchUserVisibleHint(false);
        } else {
            mHandler.post(() -> dispatchSupportVisible(true));
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (mFragment.isResumed() || (!mFragment.isAdded() && isVisibleToUser)) {
            if (!mIsSupportVisible && isVisibleToUser) {
                safeDispatchUserVisibleHint(true);
            } else if (mIsSupportVisible && !isVisibleToUser) {
                dispatchSupportVisible(false);
            }
        }
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public final boolean isSupportVisible() {
        return mIsSupportVisible;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        if (_mActivity instanceof SupportActivity) {
            return ((SupportActivity) _mActivity).getFragmentAnimator();
        }
        return new FragmentAnimator();
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void onNewBundle(Bundle args) {
    }

    private void safeDispatchUserVisibleHint(boolean visible) {
        if (mIsFirstVisible) {
            if (!visible) {
                return;
            }
            mHandler.post(() -> dispatchSupportVisible(true));
        } else {
            dispatchSupportVisible(visible);
        }
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible && isParentInvisible()) {
            return;
        }
        if (visible && (!mFragment.isAdded() || !isFragmentVisible(mFragment))) {
            return;
        }
        if (mIsSupportVisible == visible) {
            mNeedDispatch = true;
            return;
        }
        mIsSupportVisible = visible;
        if (visible) {
            mSupportF.onSupportVisible();
            if (mIsFirstVisible) {
                mIsFirstVisible = false;
                mSupportF.onLazyInitView(mSaveInstanceState);
            }
            dispatchChild(true);
        } else {
            dispatchChild(false);
            mSupportF.onSupportInvisible();
        }
    }

    private void dispatchChild(boolean visible) {
        if (!mNeedDispatch) {
            mNeedDispatch = true;
            return;
        }
        if (!mFragment.isAdded()) {
            return;
        }
        List<Fragment> children = mFragment.getChildFragmentManager().getFragments();
        for (Fragment child : children) {
            if (child instanceof ISupportFragment && isFragmentVisible(child)) {
                ((ISupportFragment) child).getSupportDelegate().dispatchSupportVisible(visible);
            }
        }
    }

    private boolean isParentInvisible() {
        Fragment parent = mFragment.getParentFragment();
        if (parent instanceof ISupportFragment) {
            return !((ISupportFragment) parent).isSupportVisible();
        }
        return parent != null && !parent.isVisible();
    }

    private static boolean isFragmentVisible(Fragment fragment) {
        return !fragment.isHidden() && fragment.getUserVisibleHint();
    }
}
