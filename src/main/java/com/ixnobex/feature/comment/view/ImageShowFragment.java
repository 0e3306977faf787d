/*
 * Shows one image full-screen in a zoomable PhotoView and lets the user share it or save it to a
 * download folder. Arguments come from one of two factories: a CommentEntity whose image is used,
 * or a bare Image plus a flag that hides the share and download buttons. onViewCreated loads the
 * large image with the small one as a Glide thumbnail. initViews picks a cache file named from the
 * large-image URL, and whether that file exists drives the download icon and the click paths.
 * Saving asks for storage permission, then reuses the cached file, copies a local file or
 * downloads through Glide, and sends analytics events along each path.
 */
package com.ixnobex.feature.comment.view;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixnobex.feature.base.host.EventBuilder;
import com.ixnobex.feature.base.publish.ActionFactory;
import com.ixnobex.feature.base.publish.EventFactory;
import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.service.CacheDirs;
import com.ixnobex.feature.comment.service.FileShareHandler;
import com.ixnobex.feature.comment.logic.util.ItemFormatter;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.library.base.entity.Image;
import com.ixnobex.library.base.util.FileUtils;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.StringUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.widget.photoview.PhotoView;

import java.io.File;

public class ImageShowFragment extends BaseFragment implements View.OnClickListener {

    private PhotoView photoView;
    private TextView shareButton;
    private TextView downloadButton;

    private CommentEntity commentEntity;
    private Image image;
    /**
     * Destination of saves and shares. It is set only when the buttons are shown, which is also
     * the only case where their click listeners exist.
     */
    private File imageFile;

    /**
     * Read from the arguments in onViewCreated. The CommentEntity factory never stores the key, so
     * getBoolean yields false there.
     */
    private boolean hideShareAndDownload = false;

    /**
     * Buttons stay visible for this path because the hide flag is absent from the bundle.
     */
    public static ImageShowFragment newInstance(CommentEntity entity, String referer) {
        Bundle bundle = new Bundle();
        initArgs(bundle, referer);
        bundle.putParcelable("commentEntity", entity);
        ImageShowFragment fragment = new ImageShowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ImageShowFragment newInstance(Image image, boolean hideShareAndDownload, String referer) {
        Bundle bundle = new Bundle();
        initArgs(bundle, referer);
        bundle.putParcelable("image", image);
        bundle.putBoolean("hideShareAndDownload", hideShareAndDownload);
        ImageShowFragment fragment = new ImageShowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comment_fragment_image_show, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both keys are read. A present CommentEntity overrides any "image" argument with its own
        // image.
        this.commentEntity = (CommentEntity) getArguments().getParcelable("commentEntity");
        this.image = getArguments().getParcelable("image");
        if (this.commentEntity != null) {
            image = commentEntity.getImg();
        }
        // Without an image the method returns before initViews, so no listeners are attached and
        // nothing loads.
        if (image == null) {
            return;
        }
        hideShareAndDownload = getArguments().getBoolean("hideShareAndDownload");
        initViews(view);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.comment_shape_image_loading)
                .error(R.drawable.comment_img_fail);
        // The small image is requested as the thumbnail and shows while the large one loads.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(this).load(image.getImg());
        final ContentLoadingProgressBar progressBar = view.findViewById(R.id.progress);
        // The spinner is only made visible for items whose ptype is not P_TYPE_PIC. Both listener
        // callbacks hide it.
        if(!Image.P_TYPE_PIC.equals(image.getPtype())){
            progressBar.setVisibility(View.VISIBLE);
        }
        Glide.with(this).load(image.getImg_big())
                .apply(requestOptions)
                .thumbnail(thumbnailRequest)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on to put the error or loaded drawable
                        // into the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(photoView);
    }

    private void initViews(View view) {
        photoView = view.findViewById(R.id.photoView);
        shareButton = view.findViewById(R.id.tvShare);
        downloadButton = view.findViewById(R.id.tvDownload);
        view.findViewById(R.id.back).setOnClickListener(this);
        if (hideShareAndDownload) {
            shareButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        } else {
            shareButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            // The file must be assigned before updateDownloadIcon, and before any click, because
            // both read it.
            imageFile = getCacheFile();
            updateDownloadIcon(imageFile.exists());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvShare) {
            // Sharing goes through saveImage(true), which shares only after the file exists in the
            // cache location. The share event is sent only for comment images.
            saveImage(true);
            if(commentEntity!=null){
                createEvent("comment_file_share").send();
            }
        } else if (v.getId() == R.id.tvDownload) {
            // An already saved file only logs a click event. Otherwise a save starts without
            // sharing.
            if (!imageFile.exists()) {
                saveImage(false);
            } else {
                createEvent("comment_file_download_finish_click").send();
            }

        } else if (v.getId() == R.id.back) {
            getActivity().finish();
        }
    }

