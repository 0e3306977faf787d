/*
 * Shows one image full screen in a zoomable PhotoView, loaded from a path kept in the fragment
 * arguments, with a progress bar until loading ends. onCreateView calls loadImage, whose Glide
 * listener hides the progress bar on success or failure. On success it also asks to start the
 * activity's postponed enter transition. When useSharedTransition is set, loadImage also sets a
 * transition name, schedules a 400 ms fallback start, and attaches a shared-element listener. Taps
 * on the photo go to the optional tapListener.
 */
package com.lanreza.starhalo.ui.home;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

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

public class PhotoFragment extends Fragment {
    PhotoView photoView;
    ProgressBar progressBar;
    String photoPath;
    /**
     * Set after the activity's postponed transition is started, so the image-ready callback and
     * the 400 ms fallback never both start it.
     */
    private boolean transitionStarted = false;
    /**
     * Gates all shared-element work in this fragment; as a boolean field it starts out false.
     */
    private boolean useSharedTransition;

    /**
     * The path goes into the arguments under "path", where loadImage reads it back, so it survives
     * fragment recreation.
     */
    public static PhotoFragment newInstance(String imagePath){
        Bundle bundle = new Bundle();
        bundle.putString("path", imagePath);
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_container,
                container, false);
        photoView = rootView.findViewById(R.id.photoView);
        progressBar = rootView.findViewById(R.id.progress_bar);

        // loadImage touches photoView and progressBar, so both must be found before it runs.
        loadImage();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    void loadImage(){
        // If there are no arguments, the bar stays visible and no load starts.
        progressBar.setVisibility(View.VISIBLE);
        if (getArguments() == null){
            return;
        }
        // A missing "path" key yields an empty string rather than null.
        photoPath = getArguments().getString("path", "");
        RequestOptions requestOptions = RequestOptions.noTransformation().error(R.drawable.comment_img_fail);
        if (CommonFlags.flagTwo) {
            requestOptions.format(DecodeFormat.PREFER_ARGB_8888);
        } else {
            requestOptions.format(DecodeFormat.PREFER_RGB_565);
        }
        progressBar.setVisibility(View.VISIBLE);
        ImageLoaderHolder.getInstance().getLoader().display(this, photoView, photoPath, null, requestOptions, new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide go on to show the comment_img_fail error drawable; no
                // transition start happens on failure.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Does nothing unless shared transitions are on and not yet started.
                startPostponedEnterTransition();
                // Returning false lets Glide still set the loaded image on the view.
                return false;
            }
        });
        if (useSharedTransition) {
            // Gives the photo the "image:view" transition name used to pair it in the
            // shared-element transition.
            ViewCompat.setTransitionName(photoView, "image:view");
            // A fallback that starts the transition after 400 ms even if the image has not loaded
            // yet or failed to load.
            photoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPostponedEnterTransition();
                }
            }, 400);
            // Window shared-element transitions exist only from API 21, so the listener is
            // attached only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                applySharedTransition();
            }
        }

        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // With no listener set, taps are ignored.
                if (tapListener != null){
                    tapListener.onTap(view);
                }
            }
        });
    }

    /**
     * When the fragment is not added, only the stored path changes and no load starts.
     */
    public void updatePath(String path){
        this.photoPath = path;
        if (getArguments() != null) {
            getArguments().putString("path", path);
        }
        if (isAdded()) {
            // This load passes no listener, so the progress bar is not shown or hidden and no
            // transition start is triggered from here.
            ImageLoaderHolder.getInstance().getLoader().display(this, photoView, photoPath,
                    R.drawable.comment_img_fail, null);
        }
    }

    @Override
    public void startPostponedEnterTransition() {
        // Skipped when detached from an activity, and only the first call that gets past the flag
        // starts the transition.
        if (useSharedTransition && !transitionStarted && getActivity() != null) {
            ActivityCompat.startPostponedEnterTransition(getActivity());
            transitionStarted = true;
        }
    }

    private OnPhotoTapListener tapListener;

    public void setTapListener(OnPhotoTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public interface OnPhotoTapListener{
        public void onTap(View view);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean applySharedTransition() {
        if (getActivity() == null) {
            return false;
        }
        Transition sharedEnter = getActivity().getWindow().getSharedElementEnterTransition();
        if (sharedEnter != null) {
            // The listener takes no action on the transition; it only removes itself when the
            // transition ends or is cancelled.
            sharedEnter.addListener(new Transition.TransitionListener() {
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
}
