/*
 * Loader contract in which a host object ties each request to a lifecycle. In the Glide
 * implementation the host can be a fragment, activity, context or view. The display overloads put
 * a URL or drawable resource into an ImageView using Glide RequestOptions, with an optional
 * thumbnail and RequestListener. The deprecated loadInto and loadBitmap take the library's own
 * ImageOptions and report through ImageLoadCallback instead.
 */
package com.ixnobex.library.base.imageloader;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public interface ImageLoader {

    void displayPlaceholder(@Nullable Object host, @Nullable ImageView imageView,
                           @NonNull String url, @DrawableRes int drawableRes);

    void display(@Nullable Object host, @Nullable ImageView imageView,
                          @NonNull String url, RequestOptions options);

    void display(@Nullable Object host, @Nullable ImageView imageView,
                           @NonNull String url, String thumbUrl, RequestOptions options,
                 @Nullable RequestListener requestResultListener);

    void display(@Nullable Object host, @Nullable ImageView imageView,
                 @NonNull String url, int drawableRes,
                 @Nullable RequestListener requestResultListener);

    void displayResource(@Nullable Object host, @Nullable ImageView imageView,
                         @DrawableRes int drawableRes);

    void clear();

    /**
     * Loads without a view, so the result reaches the caller only through callback.
     */
    @Deprecated
    void loadBitmap(@NonNull String url, @Nullable ImageOptions imageOptions,
                    @Nullable ImageLoadCallback callback);

    @Deprecated
    void loadInto(@NonNull String url, @Nullable ImageView imageView,
                  @Nullable ImageOptions imageOptions, @Nullable ImageLoadCallback callback);
}
