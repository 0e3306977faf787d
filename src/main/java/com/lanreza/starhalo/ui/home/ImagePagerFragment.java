/*
 * Shows one image in a zoomable PhotoView, loaded through the shared image loader with a progress
 * bar shown until the load succeeds or fails. The path comes from the "path" argument unless
 * setImagePath has set one first. When sharedElementEnabled is set, the view gets the transition
 * name and the activity's postponed enter transition is started once, either when the image is
 * ready or after 400 ms. Taps on the photo go to the optional OnTapListener.
 */
package com.lanreza.starhalo.ui.home;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.core.view.ViewCompat;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.widget.photoview.OnViewTapListener;
import com.ixnobex.library.base.widget.photoview.PhotoView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.common.CommonFlags;

public class ImagePagerFragment extends Fragment {

    /**
     * A path set through setImagePath before the view exists takes precedence over the "path"
     * argument.
     */
    String imagePath;

    PhotoView photoView;
    ProgressBar progressBar;
    private boolean sharedElementEnabled;

    private boolean transitionStarted = false;

    private OnTapListener tapListener;

    public static ImagePagerFragment newInstance(String path) {

        Bundle args = new Bundle();
        args.putString("path", path);

        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_container, container, false);
        photoView = view.findViewById(R.id.photoView);
        progressBar = view.findViewById(R.id.progress_bar);
        loadImage();
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs from onCreateView, so photoView and progressBar already exist. CommonFlags.flagTwo
     * selects 32-bit ARGB_8888 decoding; otherwise RGB_565 uses half the memory per pixel and has
     * no alpha.
     */
    void loadImage() {
        progressBar.setVisibility(View.VISIBLE);
        if (getArguments() == null) return;
        if (imagePath == null) imagePath = getArguments().getString("path", "");

        final RequestOptions options = RequestOptions.noTransformation()
                .error(R.drawable.comment_img_fail);

        if(CommonFlags.flagTwo) {
            options.format(DecodeFormat.PREFER_ARGB_8888);
        } else {
            options.format(DecodeFormat.PREFER_RGB_565);
        }
        progressBar.setVisibility(View.VISIBLE);
        ImageLoaderHolder.getInstance().getLoader().display(this, photoView
                , imagePath, null, options, new RequestListener() {
            // Both callbacks return false, so Glide still sets the image or the error drawable on
            // the view itself.
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource
                    dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                startPostponedEnterTransition();
                return false;
            }
        });
        // The 400 ms delay is a fallback that starts the transition if the image is slow; the
        // transitionStarted guard stops it from starting twice.
        if (sharedElementEnabled) {
            ViewCompat.setTransitionName(photoView, "image:view");
            photoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPostponedEnterTransition();
                }
            }, 400);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setupSharedTransition();
            }
        }
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if(tapListener != null) tapListener.onTap(view);
            }
        });
    }

    /**
     * If the fragment is attached, the image reloads at once with an error drawable but no
     * progress bar or listener; otherwise the path waits for loadImage.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        if(isAdded()) ImageLoaderHolder.getInstance().getLoader().display(this, photoView, imagePath, R.drawable.comment_img_fail, null);
    }

    @Override
    public void startPostponedEnterTransition() {
        if (sharedElementEnabled && !transitionStarted) {
            if (getActivity() != null) {
                ActivityCompat.startPostponedEnterTransition(getActivity());
                transitionStarted = true;
            }
        }
    }

    public void setTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean setupSharedTransition() {
        if(getActivity() == null) return false;
        Transition transition = getActivity().getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            transition.addListener(new Transition.TransitionListener() {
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
            return true;
        }
        return false;
    }

    public interface OnTapListener {
        void onTap(View view);
    }
}
