/*
 * Turns the file path picked for a new post into a ContentUpload draft, then saves the draft and
 * starts its upload. prepareContent chooses the kind of draft from the path. An empty path gives a
 * text draft at once. An image is compressed, and a video is probed for its metadata and a
 * thumbnail, both on a background thread. The finished draft is posted back to the main thread
 * unless the view has been destroyed. saveUpload stores the draft in the local upload table, hands
 * it to UploadTaskManager and then notifies the view.
 */
package com.lanreza.starhalo.ui.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.GsonUtils;
import com.ixnobex.library.base.util.ImageUtils;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.account.StatusLoader;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.PhotosUploadItem;
import com.lanreza.starhalo.upload.UploadTaskManager;
import com.lanreza.starhalo.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Locale;

import top.zibin.luban.Luban;

public class UploadPresenterImpl implements UploadContract.UploadPresenter {

    private UploadContract.UploadView view;
    private String filePath;

    public UploadPresenterImpl(UploadContract.UploadView view, String filePath) {
        this.view = view;
        this.filePath = filePath;
    }

    @Override
    public void prepareContent() {
        // A path that is not empty, not an image and not a video leaves the view without a draft.
        if (TextUtils.isEmpty(filePath)) {
            ContentUpload contentUpload = createTextUpload();
            view.showUpload(contentUpload);
        } else if (FileDeleteUtils.isImageFile(filePath)) {
            BackgroundExecutor.execute(this::compressImage);
        } else if (StatusLoader.isVideoFile(filePath)) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    FileInputStream fis = null;
                    try {
                        File file = new File(filePath);
                        long fileSize = file.length();
                        fis = new FileInputStream(file);
                        retriever.setDataSource(fis.getFD());
                        String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String sWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String sHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        // Long.valueOf and Integer.valueOf throw on missing metadata. That ends in
                        // the catch below, and no draft is shown.
                        long duration = Long.valueOf(sDuration);
                        int width = Integer.valueOf(sWidth);
                        int height = Integer.valueOf(sHeight);
                        // A rotation of 90 or 270 swaps width and height so they describe the
                        // picture as displayed. Example: a 1920 x 1080 stream rotated 90 is stored
                        // as 1080 x 1920.
                        if ("90".equals(rotation) || "270".equals(rotation)) {
                            int tw = width;
                            width = height;
                            height = tw;
                        }
                        final ContentUpload contentUpload = new ContentUpload();
                        // Creation time is stored as seconds since the epoch, cast to int.
                        contentUpload.setCreateTime((int) (System.currentTimeMillis()/1000));
                        contentUpload.setContentFilePath(filePath);
                        // Duration is stored in whole seconds, truncated: 65432 ms becomes 65.
                        contentUpload.setDuration(duration / 1000);
                        contentUpload.setFile_size(fileSize);
                        contentUpload.setWidth(width);
                        contentUpload.setHeight(height);
                        // getFrameAtTime takes microseconds. A clip of at least one second uses
                        // the frame at the 1 s mark, and a shorter clip passes -1, which lets the
                        // retriever choose a frame. If the thumbnail fails, its path is left unset
                        // but the draft is still shown.
                        File thumbnailFile = saveBitmapToFile(retriever.getFrameAtTime((duration >= 1000) ? 1000000 : -1));
                        if (thumbnailFile != null) {
                            contentUpload.setThumbFilePath(thumbnailFile.getPath());
                        }
                        contentUpload.setContentType("video");
                        BackgroundExecutor.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (view.isDestroyed2()) {
                                    return;
                                }
                                view.showUpload(contentUpload);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The stream and the retriever are both closed in finally, so they are
                        // released whether or not probing succeeded. Each close has its own catch,
                        // so one failing close does not skip the other.
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        }
    }

    private void compressImage() {
        try {
            // Luban leaves files under 800 KB uncompressed and writes its output into the app
            // cache directory.
            final File compressedFile = Luban.with(view.getContext())
                    .setTargetDir(AppUtils.getAppCacheDir().getAbsolutePath())
                    .ignoreBy(800)
                    .get(filePath);
            BackgroundExecutor.postToMain(() -> onImageCompressed(compressedFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onImageCompressed(File compressedFile) {
        // Runs on the main thread after compression. The check drops the result if the view was
        // destroyed in the meantime.
        if (view.isDestroyed2()) {
            return;
        }
        ContentUpload contentUpload = createPictureUpload(compressedFile.getAbsolutePath());
        view.showUpload(contentUpload);
    }

    /**
     * Scales the bitmap to 640 px wide, keeping its aspect ratio, and saves it as a JPEG at
     * quality 65. Example: a 1280 x 720 frame uses scale 0.5 and becomes 640 x 360. Frames 640 px
     * wide or narrower are saved as they are, and a null bitmap returns null.
     */
    public static File saveBitmapToFile(Bitmap bmp) {
        if (bmp == null) return null;
        File thumbnailFile = null;
        try {
            Bitmap bm = bmp;
            float scale = 0;
            final int sideLen = 640;
            if (bmp.getWidth() > sideLen) {
                scale = (sideLen * 1.0f) / bmp.getWidth();
                bm = ImageUtils.scaleBitmap(bmp, scale);
            }
            thumbnailFile = AppUtils.createImageFile();
            ImageUtils.saveBitmap(bm, thumbnailFile, false, Bitmap.CompressFormat.JPEG, 65);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return thumbnailFile;
    }

    private ContentUpload createPictureUpload(String filePath) {
        long fileSize = new File(filePath).length();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the image header is read, so width and height are
        // known without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        ContentUpload contentUpload = new ContentUpload();
        contentUpload.setCreateTime((int) (System.currentTimeMillis()/1000));
        contentUpload.setContentFilePath(filePath);
        contentUpload.setFile_size(fileSize);
        contentUpload.setWidth(width);
        contentUpload.setHeight(height);
        contentUpload.setContentType("picture");
        // PhotoUploadTask sends a picture post's photos from photosOpt, so the one picture goes there
        // as PhotosUploadActivity writes each of its photos (a GIF typed "gif", any other "jpg").
        String type = filePath.toLowerCase(Locale.ROOT).endsWith(".gif") ? "gif" : "jpg";
        contentUpload.setPhotosOpt(GsonUtils.toJson(Collections.singletonList(new PhotosUploadItem(filePath, filePath, type))));
        return contentUpload;
    }

    private ContentUpload createTextUpload() {
        ContentUpload contentUpload = new ContentUpload();
        contentUpload.setCreateTime((int) (System.currentTimeMillis()/1000));
        contentUpload.setContentType("text");
        return contentUpload;
    }

    @Override
    public void saveUpload(final ContentUpload contentUpload) {
        // A null draft is ignored and the view is not called back.
        if (contentUpload == null) return;
        BackgroundExecutor.executeWithKey(view.getKey(), new ExecutorHolder.Callback<Object>() {
            @Override
            public void onResult(Object result) {
                try {
                    // A failed insert is only printed; the upload is started anyway.
                    AppDatabase.getInstance(view.getContext()).contentUploadDao().insertOrUpdate(contentUpload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This first start passes false and an empty referer, while the retry button in
                // UploadViewHolder passes true and its referer.
                UploadTaskManager.INSTANCE.startUpload(contentUpload, false, "");

                // onSaveComplete is skipped if the view was destroyed while saving.
                if (view.isDestroyed2()) {
                    return;
                }
                BackgroundExecutor.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        view.onSaveComplete();
                    }
                });
            }
        });

    }
}
