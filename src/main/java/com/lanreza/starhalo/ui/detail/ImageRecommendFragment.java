/*
 * Hosts a recommendation page made of a back button, a title and a container that holds one
 * ImageFeedFragment built from the itemId and user arguments. newInstance writes those arguments
 * and the referer, and bindViews reads them during onViewCreated. The back button pages the
 * enclosing ImageDetailV2Activity's pager back to its first page instead of closing the screen.
 */
package com.lanreza.starhalo.ui.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.home.ImageFeedFragment;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

/**
 * Page that shows recommendations related to an item inside a child ImageFeedFragment.
 */
public class ImageRecommendFragment extends PageTrackFragment {

    private ImageView backButton;
    private TextView titleView;
    private FrameLayout containerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPlaceholder();
        bindViews(view);
    }

    private void bindViews(View rootView) {
        // Both values come from the arguments written by newInstance, so the fragment must be
        // created through it; getArguments() is not checked for null here.
        String itemId = getArguments().getString("itemId");
        UserEntity user = getArguments().getParcelable("user");

        backButton = rootView.findViewById(R.id.ivBack);
        titleView = rootView.findViewById(R.id.tvTitle);
        containerLayout = rootView.findViewById(R.id.flContainer);

        backButton.setOnClickListener(v -> onBackClick(v));

        // After recreation the child fragment manager already holds the restored feed, so a new
        // one is added only when the container is empty; otherwise two feeds would stack.
        if (getChildFragmentManager().findFragmentById(R.id.flContainer) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            ImageFeedFragment fragment = ImageFeedFragment
                    .newRecUserInstance(itemId, user, getReferer());
            transaction.replace(R.id.flContainer, fragment);
            transaction.commit();
        }

        // With a translucent status bar the layout draws beneath it, so the back button's top
        // margin is set to the status bar height.
        if (StatusBarHelper.isTranslucent()) {
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getActivity());
        }
    }

    private void initPlaceholder() {
    }

    private void onBackClick(View v) {
        FragmentActivity activity = getActivity();
        // Does nothing unless the host is ImageDetailV2Activity; there it scrolls the pager
        // smoothly back to page 0 rather than finishing the activity.
        if (activity == null || !(activity instanceof ImageDetailV2Activity)) return;
        ImageDetailV2Activity detailActivity = (ImageDetailV2Activity) activity;
        detailActivity.getViewPager().setCurrentItem(0, true);
    }

    /**
     * Packs the item id, the user and the referer into the arguments that bindViews later reads to
     * build the child feed.
     */
    public static ImageRecommendFragment newInstance(String itemId, UserEntity user,
                                                     String from) {
        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        args.putParcelable("user", user);
        PageTrackFragment.setPrePageReferer(args, from);
        ImageRecommendFragment fragment = new ImageRecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
