/*
 * Lets the image-loading library load a MediaKey as an InputStream through AlbumArtFetcher. Every
 * loader built by one factory shares that factory's model cache. createFetcher uses the cache to
 * replace an incoming key with an equal instance seen earlier, so fetchers receive that earlier
 * object. handles accepts every key.
 */
package com.ixnobex.library.base.albumart;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class MediaLoader implements ModelLoader<MediaKey, InputStream> {

    private ModelCache<MediaKey, MediaKey> cache;

    /**
     * A factory for building a {@link MediaLoader}.
     */
    public static class Factory implements ModelLoaderFactory<MediaKey, InputStream> {
        /**
         * Holds up to 500 keys.
         */
        private final ModelCache<MediaKey, MediaKey> cache = new ModelCache<MediaKey, MediaKey>(500);

        @Override
        public ModelLoader<MediaKey, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new MediaLoader(cache);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }


    /**
     * Builds a loader without a model cache, so each fetcher gets the key it was given.
     */
    public MediaLoader() {
        this(null);
    }

    /**
     * @param modelCache A cache that maps each {@link MediaKey} to the instance handed to the fetcher,
     *                   or null for no caching.
     */
    public MediaLoader(ModelCache<MediaKey, MediaKey> modelCache) {
        this.cache = modelCache;
    }

    @Override
    public LoadData<InputStream> buildLoadData(MediaKey model, int width, int height, Options options) {
        return createLoadData(model, width, height, options);
    }

    @Override
    public boolean handles(MediaKey model) {
        return handlesKey(model);
    }

    public DataFetcher<InputStream> createFetcher(MediaKey model, int width, int height) {
        if (cache != null) {
            // Width and height are fixed at 0 here, so each key has a single cache entry whatever
            // size is requested.
            MediaKey cachedModel = cache.get(model, 0, 0);
            if (cachedModel == null) {
                cache.put(model, 0, 0, model);
            } else {
                model = cachedModel;
            }
        }
        return new AlbumArtFetcher(model, width, height);
    }


    public ModelLoader.LoadData<InputStream> createLoadData(MediaKey mediaKey, int width, int height, Options options) {
        // The LoadData cache key is the key passed in, while the fetcher may receive the equal
        // cached instance.
        return new ModelLoader.LoadData<>(mediaKey, createFetcher(mediaKey, width, height));
    }

    /**
     * Returns true for every key, including null.
     */
    public boolean handlesKey(MediaKey key) {
        return true;
    }
}
