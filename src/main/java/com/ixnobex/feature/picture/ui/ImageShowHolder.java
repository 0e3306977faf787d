/*
 * Shows one Image full screen in a PhotoView and, unless actions are hidden, offers share and
 * download buttons. bind loads the large image with the small one as a Glide thumbnail. It also
 * works out a cache file for that image, and whether that file exists decides the download icon. A
 * tap on either button first requests storage permissions. The code then reuses the cache file,
 * copies a local path into it, or downloads the image through Glide; saveToGallery copies the
 * result, asks the media scanner to index it and shares it if asked. Share taps, and download taps
 * that start a save, are logged as events with the referer and the image URL.
 */
package com.ixnobex.feature.picture.ui;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.picture.R;
import com.ixnobex.feature.picture.storage.PictureStorage;
import com.ixnobex.library.base.entity.Image;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.widget.photoview.PhotoView;

import java.io.File;

import me.yokeyword.fragmentation.SupportFragment;

public class ImageShowHolder extends BaseViewHolder implements View.OnClickListener{

    private PhotoView photoView;
    private TextView shareView;
    private TextView downloadView;
    /**
     * Cache file for the image currently bound. bind sets it only when actions are shown, so with
     * hideActions it stays null, and the buttons then have no listeners.
     */
    private File file;

    private boolean hideActions = false;
    private SupportFragment fragment;
    private String referer;

    /**
     * The image most recently bound. onClick and cacheFile read it.
     */
    private Image image;

    public ImageShowHolder(View view, SupportFragment fragment, boolean hideActions, String referer) {
        super(view);
        this.fragment = fragment;
        this.referer = referer;
        this.hideActions = hideActions;
    }

    public void bind(Image image) {
        this.image = image;
        photoView = getView(R.id.photoView);
        shareView = getView(R.id.tvShare);
        downloadView = getView(R.id.tvDownload);

        View background = getView(R.id.back);
        // The back view is hidden on every page, whatever the image.
        background.setVisibility(View.GONE);

        // With actions hidden, no listeners are attached and no cache file is computed. onClick
        // and saveOrShare are therefore never reached for this holder.
        if (hideActions) {
            shareView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
        } else {
            shareView.setOnClickListener(this);
            downloadView.setOnClickListener(this);
            // Recomputed on every bind because the holder is reused for other images. The icon
            // then shows whether this image's file is already on disk.
            file = cacheFile();
            updateDownloadIcon(file.exists());
        }
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.shape_image_loading)
                .error(R.drawable.comment_img_fail);

        // The small image is loaded as the thumbnail request, so it is shown while the big one
        // loads.
        RequestBuilder thumbnailLoader = Glide.with(fragment).load(image.getImg());

        ContentLoadingProgressBar progressBar = getView(R.id.progress);
        // The spinner is made visible only when ptype is not P_TYPE_PIC. Otherwise this bind
        // leaves its visibility as it was.
        if (!Image.P_TYPE_PIC.equals(image.getPtype())) {
            progressBar.setVisibility(View.VISIBLE);
        }

