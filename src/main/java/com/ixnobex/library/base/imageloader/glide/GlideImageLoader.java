/*
 * Implements ImageLoader on Glide through two paths. The display overloads resolve a
 * lifecycle-bound RequestManager from the host object and apply Glide RequestOptions directly.
 * loadInto and loadBitmap go through loadInternal, which turns the library's ImageOptions into
 * RequestOptions and reports through ImageLoadCallback. The only field, requestCount, counts
 * loadInternal calls through the synchronized shouldSample.
 */
package com.ixnobex.library.base.imageloader.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixnobex.library.base.BaseContext;
import com.ixnobex.library.base.imageloader.BaseImageLoader;
import com.ixnobex.library.base.imageloader.ImageLoadCallback;
import com.ixnobex.library.base.imageloader.ImageOptions;
import com.ixnobex.library.base.util.ExecutorHolder;

/**
 * Glide-backed loader. Requests follow the lifecycle of the given host. Calls made off the main
 * thread post the request to the main thread and do not build it inline.
 */
public class GlideImageLoader extends BaseImageLoader {
    /**
     * Number of calls since the last sample; shouldSample keeps it in 0..19 between calls.
     */
    private int requestCount;

    /**
     * Uses drawableRes for the placeholder, error and fallback images and prefers RGB_565
     * decoding, with no thumbnail URL.
     */
    @Override
    public void display(@Nullable Object objectView, @Nullable ImageView imageView, @NonNull final String url, @DrawableRes final int drawableRes, final RequestListener requestResultListener) {
        display(objectView, imageView, url, null,
                new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .placeholder(drawableRes)
                        .error(drawableRes)
                        .fallback(drawableRes)
                        .priority(Priority.NORMAL), requestResultListener);
    }

    /**
     * Same defaults as the overload above but with a thumbnail URL and no listener; this overload
     * is not part of ImageLoader.
     */
    public void display(@Nullable Object objectView, @Nullable ImageView imageView, String url, String thumbUrl, @DrawableRes int drawableRes) {
        display(objectView, imageView, url, thumbUrl,
                new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .placeholder(drawableRes)
                        .error(drawableRes)
                        .fallback(drawableRes)
                        .priority(Priority.NORMAL), null);
    }

    @Override
    public void display(@Nullable Object objectView, @Nullable ImageView imageView, @NonNull final String url, RequestOptions options) {
        display(objectView, imageView, url, null, options, null);
    }

    /**
     * The RequestManager is resolved on the calling thread, so the host's activity is checked at
     * call time, not when a posted request runs. A null manager, from an unknown host type or a
     * finishing or destroyed activity, logs and loads nothing, so the listener is never called.
     */
    @Override
    public void display(@Nullable Object objectView, @Nullable ImageView imageView, @NonNull final String url, final String thumbUrl, RequestOptions options, RequestListener requestResultListener) {
        final RequestManager requestManager = getRequestManager(objectView, imageView);
        if (requestManager == null) {
            Log.e("GlideImageLoader", "not support Object type when displayImage : " + (objectView == null ? null : objectView.getClass()) + "\n load url :" + url);
            return;
        }
        // Glide's into(ImageView) must run on the main thread, which is why the request is only
        // built inline there.
        if (BaseContext.isMainThread()) {
            // An empty or null thumbUrl passes null, so no thumbnail request is attached;
            // otherwise a second request loads thumbUrl as the thumbnail.
            requestManager.load(url)
                    .apply(options)
                    .thumbnail(TextUtils.isEmpty(thumbUrl) ? null : requestManager.load(thumbUrl))
                    .listener(requestResultListener)
                    .into(imageView);
        } else {
            ExecutorHolder.post(new Runnable() {
                @Override
                public void run() {
                    requestManager.load(url)
                            .apply(options)
                            .thumbnail(TextUtils.isEmpty(thumbUrl) ? null : requestManager.load(thumbUrl))
                            .listener(requestResultListener)
                            .into(imageView);
                }
            });
        }
    }

