/*
 * Downloads a splash image in the background and stores it through SplashCache.
 * preloadSplashScreen starts an IO coroutine that asks the shared image loader for a bitmap, with
 * memory and disk caching switched off in the options. PreloadCallback then either saves a live
 * bitmap under the entity's key and recycles it, or logs the failure and schedules a delayed
 * retry.
 */
package com.ixnobex.feature.splash

import android.graphics.Bitmap
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.splash.entity.SplashEntity
import com.ixnobex.library.base.imageloader.ImageLoadCallback
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.imageloader.ImageOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object SplashPreloader {

    fun preloadSplashScreen(splash: SplashEntity) {
        GlobalScope.launch(Dispatchers.IO) {
            preloadImage(splash)
        }
    }


    /**
     * Needs entity.image to be non-null because of the !! unwrap; preloadImages only passes
     * entities whose image is non-empty.
     */
    private fun preloadImage(entity: SplashEntity) {

        val imageOptions = ImageOptions.Builder()
            .diskCache(false)
            .sourceType(ImageOptions.ImageSourceType.SOURCE)
            .memoryCache(false)
            .asBitmap(true)
            .build()

        ImageLoaderHolder.getInstance().loader.loadBitmap(
            entity.image!!,
            imageOptions,
            PreloadCallback(entity)
        )
    }

    internal class PreloadCallback(private val entity: SplashEntity): ImageLoadCallback {
        override fun onLoadSuccess(imageUrl: String, bitmap: Bitmap?) {
            // A recycled bitmap can no longer be compressed, so only a live one is saved.
            if (bitmap != null && !bitmap.isRecycled) {
                // The save finishes on IO before recycling is posted to Main, so the pixels are
                // not freed while they are being compressed.
                GlobalScope.launch(Dispatchers.IO) {
                    SplashCache.saveImage(bitmap, entity.imageKey)

                    withContext(Dispatchers.Main) {
                        bitmap.recycle()
                    }
                }
            } else {
                Logger.logError(
                    "SplashScreen",
                    "preload splash invalid, isRecycle: ${bitmap?.isRecycled}",
                )
            }
        }

        override fun onLoadFailed(imageUrl: String, e: Exception?) {
            Logger.logError(
                "SplashScreen",
                "preload splash fail, $e",
            )

            // Counts 0, 1 and 2 each allow one retry, so a failing image is requested at most four
            // times, with each retry 10 seconds after the previous failure. The counter is stored
            // on the entity itself, and a retry is skipped once an image for the key is already
            // cached.
            if (entity.retry_load_count < 3 && !SplashCache.hasImage(entity.imageKey)) {
                entity.retry_load_count++

                GlobalScope.launch(Dispatchers.IO) {
                    delay(10000)

                    preloadImage(entity)
                }
            }
        }
    }
}