        Glide.with(fragment)
                .load(image.getImg_big())
                .apply(options)
                .thumbnail(thumbnailLoader)
                .listener(new RequestListener() {
                    // Both outcomes hide the spinner. Returning false lets Glide go on and place
                    // the error drawable or the loaded image into the PhotoView.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(photoView);
    }

    @Override
    public void onClick(View view) {
        // A share tap always goes ahead, even when the cache file exists, because saveOrShare then
        // shares that file without copying it.
        if (view.getId() == R.id.tvShare) {
            saveOrShare(true);
            if (image != null) {
                EventLogger.event("show_picture_and_share")
                        .put("referer", referer)
                        .put("item_src", image.getImg_big())
                        .send();
            }
        } else if (view.getId() == R.id.tvDownload) {
            // A download tap is ignored once the cache file exists, and no event is logged.
            if (!file.exists()) {
                saveOrShare(false);
                if (image != null) {
                    EventLogger.event("show_picture_and_download")
                            .put("referer", referer)
                            .put("item_src", image.getImg_big())
                            .send();
                }
            }
        }
    }

    private void saveOrShare(boolean share) {
        // The holder may be rebound to another image before the permission or the download
        // returns, so the tapped image and its cache file are kept here.
        final Image requested = image;
        final File target = file;
        // Both storage permissions are requested with request code 0. On denial the callback does
        // nothing, so the tap has no visible effect.
        PermissionUtils.requestPermissionsWithCallback(fragment.getContext(), 0,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // When the file is already present, a share passes it straight to
                        // PictureStorage with no copy or media scan. A download that reaches this
                        // point does nothing more.
                        if (target.exists()) {
                            if (share) {
                                ServiceLocator.get(PictureStorage.class).save(fragment.getActivity(), target);
                            }
                        } else {
                            // a local path can be copied directly, otherwise download it first
                            if (!requested.getImg_big().startsWith("http")) {
                                // This local variable shadows the field. saveToGallery copies from
                                // it into the tapped image's cache file.
                                File file = new File(requested.getImg_big());
                                // If the local path does not exist, control falls through to the
                                // Glide download using the same string.
                                if (file.exists()) {
                                    saveToGallery(file, target, share);
                                    return;
                                }
                            }

                            // Glide fetches the image as a File, which saveToGallery then copies
                            // into the captured target. If the fetch fails, the only result is a
                            // save_failed toast.
                            Glide.with(fragment)
                                    .asFile()
                                    .load(requested.getImg_big())
                                    .into(new SimpleTarget<File>() {
                                        @Override
                                        public void onResourceReady(File resource, Transition<? super File> transition) {
                                            saveFile(resource, transition);
                                        }

                                        // Passes on the captured target and share flag rather than
                                        // the holder's current fields, which may already belong to
                                        // another image.
                                        public void saveFile(File resource, Transition<? super File> transition) {
                                            saveToGallery(resource, target, share);
                                        }


                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            ToastUtils.showShortAsync(R.string.save_failed);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onDenied(String[] permissions, boolean shouldRationale) {}
                });
    }

    /**
     * Copies src into the given cache file, asks the media scanner to index it by file and by path,
     * shows a toast, shares if requested, then marks the icon as downloaded while the holder still
     * shows that image. Any exception shows save_failed and leaves the icon unchanged.
     */
    private void saveToGallery(File src, File file, boolean share) {
        try {
            FileDeleteUtils.copyFile(src, file, false);
            FileDeleteUtils.scanFile(fragment.getActivity(), file);
            FileDeleteUtils.scanFile(fragment.getActivity(), file.getPath(), null);

            ToastUtils.showShortAsync(R.string.save_gallery);
            if (share) {
                ServiceLocator.get(PictureStorage.class).save(fragment.getActivity(), file);
            }
            if (file.equals(this.file)) {
                updateDownloadIcon(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortAsync(R.string.save_failed);
        }
    }

    /**
     * The name is built from the big image URL's String hashCode, a fixed marker and the URL's
     * file suffix, inside PictureStorage's directory. The same URL always maps to the same file.
     * hashCode can be negative, so the name may start with a minus sign.
     */
    private File cacheFile() {
        return new File(ServiceLocator.get(PictureStorage.class).getStorageDir(),
                image.getImg_big().hashCode() + "_welike" + FileDeleteUtils.getFileSuffix(image.getImg_big()));
    }

    /**
     * Picks the downloaded or the download drawable and puts it above the download label.
     */
    public void updateDownloadIcon(boolean downloaded) {
        Drawable drawable;
        if (downloaded) {
            drawable = fragment.getResources().getDrawable(R.drawable.comment_icon_downloaded);
        } else {
            drawable = fragment.getResources().getDrawable(R.drawable.comment_icon_download);
        }
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
        // intrinsic size first; without this the icon would not appear.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        downloadView.setCompoundDrawables(null, drawable, null, null);
    }
}
