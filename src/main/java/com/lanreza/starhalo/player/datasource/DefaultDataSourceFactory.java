package com.lanreza.starhalo.player.datasource;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Sources for every kind of video address: network ones (http/https) from the given factory,
 * files, assets and content URIs from ExoPlayer's defaults.
 */
public class DefaultDataSourceFactory implements DataSource.Factory {
    private final com.google.android.exoplayer2.upstream.DefaultDataSourceFactory delegate;

    public DefaultDataSourceFactory(Context context, DataSource.Factory networkFactory) {
        this.delegate = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context, networkFactory);
    }

    @Override
    public DataSource createDataSource() {
        return delegate.createDataSource();
    }
}