    /**
     * Activity is tested before Context because an Activity is also a Context, and the reverse
     * order would skip the alive check. A View recurses with its own context, so a view in a
     * destroyed activity also yields null.
     */
    private RequestManager getRequestManager(@Nullable Object objectView, @Nullable ImageView imageView) {
        RequestManager requestManager = null;
        if (objectView instanceof Fragment) {
            requestManager = getActivityRequestManager(((Fragment) objectView).getActivity());
        } else if (objectView instanceof Activity) {
            requestManager = getActivityRequestManager((Activity) objectView);
        } else if (objectView instanceof Context) {
            requestManager = Glide.with((Context) objectView);
        } else if (objectView instanceof View) {
            requestManager = getRequestManager(((View) objectView).getContext(), imageView);
        } else if(objectView instanceof android.app.Fragment) {
            requestManager = getActivityRequestManager(((android.app.Fragment)objectView).getActivity());
        }

        // A null host falls back to the ImageView's context. A non-null host of any other type,
        // such as a String, yields null even when an ImageView is given.
        if (objectView == null && imageView != null) {
            requestManager = getRequestManager(imageView.getContext(), null);
        }

        return requestManager;
    }

    /**
     * Returns null for a dead activity because Glide.with rejects a destroyed activity; a
     * FragmentActivity uses its own Glide.with overload.
     */
    private RequestManager getActivityRequestManager(Activity activity) {
        if (isActivityAlive(activity)) {
            return (activity instanceof FragmentActivity) ? Glide.with((FragmentActivity) activity) : Glide.with(activity);
        }
        return null;
    }

