/*
 * Shows one LocalMedia item full-size in a PhotoView as a single preview page. newInstance packs
 * the media, its origin and a click flag into the arguments, and onViewCreated reads them back
 * before loadImage picks which of the media's paths to load. getPreviewView hands out the image
 * view once loading has started. When transitions are enabled, the activity is called just before
 * the first frame is drawn.
 */
package com.lanreza.starhalo.ui.preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bumptech.glide.request.RequestOptions;
import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.feature.picture.loader.LocalMedia;
import com.ixnobex.library.base.imageloader.ImageLoaderManager;
import com.ixnobex.library.base.widget.photoview.PhotoView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.net.MediaFileUtils;

public class PreviewFragment extends BaseFragment {
    PhotoView photoView;
    LocalMedia media;
    boolean isClicked;
    String from;
    private View imageView;

    public static Fragment newInstance(LocalMedia localMedia, String from, boolean isClick, String pageRefer) {
        PreviewFragment pictureFragment;
        Bundle bundle = new Bundle();
        bundle.putParcelable("localMedia", localMedia);
        bundle.putBoolean("isclicked", isClick);
        bundle.putString("from", from);
        BaseFragment.setPrePageReferer(bundle, pageRefer);
        // The concrete class depends on the path. A video path yields a PreviewVideoFragment and
        // any other path yields this class, and both receive the same argument bundle.
        if (MediaFileUtils.isVideo(localMedia.getPath())) {
            pictureFragment = new PreviewVideoFragment();
        } else {
            pictureFragment = new PreviewFragment();
        }
        pictureFragment.setArguments(bundle);
        return pictureFragment;
    }


    public PreviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle bundle) {
        // The layout is inflated with no parent, and the container supplies only the context. A
        // null container would therefore throw here.
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.picture_image_preview, null);
        if (StarHaloApplication.transitionEnabled) {
            final View view = rootView;
            // The listener is one-shot: it unregisters itself before calling I_, so later redraws
            // never repeat the call. Returning true lets that first frame proceed.
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    getActivity().I_();
                    return true;
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read in onViewCreated because loadImage needs getView, which is
        // non-null only after onCreateView has returned the root.
        media = (LocalMedia) getArguments().get("localMedia");
        isClicked = getArguments().getBoolean("isclicked");
        from = getArguments().getString("from");
        loadImage();
    }

    @Override
    protected boolean isTimingEnabled() {
        return false;
    }

    public void play() {

    }

    public void pause() {

    }

    protected void loadImage() {
        View rootView = getView();
        // Without a view there is no PhotoView to load into, so the load is skipped and imageView
        // keeps its previous value.
        if (rootView == null) {
            return;
        }
        photoView = rootView.findViewById(R.id.preview_image);

        if (media != null) {
            media.getPictureType();
            String url;
            // Trace of the choice: cut and not compressed gives the cut path; not compressed and
            // not cut gives the plain path; any compressed media gives the compress path.
            if (media.isCut() && !media.isCompressed()) {
                url = media.getCutPath();
            } else if (!media.isCompressed() && (!media.isCut() || !media.isCompressed())) {
                url = media.getPath();
            } else {
                url = media.getCompressPath();
            }

            ImageLoaderManager.getInstance().getLoader().loadImage(getActivity(), photoView, url, new RequestOptions());
            // imageView is set only after a load has been requested, and never when media is null.
            imageView = photoView;
        }
    }

    public View getPreviewView() {
        // Until loadImage has run, this falls back to the root view, which is null before
        // onCreateView.
        if (imageView != null) return imageView;
        return getView();
    }

}
