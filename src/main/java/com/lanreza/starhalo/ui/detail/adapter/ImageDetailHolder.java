/*
 * Loads one VideoEntity image into a PhotoView and can release the activity's postponed
 * shared-element enter transition once the image is ready to draw. bind builds a thumbnail request
 * from the small image and a main request from the gif or big image. When isSharedEnter is true,
 * setupSharedElement names the view and attaches a listener to the thumbnail. The thumbnail's
 * success, its failure, or a 400 ms timer then calls startSharedTransition. startSharedTransition
 * acts at most once per holder and waits for the next pre-draw pass before calling
 * startPostponedEnterTransition.
 */
package com.lanreza.starhalo.ui.detail.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.transition.Transition;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.widget.CustomProgressBar;
import com.ixnobex.library.base.widget.photoview.PhotoView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.widget.FingerSlideGuidView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.SpUtils;

import me.yokeyword.fragmentation.SupportFragment;

public class ImageDetailHolder extends BaseViewHolder {

    private SupportFragment fragment;
    /**
     * Reset on each bind and set true only after the main image, not the thumbnail, has loaded.
     */
    private boolean guideShown;
    /**
     * Never reset once true, so a holder starts the postponed transition at most once, even if
     * bound again.
     */
    private boolean sharedTransitionStarted;

    public ImageDetailHolder(View itemView, SupportFragment fragment) {
        super(itemView);

        this.fragment = fragment;
        guideShown = false;
    }

    /**
     * @param d                 data
     * @param isSharedEnter     true to set up the shared element enter transition
     */
    public void bind(VideoEntity d, boolean isSharedEnter) {

        PhotoView photoView = getView(R.id.photoView);

        CustomProgressBar progressBar = getView(R.id.pb_similar_loading);

        String img_big;

        // Only gifs turn the progress bar on; the main request's listener hides it on either
        // outcome.
        if (d.isGif()) {
            img_big = d.getGif();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            img_big = d.getImg_big();
        }

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.comment_shape_image_loading)
                .error(R.drawable.comment_img_fail);

        RequestBuilder<Drawable> thumbnail = Glide.with(fragment)
                .load(d.getImg());

        // The shared element transition waits on the thumbnail request.
        if (isSharedEnter) {
            // The transition listener goes on the thumbnail builder, so the small image being
            // ready, not the full one, releases the transition.
            setupSharedElement(photoView, thumbnail);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(fragment)
                .load(img_big)
                .apply(requestOptions)
                .thumbnail(thumbnail);

        guideShown = false;

        requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Stops when img_big is null or the loaded model is not the main image
                        // url, so only the full image goes on to the guide.
                        if (img_big == null || !model.equals(img_big)) {
                            return false;
                        }

                        // the full image, not the thumbnail, has loaded
                        guideShown = true;

                        if (fragment.getActivity() != null) {
                            if (!SpUtils.getBoolean("SHOW_IMAGE_SLIDE_GET_SIMILAR_GUIDE", false)) {
                                // The guide appears only at position 0, with an attached activity,
                                // isSupportVisible() true and the stored flag not yet set; the flag is then
                                // saved so it shows once.
                                if (getLayoutPosition() == 0 && fragment.isSupportVisible()) {
                                    FingerSlideGuidView view = new FingerSlideGuidView(fragment.getActivity(),
                                            1);
                                    view.show(fragment.getString(R.string.more_images));
                                    SpUtils.putBoolean("SHOW_IMAGE_SLIDE_GET_SIMILAR_GUIDE", true);
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(photoView);
    }

    private void setupSharedElement(PhotoView photoView, RequestBuilder<Drawable> requestBuilder) {
        // Shared element transitions pair the views of the two activities by this transition name.
        ViewCompat.setTransitionName(photoView, "image_share_element_name");

        // Both success and failure release the transition, so the entering activity is not left
        // postponed when the thumbnail cannot load; returning false lets Glide set the drawable.
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                startSharedTransition(photoView);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                startSharedTransition(photoView);
                return false;
            }
        });

        // Fallback in case the thumbnail request takes too long
        photoView.postDelayed(() -> onSharedImageReady(photoView), 400);

        // Detach the listener once the enter transition is over
        Activity activity = AppUtils.findActivity(photoView);
        // getSharedElementEnterTransition exists from API 21. The listener does nothing but remove
        // itself when the transition ends or is cancelled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getSharedElementEnterTransition()
                    .addListener(new Transition.TransitionListener() {
                        @Override public void onTransitionStart(Transition transition) {}
                        @Override public void onTransitionEnd(Transition transition) { transition.removeListener(this); }
                        @Override public void onTransitionCancel(Transition transition) { transition.removeListener(this); }
                        @Override public void onTransitionPause(Transition transition) {}
                        @Override public void onTransitionResume(Transition transition) {}
                    });
        }
    }

    /**
     * Called by the 400 ms timer; if a thumbnail callback has already started the transition, the
     * guard makes this call do nothing.
     */
    private void onSharedImageReady(PhotoView imageView) {
        startSharedTransition(imageView);
    }

    private void startSharedTransition(View imageView) {
        // Whichever of the thumbnail callback or the timer comes first wins; every later call
        // returns here.
        if (sharedTransitionStarted) return;

        sharedTransitionStarted = true;
        Activity activity = AppUtils.findActivity(imageView);
        // Waiting for the pre-draw pass lets the view be laid out with its drawable before the
        // transition captures it. The listener removes itself so it fires once, and returning true
        // lets the frame draw.
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                ActivityCompat.startPostponedEnterTransition(activity);
                return true;
            }
        });
    }
}
