/*
 * Persists splash data in app-private storage. The whole list is Java-serialized into one file in
 * the context's files area, while each image is stored as a JPEG file, named by a prefix plus the
 * entity key, under the directory last passed to setCacheDir. Every file operation catches its own
 * exceptions and reports them instead of throwing. Readers return null or false on failure, so
 * callers can treat a missing or unreadable cache as empty.
 */
package com.ixnobex.feature.splash

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.splash.entity.SplashListEntity
import com.ixnobex.library.base.BaseContext
import java.io.File
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

internal object SplashCache {

    /**
     * One file holds the whole serialized list. It is rewritten entirely on each save and deleted
     * when null is saved.
     */
    private val cacheFileName = "sscache.dat"
    /**
     * Joined with an entity's key to form each image file name, so key "42" maps to the file
     * "ssimg_42".
     */
    private val imagePrefix = "ssimg_"
    /**
     * Used only for image files; the list file goes through openFileOutput into the context's
     * private files area instead.
     */
    private var cacheDir: String = ""

    fun saveSplashList(entity: SplashListEntity?) {
        try {
            val context = BaseContext.getAppContext()

            // Deleting the file makes a later loadSplashList fail to open it, so it returns null.
            if (entity == null) {
                context.deleteFile(cacheFileName)
            } else {
                val fos = context.openFileOutput(
                    cacheFileName,
                    Context.MODE_PRIVATE,
                )
                fos.use {
                    val oos = ObjectOutputStream(fos)
                    // writeObject requires SplashListEntity and every object it references to be
                    // Serializable; otherwise it throws, and the failure is only logged.
                    oos.writeObject(entity)
                    oos.close()
                }
            }
        } catch (e: Exception) {
            Logger.logError(
                "SplashScreen",
                "save splash list fail, $e",
            )
            e.printStackTrace()
        }
    }

    fun loadSplashList(): SplashListEntity? {

        try {
            val context = BaseContext.getAppContext()
            val fileInputStream = context.openFileInput(cacheFileName)
            fileInputStream.use {
                val objectInputStream = ObjectInputStream(fileInputStream)
                // A file holding another type fails this cast, and an incompatible class layout
                // fails in readObject. Both fall to the catch and yield null.
                val entity = objectInputStream.readObject() as SplashListEntity
                objectInputStream.close()

                return entity
            }
        } catch (e: Exception) {
            Logger.logError(
                "SplashScreen",
                "load splash list fail, $e",
            )
        }
        return null
    }

    fun setCacheDir(path: String) {
        cacheDir = path
    }

    /**
     * Creates the image directory on demand before each image path is built. The mkdirs result is
     * not checked, so a failure only shows up later when the file is opened.
     */
    private fun ensureCacheDir(): String {
        val path = cacheDir
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        return path
    }

    fun saveImage(bmp: Bitmap, key: String): File? {
        try {
            val file = File(ensureCacheDir(), imagePrefix + key)
            val fos = FileOutputStream(file)

            fos.use {
                // Quality 100 keeps full JPEG quality; JPEG stores no alpha channel.
                bmp.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    fos
                )

                fos.flush()
                fos.close()
            }

            return file
        } catch (e: Throwable) {
            Logger.logError(
                "SplashScreen",
                "save splash image fail, $e",
            )

            e.printStackTrace()
        }
        return null
    }

    fun loadImage(key: String): Bitmap? {
        try {
            val path =
                File(ensureCacheDir(), imagePrefix + key).absolutePath
            // decodeFile returns null instead of throwing when the file is missing or undecodable,
            // so null here also covers an absent image.
            return BitmapFactory.decodeFile(path)
        } catch (e: Throwable) {
            Logger.logError(
                "SplashScreen",
                "load splash image fail, $e",
            )
            e.printStackTrace()
        }

        return null
    }

    fun deleteImage(key: String) {
        try {
            val file = File(ensureCacheDir(), imagePrefix + key)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks existence only, not that the file decodes, so loadImage can still return null for a
     * key reported present.
     */
    fun hasImage(key: String): Boolean {
        try {
            val file = File(ensureCacheDir(), imagePrefix + key)
            return file.exists()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
