// Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory: local files directly, anything else
// through the base (HTTP) data source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        DataSource base = baseDataSourceFactory.createDataSource();
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                // Unlike ExoPlayer, asset and content URIs go to the HTTP source.
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    return new FileInputStream(uri.getPath());
                }
                return base.open(uri);
            }

            @Override
            public void close() {
                base.close();
            }
        };
    }
}