    /**
     * Every event carries referer and item_type. Comment images add ids and item_src, which is
     * "comment" when the entity's ref is empty and "reply" otherwise.
     */
    private EventBuilder createEvent(String eventId){
        EventBuilder builder = EventFactory.create(eventId)
                .put("referer", getReferer())
                .put("item_type", image.getPtype());
        if(commentEntity!=null){
            builder.put("item_id", commentEntity.getVid())
                    .put("item_fmt", ItemFormatter.format(commentEntity))
                    .put("item_src", StringUtils.isEmpty(commentEntity.getRef()) ? "comment" : "reply")
                    .put("card_id", commentEntity.getRefroot())
                    .put("message_id", commentEntity.getCid());
        }
        return builder;
    }

    /**
     * Permission is requested first. Every save path below runs only in onGranted.
     */
    private void saveImage(final boolean toGallery) {
        PermissionUtils.requestPermissions(getContext(), 0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                // A cached copy is reused: with toGallery it is shared at once, and with toGallery
                // false nothing more happens.
                if (imageFile.exists()) {
                    if (toGallery) {
                        ActionFactory.get(FileShareHandler.class).share(getActivity(), imageFile);
                    }
                    return;
                }

                createEvent("comment_file_download").send();

                // A big-image value not starting with "http" is tried as a local path. If that
                // file exists it is copied directly and Glide is skipped; if not, the code falls
                // through to the Glide download.
                if (!image.getImg_big().startsWith("http")) {
                    File file = new File(image.getImg_big());
                    if (file.exists()) {
                        saveToGallery(file, toGallery);
                        createEvent("comment_file_download_succ").send();
                        return;
                    }
                }
                // asFile makes Glide hand back the downloaded file rather than a decoded drawable.
                Glide.with(ImageShowFragment.this).asFile().load(image.getImg_big()).into(new SimpleTarget<File>() {

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        onDownloaded(resource, transition);
                    }


                    // A plain helper called from onResourceReady, not a Glide callback.
                    public void onDownloaded(File resource, Transition<? super File> transition) {
                        saveToGallery(resource, toGallery);
                        createEvent("comment_file_download_succ").send();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ToastUtils.showShort(R.string.save_failed);
                        createEvent("comment_file_download_fail").put("reason","glide fail").send();
                    }
                });
            }

            @Override
            public void onDenied(String[] permissions, boolean hasPermanentDenied) {
                // Both the start and the failure events are sent here, so each denied attempt is
                // still counted as a download that failed.
                createEvent("comment_file_download").send();
                createEvent("comment_file_download_fail").put("reason","permission denied").send();
            }
        });
    }

    /**
     * Copies the source into imageFile and tells the media scanner and gallery about the copy.
     * Sharing and the icon update happen only after the copy succeeds. Any exception shows the
     * failure toast but sends no fail event.
     */
    private void saveToGallery(File resource, boolean toGallery) {
        try {
            FileUtils.copyFile(resource, imageFile, false);
            FileUtils.notifyMediaScanner(getActivity(), imageFile);
            FileUtils.notifyGallery(getActivity(), imageFile.getPath());
            ToastUtils.showShort(R.string.save_gallery);
            if (toGallery) {
                ActionFactory.get(FileShareHandler.class).share(getActivity(), imageFile);
            }
            updateDownloadIcon(true);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(R.string.save_failed);
        }
    }

    /**
     * The name is the URL's String hashCode, a fixed suffix and the URL's extension. The hash can
     * be negative, so names may begin with "-". Equal URLs always give the same file, so reopening
     * an image finds it already saved.
     */
    private File getCacheFile() {
        return new File(ActionFactory.get(CacheDirs.class).getDownloadDir(), image.getImg_big().hashCode() + "_welike" + FileUtils.getExtension(image.getImg_big()));
    }

    /**
     * Requires downloadButton, so it can only run after initViews. setBounds is needed because
     * setCompoundDrawables draws using the drawable's own bounds. The icon goes in the top slot.
     */
    public void updateDownloadIcon(boolean isDownloaded) {
        Drawable drawable = null;
        if (isDownloaded) {
            drawable = getResources().getDrawable(R.drawable.comment_icon_downloaded);
        } else {
            drawable = getResources().getDrawable(R.drawable.comment_icon_download);
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        downloadButton.setCompoundDrawables(null,drawable, null, null);
    }

    @Override
    public String getPageId() {
        // Page identifier returned to BaseFragment.
        return "cimg";
    }
}
