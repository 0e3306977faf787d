/*
 * Turns a user image into a 512x512 masked WebP sticker and records it as the newest entry of the
 * first sticker pack. makeStickerFromImage loads the image through the shared image loader and
 * checks the rects. On the background executor it cuts out the region framed by the display rect
 * and hands it to composeStickerBitmap. That method draws the mask, paints the crop through it,
 * saves the file, registers it with StickerContentProvider and rewrites the pack's contents JSON.
 * Every outcome reaches the caller only through the callback's onSuccess or onFailed. The static
 * helpers build sticker-directory paths, write WebP files and create the transparent filler
 * sticker.
 */
package com.lanreza.starhalo.ui.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.library.base.imageloader.ImageLoadCallback;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.imageloader.ImageOptionsFactory;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.sticker.Sticker;
import com.lanreza.starhalo.sticker.StickerContentProvider;
import com.lanreza.starhalo.sticker.StickerPack;
import com.lanreza.starhalo.sticker.StickerPackJson;
import com.lanreza.starhalo.sticker.StickerPackLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class StickerMaker {
    private Context context;
    private StickerCallbacks.StickerCreateCallback callback;
    public static String LOGO_FILE_NAME = "logo-96.webp";
    public static String EMPTY_STICKER_FILE_NAME = "sticker_empty.webp";

    public StickerMaker(Context context, StickerCallbacks.StickerCreateCallback cb) {
        this.context = context;
        this.callback = cb;
    }

    /**
     * imageRect and displayRect are taken to be in one coordinate space: imageRect is where the
     * whole image lies and displayRect is the frame to cut out. The loaded bitmap is checked
     * before any work, but only the rects' widths are checked, not their heights.
     */
    public void makeStickerFromImage(String imgPath, final RectF imageRect, final RectF displayRect, final int maskResId) {
        ImageLoaderHolder.getInstance().getLoader().loadBitmap(imgPath, ImageOptionsFactory.defaultOptions(), new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(String url, final Bitmap bitmap) {
                if (imageRect == null || imageRect.width() <= 0) {
                    notifyError("image rect empty");
                    return;
                }
                if (displayRect == null || displayRect.width() <= 0) {
                    notifyError("display rect empty");
                    return;
                }
                if (bitmap == null) {
                    notifyError("bitmap is empty");
                    return;
                }
                ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Maps the frame into bitmap pixels. For example, with imageRect.left=100
                        // and width 500, displayRect.left=200 and width 250, and a bitmap 1000
                        // wide: cropLeft=(100/500)*1000=200 and cropWidth=(250/500)*1000=500.
                        int cropLeft = (int) ((displayRect.left - imageRect.left) / imageRect.width() * bitmap.getWidth());
                        int cropTop = (int) ((displayRect.top - imageRect.top) / imageRect.height() * bitmap.getHeight());
                        int cropWidth = (int) (displayRect.width() / imageRect.width() * bitmap.getWidth());
                        int cropHeight = (int) (displayRect.height() / imageRect.height() * bitmap.getHeight());
                        // Only the origin is clamped. A frame reaching past the bitmap's right or
                        // bottom edge makes createBitmap throw IllegalArgumentException, which is
                        // reported below.
                        if (cropLeft < 0) {
                            cropLeft = 0;
                        }
                        if (cropTop < 0) {
                            cropTop = 0;
                        }
                        if (cropLeft > bitmap.getWidth()) {
                            cropLeft = bitmap.getWidth();
                        }
                        if (cropTop > bitmap.getHeight()) {
                            cropTop = bitmap.getHeight();
                        }

                        try {
                            Bitmap cropBitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop, cropWidth, cropHeight);
                            composeStickerBitmap(cropBitmap, maskResId);

                            // The crop is no longer needed once composeStickerBitmap has drawn it
                            // into its own sticker bitmap or returned early.
                            cropBitmap.recycle();
                        } catch (OutOfMemoryError e) {
                            notifyError("out of memory error : " + e.getMessage());
                        } catch (IllegalArgumentException e) {
                            notifyError("create bitmap illegal argument");
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(String url, Exception e) {
                notifyError("load img fail");
            }
        });
    }

    /**
     * Masks the cropped image into a 512x512 sticker, saves it and adds it
     * to the first sticker pack.
     * @param bitmap
     * @param maskId
     */
    private void composeStickerBitmap(Bitmap bitmap, int maskId) throws OutOfMemoryError {
        // The output is always 512x512. The mask and photo fill the inner 480x480 square from 16
        // to 496 on each axis, leaving a 16px transparent border.
        Bitmap stickerBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stickerBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        Drawable drawable = null;
        try {
            drawable = context.getResources().getDrawable(maskId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        if (drawable == null) {
            notifyError("load mask fail");
            return;
        }
        drawable.setBounds(16, 16, 496, 496);
        drawable.draw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_IN keeps photo pixels only where the mask already drew alpha, so the photo takes the
        // mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Matrix matrix = new Matrix();
        float maskImageSize = 480.0F;
        // Each axis is scaled on its own, so the crop is stretched to the 480 square whatever its
        // aspect ratio. For example, a 960x480 crop gets scales 0.5 and 1.0.
        matrix.setScale(maskImageSize / bitmap.getWidth(), maskImageSize / bitmap.getHeight());
        matrix.postTranslate(16.0F, 16.0F);
        canvas.drawBitmap(bitmap, matrix, paint);

        // The millisecond timestamp keeps each new sticker's file name distinct.
        String filename = "sticker_" + System.currentTimeMillis() + ".webp";
        String stickerPath = getStickerFilePath(context, filename);

        // On a failed write the partly written file is deleted so no broken sticker stays in the
        // directory.
        if (!saveBitmapAsWebp(context, stickerBitmap, stickerPath)) {
            notifyError("save sticker to file fail");
            FileDeleteUtils.deleteFile(stickerPath);
            return;
        }
        stickerBitmap.recycle();

        StickerPack sp;
        try {
            StickerContentProvider.registerStickerFile(filename, 4);
            // make sure the logo file exists
            String logoPath = getStickerFilePath(context, LOGO_FILE_NAME);
            // The logo asset is copied and registered only the first time it is missing.
            if (!FileDeleteUtils.exists(logoPath)) {
                FileDeleteUtils.copyAssetToFile(context, LOGO_FILE_NAME, logoPath);
                StickerContentProvider.registerStickerFile(LOGO_FILE_NAME, 5);
            }

            List<StickerPack> stickerPacks = null;
            // A saved contents JSON is preferred. The bundled assets copy is used when none exists
            // or its first pack is null. An empty list makes get(0) throw, which the catch below
            // reports.
            if (FileDeleteUtils.exists(StickerContentProvider.getContentsJsonPath(context))) {
                stickerPacks = StickerPackLoader.loadStickerPacks(context);
            }
            // 如果本地没有，那么加载assets
            if (stickerPacks == null || stickerPacks.get(0) == null) {
                stickerPacks = StickerPackJson.parseStickerPacks(context.getAssets().open("contents.json"));
            }
            sp = stickerPacks.get(0);

            // A full pack of 30 accepts a new sticker only when its last entry is the empty
            // filler, which is dropped to make room. Otherwise the new file is deleted.
            if (sp.getStickers() != null && sp.getStickers().size() == 30) {
                Sticker lastSticker = sp.getStickers().get(29);
                if (!EMPTY_STICKER_FILE_NAME.equals(lastSticker.getIdentifier())) {
                    // error. You can add 30 stickers maximum.
                    notifyError(context.getString(R.string.too_more_stickers));
                    FileDeleteUtils.deleteFile(stickerPath);
                    return;
                }
                sp.getStickers().remove(lastSticker);
            }
            Sticker sticker = new Sticker(filename, null);
            // New stickers go to the front, so the pack lists the newest first.
            sp.getStickers().add(0, sticker);
            // Pads the pack to at least three entries with the filler. For example, a pack holding
            // only the new sticker gets two filler entries, both naming the same file, which is
            // created only if missing.
            while (sp.getStickers().size() < 3) {
                if (!FileDeleteUtils.exists(getStickerFilePath(context, EMPTY_STICKER_FILE_NAME))) {
                    createTransparentSticker(context);
                }
                Sticker emp_sticker = new Sticker(EMPTY_STICKER_FILE_NAME, null);
                sp.getStickers().add(emp_sticker);
            }
            String json = StickerPackJson.toJson(sp);
            Logger.logDebug("StickerCreatePresenter", "before write :" + json);
            // Overwrites the contents JSON with just this one pack.
            FileDeleteUtils.writeText(new File(StickerContentProvider.getContentsJsonPath(context)), json);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(e.getMessage());
            FileDeleteUtils.deleteFile(stickerPath);
            return;
        }

        // Reports the file path together with the pack that now lists the sticker.
        callback.onSuccess(stickerPath, sp.getIdentifier(), sp.getName());
    }

    /**
     * A newly created bitmap has all pixels transparent, so the saved WebP is an empty 512x512
     * sticker. It throws on a failed write so that composeStickerBitmap's catch reports it.
     */
    public static String createTransparentSticker(Context context) throws Exception {
        String stickerPath = getStickerFilePath(context, EMPTY_STICKER_FILE_NAME);
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_4444);
        if (!saveBitmapAsWebp(context, bitmap, stickerPath)) {
            throw new Exception("createTransparentSticker error");
        }
        StickerContentProvider.registerStickerFile(EMPTY_STICKER_FILE_NAME, 4);
        bitmap.recycle();
        return stickerPath;
    }

    /**
     * Every failure path goes through here, so the callback given to the constructor must not be
     * null.
     */
    private void notifyError(String errMsg) {
        callback.onFailed(errMsg);
    }

    /**
     * Creates the sticker directory as a side effect, so returned paths can be written to
     * directly.
     */
    public static String getStickerFilePath(Context context, String filename) {
        File directory = new File(StickerContentProvider.getStickerDirPath(context));
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, filename);
        return file.getAbsolutePath();
    }

    /**
     * Writes at quality 85. It returns true once the stream opens and flushes without IOException.
     */
    public static boolean saveBitmapAsWebp(Context context, Bitmap bitmap, String outPath) {
        boolean isSuccess = false;
        FileOutputStream fos = null;
        try {
            File file = new File(outPath);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.WEBP, 85, fos);
            fos.flush();
            isSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including after an exception, so no file handle
            // is left open.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }
}
