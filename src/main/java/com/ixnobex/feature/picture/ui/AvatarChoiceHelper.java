/*
 * Runs a camera-then-crop flow for a Fragment. launchCamera points the camera at a temp cache
 * file, and startCrop or startCropFromPath send an image to the system crop action with its output
 * aimed at another temp file. The host must forward its activity results to handleActivityResult,
 * which routes request codes 1004 and 1006 and hands the final path plus a source tag to the
 * ResultListener. photoFile, cropFile and source must outlive the round trip to the other app, so
 * saveState and restoreState carry the two paths across host recreation.
 */
package com.ixnobex.feature.picture.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.ixnobex.feature.picture.publish.SelectConfig;
import com.ixnobex.library.base.util.UriUtils;

import java.io.File;

public class AvatarChoiceHelper {

    private Fragment fragment;
    private Activity activity;
    /**
     * Tag sent to the listener with each result. It is set to "camera" when a capture comes back
     * and to "album" by startCropFromPath, so a later crop result reports where its image came
     * from.
     */
    private String source;
    private File photoFile;//拍照结果图片路径
    private File cropFile;//裁剪后图片路径
    /**
     * Path of the last crop that came back under request code 1006.
     */
    private String selectedPath;
    private SelectConfig config;
    protected ResultListener listener;

    /**
     * The capture result arrives later in handleActivityResult under request code 1004, and it is
     * accepted only if photoFile exists by then.
     */
    public void launchCamera() {
        //相机拍摄照片需要为拍照建立临时文件来直接写入
        photoFile = createTempImageFile(activity);
        if (photoFile == null) {
            return;
        }
        startCamera(fragment, photoFile,1004);
    }

    /**
     * Only builds a path; nothing is created on disk here, because the camera or crop app writes
     * the file. The millisecond timestamp separates names, so two calls in the same millisecond
     * yield the same path.
     */
    private static File createTempImageFile(Context context) {
        File dir = null;

        // Any exception from the external cache lookup falls through to the internal cache
        // directory below.
        try {
            dir = context.getExternalCacheDir();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dir == null || !dir.exists()) {
            //如果外置存储卡不可用，则使用应用内部缓存目录
            dir = context.getCacheDir();
        }

        File tempFile = new File(dir.getAbsolutePath(), "img_" + System.currentTimeMillis() + ".jpg");
        return tempFile;
    }

    /**
     * getActivity() is read once here, so the helper must be built after the fragment is attached;
     * otherwise activity stays null and launchCamera cannot create its temp file.
     */
    public AvatarChoiceHelper(Fragment fragment, SelectConfig config) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.config = config;
    }

    /**
     * A null fragment makes this a no-op. The camera writes the full image to the Uri passed in
     * EXTRA_OUTPUT.
     */
    public static void startCamera(Fragment fragment, File photoFile,  int requestCode) {
        if (fragment == null) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri cameraUri = UriUtils.getUriForFile(fragment.getActivity(), photoFile);
        // From Android N, another app can reach this file only through the content Uri, so access
        // is granted on the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 编辑图片
     * @param fragment
     * @param sourceUri 资源Uri
     * @param requestCode 请求码
     * @param config 裁剪配置
     * @return 裁剪临时文件
     */
    public File startCrop(Fragment fragment, Uri sourceUri, int requestCode, SelectConfig config) {
        // 创建本地临时文件
        File cropPhotoFile = createTempImageFile(fragment.getContext());
        // 裁剪后输出路径
        Uri imageUri = Uri.fromFile(new File(cropPhotoFile.getPath()));
        // crop为调用系统裁剪
        String path = UriUtils.getPath(fragment.getContext(),sourceUri);
        // If no activity handles this action, the ActivityNotFoundException catch below swallows
        // it, and the returned file is never written.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source is turned into a filesystem path and rewrapped as a content Uri for KitKat
        // and later; older releases get sourceUri unchanged.
        Uri uri = UriUtils.getUriForFile(fragment.getContext(), new File(path));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("noFaceDetection", true); // no face detection
            }
            intent.setDataAndType(uri, "image/*");
        } else {
            //直接使用源Uri
            intent.setDataAndType(sourceUri, "image/*");
        }
        // 设置裁剪
        intent.putExtra("crop", "true");
        // Without a config, no aspect or output-size extras are set and the crop app's own
        // defaults apply.
        if (config != null) {
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", config.getQuality() > 0 ? config.getQuality() : 1);
            intent.putExtra("aspectY", config.getMaxSize() > 0 ? config.getMaxSize() : 2);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", config.getCropWidth() > 0 ? config.getCropWidth() : 400);
            intent.putExtra("outputY", config.getCropHeight() > 0 ? config.getCropHeight() : 400);
        }

        // 设置输出可缩放
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Makes the crop app write to EXTRA_OUTPUT instead of returning a bitmap in the result
        // intent; handleActivityResult reads only the file.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 启动剪裁Intent
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
        // Returned even when launching failed. The caller stores it as cropFile, and the 1006
        // branch then checks whether it exists.
        return cropPhotoFile;
    }

    /**
     * Crops an already chosen image file and tags the later result "album". It stores the crop
     * target so the 1006 result can find it.
     */
    public File startCropFromPath(String photoPath) {
        File f = new File(photoPath);
        Uri uri = Uri.fromFile(f);
        source = "album";
        cropFile = startCrop(fragment, uri, 1006, config);
        return cropFile;
    }

    /**
     * 处理拍照和裁剪的结果
     * @param requestCode
     * @param resultCode
     * @param data
     */

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("AvatarChoiceHelper", "onActivityResult requestCode : " + requestCode + "; " + "resultCode : " + resultCode);
        // Cancelled or failed results are dropped without notifying the listener.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // With isDirectReturn true, the capture chains straight into a crop and the
                // listener hears only after 1006. With false, the raw capture path goes to the
                // listener now.
                case 1004:
                    if (photoFile != null && photoFile.exists()) {
                        source = "camera";
                        if (config != null && config.isDirectReturn()) {
                            cropFile = startCrop(fragment, Uri.fromFile(photoFile), 1006, config);
                        } else {
                            if (listener != null) {
                                listener.onResult(photoFile.getAbsolutePath(), source);
                            }
                        }
                    }
                    break;
                // cropFile must have been set by startCrop in this instance or restored from saved
                // state, otherwise nothing is reported.
                case 1006:
                    if (cropFile != null && cropFile.exists()) {
                        selectedPath = cropFile.getAbsolutePath();
                        if (listener != null) {
                            listener.onResult(selectedPath, source);
                        }
                    }
                    break;
            }
        }
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResult(String filePath, String source);
    }

    /**
     * Only the two file paths are saved; source and selectedPath start at their defaults on a
     * restored instance.
     */
    public void saveState(Bundle outState) {
        if (photoFile != null) {
            outState.putString("photo_path", photoFile.getAbsolutePath());
        }
        if (cropFile != null) {
            outState.putString("crop_path", cropFile.getAbsolutePath());
        }
    }

    /**
     * Must run before a pending result is delivered so the 1004 and 1006 existence checks have
     * files to test. Missing or empty keys leave the fields untouched.
     */
    public void restoreState(Bundle savedInstanceState) {
        String photoPath = savedInstanceState.getString("photo_path");
        String cropPath = savedInstanceState.getString("crop_path");

        if (!TextUtils.isEmpty(photoPath)) {
            photoFile = new File(photoPath);
        }
        if (!TextUtils.isEmpty(cropPath)) {
            cropFile = new File(cropPath);
        }
    }
}
