/*
 * Loads one attachment image into a PhotoView with Glide, scoped to the fragment's lifecycle. The
 * small img is a thumbnail request, and the main request uses the gif url for ctype "gif" or else
 * the big image url. A progress bar is shown for gifs and hidden when the main request succeeds or
 * fails. Once the full image, not the thumbnail, is ready, a one-time finger-slide guide may
 * appear; a stored preference flag keeps it from showing again.
 */
package com.lanreza.starhalo.ui.detail.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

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
import com.lanreza.starhalo.entity.AttachmentEntity;
import com.lanreza.starhalo.ui.widget.FingerSlideGuidView;
import com.lanreza.starhalo.utils.SpUtils;

import me.yokeyword.fragmentation.SupportFragment;

public class ImageDetail4PhotosHolder extends BaseViewHolder {

    private SupportFragment fragment;

    public ImageDetail4PhotosHolder(View itemView, SupportFragment fragment) {
        super(itemView);

        this.fragment = fragment;
    }

    public void bind(AttachmentEntity data) {


        PhotoView photoView = getView(R.id.photoView);

        CustomProgressBar progressBar = getView(R.id.pb_similar_loading);

        String img_big;

        // Only ctype "gif" turns the progress bar on; other types leave its visibility as this
        // view already had it.
        if ("gif".equals(data.getCtype())) {
            img_big = data.getGif();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            img_big = data.getImg_big();
        }

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.comment_shape_image_loading)
                .error(R.drawable.comment_img_fail);

        // The thumbnail has no options or listener of its own; its result fills the PhotoView
        // until the main image arrives.
        RequestBuilder<Drawable> thumbnail = Glide.with(fragment)
                .load(data.getImg());

        Glide.with(fragment)
                .load(img_big)
                .apply(requestOptions)
                .thumbnail(thumbnail)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Goes on only when the loaded model is the main image url. A null
                        // img_big, or any other model, stops here once the progress bar is hidden.
                        if (img_big == null || !model.equals(img_big)) {
                            return false;
                        }
                        if (fragment.getActivity() != null) {
                            // The guide appears only on the item at position 0, with an attached
                            // activity and isSupportVisible() true, and the flag is then saved so it is not
                            // shown again.
                            if (!SpUtils.getBoolean("SHOW_IMAGE_SLIDE_GET_SIMILAR_GUIDE", false)) {
                                if (getLayoutPosition() == 0 && fragment.isSupportVisible()) {
                                    FingerSlideGuidView view = new FingerSlideGuidView(fragment.getActivity(),
                                            1);
                                    view.show(fragment.getString(R.string.more_images));
                                    SpUtils.putBoolean("SHOW_IMAGE_SLIDE_GET_SIMILAR_GUIDE", true);
                                }
                            }
                        }
                        // Returning false lets Glide put the drawable into the PhotoView itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide show the error drawable set in
                        // requestOptions.
                        return false;
                    }
                })
                .into(photoView);
    }
}