    /**
     * Alive means non-null and not finishing, and also not destroyed from API 17 (JELLY_BEAN_MR1),
     * where isDestroyed exists; older devices rely on isFinishing alone.
     */
    private boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        } else if (activity.isFinishing()) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * Unlike display, this builds the request on whatever thread calls it.
     */
    @Override
    public void displayResource(@Nullable Object objectView, @Nullable ImageView imageView, @DrawableRes final int drawableRes) {
        RequestManager requestManager = getRequestManager(objectView, imageView);
        if (requestManager == null) {
            Log.e("GlideImageLoader", "not support Object type when displayImage : " + (objectView == null ? null : objectView.getClass()) + "\n load drawableRes :" + drawableRes);
            return;
        }
        requestManager.load(drawableRes).into(imageView);
    }

    @Override
    public void displayPlaceholder(@Nullable Object objectView, @Nullable ImageView imageView, String url, int drawableRes) {
        display(objectView, imageView, url, drawableRes, null);
    }

    @Override
    public void clear() {

    }

    private synchronized void recordLoad(boolean isNeedRecord, String url, long time) {
        if (isNeedRecord && !TextUtils.isEmpty(url)) {
        }
    }

    /**
     * Returns true on every 20th call: calls 1 to 19 return false, while the 20th resets the
     * counter to 0 and returns true, as the 40th does again. synchronized keeps the increment and
     * reset atomic across callers.
     */
    private synchronized boolean shouldSample() {
        ++requestCount;
        if (requestCount >= 20) {
            requestCount = 0;
            return true;
        }
        return false;
    }

    /**
     * Runs loadInternal inline on the main thread, otherwise posted to the main thread.
     */
    @Override
    @Deprecated
    public void loadInto(@NonNull final String url, @Nullable final ImageView imageView,
                         @Nullable final ImageOptions imageOptions, @Nullable final ImageLoadCallback callback) {
        if (BaseContext.isMainThread()) {
            loadInternal(url, imageView, imageOptions, callback);
        } else {
            ExecutorHolder.post(new Runnable() {
                @Override
                public void run() {
                    loadInternal(url, imageView, imageOptions, callback);
                }
            });
        }
    }

    /**
     * Same as loadInto without a view, so the result reaches the caller only through callback.
     */
    @Override
    public void loadBitmap(@NonNull final String url, @Nullable final ImageOptions imageOptions, @Nullable final ImageLoadCallback callback) {
        if (BaseContext.isMainThread()) {
            loadInternal(url, null, imageOptions, callback);
        } else {
            ExecutorHolder.post(new Runnable() {
                @Override
                public void run() {
                    loadInternal(url, null, imageOptions, callback);
                }
            });
        }
    }

    private void loadInternal(@NonNull final String url, @Nullable final ImageView imageView, @Nullable final ImageOptions imageOptions,
                              @Nullable final ImageLoadCallback callback) {
        // An empty URL or null options return at once without calling callback, so the caller gets
        // neither success nor failure.
        if (TextUtils.isEmpty(url) || imageOptions == null) {
            return;
        }

        // 检查context
        Context viewContext = imageView == null ? BaseContext.getAppContext() : getViewContext(imageView);
        // Without a view the application context is used; it is null before BaseContext.init, and
        // a null context also ends the load here.
        if (viewContext == null) {
            return;
        } else if (viewContext instanceof Activity && !isActivityAlive((Activity) viewContext)) {
            return;
        }

        // Both placeholder and error take getPlaceholderRes. The memory cache is skipped when it
        // is disabled, and DiskCacheStrategy.NONE replaces AUTOMATIC when the disk cache is off.
        RequestOptions options = new RequestOptions()
                .placeholder(imageOptions.getPlaceholderRes())
                .error(imageOptions.getPlaceholderRes())
                .fallback(imageOptions.getFallbackRes())
                .skipMemoryCache(!imageOptions.isMemoryCache())
                .diskCacheStrategy(imageOptions.isDiskCache() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE)
                .priority(Priority.NORMAL);

        if (imageOptions.isArgb8888()) {
            options.format(DecodeFormat.PREFER_ARGB_8888);
        } else {
            options.format(DecodeFormat.PREFER_RGB_565);
        }

        // Stays null if Glide.with throws IllegalArgumentException below; the method then returns
        // at the null check after the options are built, without calling callback.
        RequestBuilder requestBuilder = null;
        try {
            // asBitmap loads a Bitmap resource; otherwise Glide produces a Drawable, which
            // toBitmap later unwraps.
            if (imageOptions.isAsBitmap()) {
                requestBuilder = Glide.with(viewContext).asBitmap()
                        .load(url);
            } else {
                requestBuilder = Glide.with(viewContext)
                        .load(url);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Both sides must be non-zero: width 200 with height 0 leaves Glide's own sizing in place.
        if (imageOptions.getWidth() != 0 && imageOptions.getHeight() != 0) {
            options.override(imageOptions.getWidth(), imageOptions.getHeight());
        }

        Object[] transforms = imageOptions.getTransforms();
        if (transforms != null) {
            for (Object transformation : transforms) {
                // Entries that are not Glide Transformation objects are skipped silently.
                if (transformation instanceof Transformation) {
                    options.transform((Transformation) transformation);
                }
            }
        }

        if (requestBuilder == null) {
            return;
        }

        requestBuilder.apply(options);

        // 统计
        boolean isSample = shouldSample();
        // The counter advances on every load that reaches this point, and the sample flag and
        // timestamp go to recordLoad.
        long now = System.currentTimeMillis();
        recordLoad(isSample, url, now);

        // Each handler returns false so Glide still delivers the result to the target, letting the
        // ImageView show the image or the error drawable as usual.
        requestBuilder.listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onLoadFailed(url, e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    // The bitmap passed on is null when the resource is not a Bitmap, a
                    // BitmapDrawable or a GifDrawable.
                    callback.onLoadSuccess(url, toBitmap(resource));
                }
                return false;
            }
        });
        if (imageView == null) {
            // into needs a target even without a view; this target ignores the resource because
            // the listener above already hands it to callback.
            requestBuilder.into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                }
            });
        } else {
            requestBuilder.into(imageView);
        }

    }

    private Context getViewContext(@NonNull View view) {
        return view == null ? null : view.getContext();
    }

    /**
     * A GIF yields only its first frame, and any other unhandled type gives null.
     */
    private Bitmap toBitmap(Object resource) {
        Bitmap bitmap = null;
        if (resource instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) resource).getBitmap();
        } else if (resource instanceof GifDrawable) {
            bitmap = ((GifDrawable) resource).getFirstFrame();
        } else if (resource instanceof Bitmap) {
            bitmap = (Bitmap) resource;
        }
        return bitmap;
    }
}
