/*
 * Lets the user pick an avatar from the gallery or the camera, crops it to a 400 by 400 square and
 * hands the cropped file's path to a ChoiceListener. Once storage permission is granted,
 * requestStoragePermission opens a two-item dialog, and the chosen source launches an external
 * activity. The host must forward its onActivityResult here, so that gallery and camera results
 * start the crop and the crop result reaches the listener. currentPhotoFile, croppedFile and
 * sourceType carry state from one result to the next, so one instance must live across the whole
 * sequence.
 */
package com.ixnobex.login.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.library.base.util.PermissionUtils
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.library.base.util.UriUtils
import com.ixnobex.login.R
import java.io.File

class AvatarChooser {
    private var activity: Activity? = null
    private var fragment: Fragment? = null
    /**
     * Source image of the crop: either the camera's output file or the resolved gallery file.
     */
    private var currentPhotoFile: File? = null
    /**
     * Output file of the pending crop; it is set when the crop is launched and read when the crop
     * result arrives.
     */
    private var croppedFile: File? = null
    private var imagePath: String? = null
    private var choiceListener: ChoiceListener? = null
    /**
     * These codes match results in onActivityResult, so they must differ from each other and from
     * any other codes the host uses.
     */
    private val cameraRequestCode = 1004
    private val galleryRequestCode = 1005
    private val cropRequestCode = 1006
    private var sourceType = 0

    // source type 0 default -1 take photo -2 gallery
    interface ChoiceListener {
        fun onImageChosen(path: String, sourceType: Int)
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    /**
     * Prefers the fragment's activity; if the fragment is detached, it falls back to activity and
     * throws when that is null too.
     */
    private fun getContext(): Context {
        return fragment?.activity ?: activity!!
    }

    fun requestStoragePermission() {
        val storagePerms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        PermissionUtils.requestPermissionsWithCallback(getContext(), 0, storagePerms, object : PermissionUtils.PermissionCallback {
            override fun onGranted() {
                showChooserDialog()
            }

            // Each denial is logged; the toast appears only when the system says a rationale
            // should be shown.
            override fun onDenied(deniedPermissions: Array<String>, shouldShowRationale: Boolean) {
                EventLogger.event("permission_cancle")
                    .param("item_type", "sd")
                    .report()

                if (shouldShowRationale) {
                    ToastUtils.showLongAsync("No storage permissions!")
                }
            }

        })
    }

    private fun showChooserDialog() {
        val builder = AlertDialog.Builder(getContext())
        val list = arrayOfNulls<CharSequence>(2)
        list[0] = getContext().resources.getString(R.string.gallery)
        list[1] = getContext().resources.getString(R.string.take_picture)
        builder.setItems(
            list
        ) { dialog, which ->
            if (which == 0) {
                pickFromGallery()
            } else {
                takePhoto()
            }
        }
        builder.create().show()
    }

    private fun takePhoto() {
        // The photo path is set before launching, so onActivityResult can find the picture through
        // currentPhotoFile.
        currentPhotoFile = createCacheFile(getContext())
        if (currentPhotoFile != null) {
            startCamera(currentPhotoFile!!, cameraRequestCode)
        }
    }

    private fun pickFromGallery() {
        startPick(galleryRequestCode)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var tempUri: Uri?
        var realPath: String?
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                data?.let {
                    tempUri = data.data
                    // The content Uri is turned into a file path; when that yields nothing, no
                    // crop starts and the listener is never called.
                    realPath = UriUtils.getPath(getContext(), tempUri)
                    if (!TextUtils.isEmpty(realPath)) {
                        currentPhotoFile = File(realPath)
                        sourceType = -2
                        croppedFile = cropImage(Uri.fromFile(currentPhotoFile), cropRequestCode, 400, 400)
                    }
                }
            } else if (requestCode == cameraRequestCode) {
                // Success is judged by whether the camera wrote the file that was passed as
                // EXTRA_OUTPUT, not by the returned data.
                if (currentPhotoFile != null && currentPhotoFile!!.exists()) {
                    sourceType = -1
                    tempUri = Uri.fromFile(currentPhotoFile)
                    croppedFile = cropImage(tempUri, cropRequestCode, 400, 400)
                }
            } else if (requestCode == cropRequestCode) {
                // Reports the path that was set as the crop output when the crop was launched; the
                // file itself is not checked here.
                if (croppedFile != null) {
                    val url = croppedFile!!.absolutePath
                    imagePath = url
                    choiceListener?.onImageChosen(url, sourceType)
                }
            }
        }
    }

    fun setChoiceListener(choiceListener: ChoiceListener) {
        this.choiceListener = choiceListener
    }

    private fun startForResult(intent: Intent, requestCode: Int) {
        // When there is a fragment, the fragment launches the activity so that its own
        // onActivityResult gets the result; activity is tried only when there is no fragment.
        fragment?.startActivityForResult(intent, requestCode) ?: run {
            activity?.startActivityForResult(intent, requestCode)
        }
    }

    private fun startCamera(takePhotoFile: File, requestCode: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val fileUri = UriUtils.getUriForFile(getContext(), takePhotoFile)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later, the camera app is granted read access to the Uri from
            // UriUtils.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // EXTRA_OUTPUT makes the camera write the full-size picture into takePhotoFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        startForResult(intent, requestCode)
    }

    private fun cropImage(feedUri: Uri, requestCode: Int, width: Int, height: Int): File {
        val cropFile = createCacheFile(getContext())
        // The crop app writes its result into cropFile through this file Uri.
        var cropUri = Uri.fromFile(File(cropFile.path))
        val fileRealPath = UriUtils.getPath(getContext(), feedUri)
        val intent = Intent("com.android.camera.action.CROP")
        // On API 19 and up, the crop input comes from UriUtils.getUriForFile on the resolved path. Older
        // versions get feedUri directly.
        val fileUri = UriUtils.getUriForFile(getContext(), File(fileRealPath))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra("noFaceDetection", true)
            }
            intent.setDataAndType(fileUri, "image/*")
        } else {
            intent.setDataAndType(feedUri, "image/*")
        }
        // The extras ask for a square crop scaled to width by height, e.g. 400 by 400 as passed
        // from onActivityResult. Because return-data is false, the image comes back as the file at
        // cropUri rather than as an Intent extra.
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", width)
        intent.putExtra("outputY", height)
        intent.putExtra("scale", true)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri)
        intent.putExtra("return-data", false)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // cropFile is returned even if no activity handles the crop intent; in that case no crop
        // result arrives and the listener is not called.
        try {
            startForResult(intent, requestCode)
            return cropFile
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
        return cropFile
    }

    private fun startPick(requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        try {
            startForResult(intent, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
            val intent = Intent()
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.action = Intent.ACTION_GET_CONTENT
            } else {
                intent.action = Intent.ACTION_OPEN_DOCUMENT
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            try {
                startForResult(intent, requestCode)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Only builds a path named img_ plus the current time in milliseconds; the file itself is not
     * created here.
     */
    private fun createCacheFile(context: Context): File {
        var cookieDir: File?
        try {
            cookieDir = context.externalCacheDir
        } catch (e: Exception) {
            e.printStackTrace()
            cookieDir = null
        }
        if (cookieDir == null || !cookieDir.exists()) {
            cookieDir = context.cacheDir
        }
        return File(cookieDir!!.absolutePath, "img_" + System.currentTimeMillis())
    }
}
