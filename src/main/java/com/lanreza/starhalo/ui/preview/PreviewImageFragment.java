/*
 * Shows one pager page for a local image, and is the base of the video page. newInstance packs the
 * item, source tag, clicked flag and referer into arguments and picks PreviewVideoFragment for
 * video paths; onViewCreated reads the arguments back and calls loadImage, which the video
 * subclass extends. getPreviewView gives the activity the view used as the shared element.
 */
package com.lanreza.starhalo.ui.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.RequestOptions;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.widget.photoview.PhotoView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.StatusLoader;

public class PreviewImageFragment extends PageTrackFragment {

    LocalMedia media;
    PhotoView photoView;
    boolean isClicked;
    String from;
    private View rootView;

    /**
     * Video is detected here from the path, while the activity checks the file name for the same
     * purpose.
     */
    public static Fragment newInstance(LocalMedia media, String from, boolean isclicked, String referer) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("localMedia", media);
        bundle.putBoolean("isclicked", isclicked);
        bundle.putString("from", from);
        setPrePageReferer(bundle, referer);
        Fragment fragment;
        if (StatusLoader.isVideoFile(media.getPath())) {
            fragment = new PreviewVideoFragment();
        } else {
            fragment = new PreviewImageFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The pre-draw listener removes itself so the postponed enter transition is started
        // exactly once, after the page has been laid out.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.picture_image_preview, null);
        if (PreviewActivity.transitionEnabled) {
            view.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            view.getViewTreeObserver().removeOnPreDrawListener(this);

                            getActivity().supportStartPostponedEnterTransition();
                            return true;
                        }
                    });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        media = (LocalMedia) getArguments().get("localMedia");
        isClicked = getArguments().getBoolean("isclicked");
        from = getArguments().getString("from");

        loadImage();
    }

    /**
     * Picks the file to show: cropped but not compressed uses the crop path, compressed (cropped
     * or not) uses the compress path, and anything else uses the original path. rootView is set
     * only when media exists, so getPreviewView otherwise falls back to getView().
     */
    protected void loadImage() {
        View view = getView();
        if (view == null) {
            return;
        }
        photoView = view.findViewById(R.id.preview_image);
        if (media != null) {
            media.getMimeType();
            String path;
            if (media.isCut() && !media.isCompressed()) {
                path = media.getCropPath();
            } else {
                if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                    path = media.getCompressPath();
                } else {
                    path = media.getPath();
                }
            }
            ImageLoaderHolder.getInstance().getLoader().display(getActivity(),
                    photoView,
                    path,
                    new RequestOptions());

            rootView = photoView;
        }
    }

    /**
     * No-ops for images; PreviewVideoFragment overrides both.
     */
    public void playMedia() {
    }

    public void pauseMedia() {
    }

    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    public View getPreviewView() {
        if (rootView != null) {
            return rootView;
        } else {
            return getView();
        }
    }
}
