// Stand-in for the player library's progressive media source (short name i), with its factory:
// the stream's address and the data source factory that opens it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import unnamed.kd;

public class i {
    public final kd dataSourceFactory;
    public final Uri uri;

    protected i(kd dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    public static class a {
        protected final kd dataSourceFactory;

        public a(kd dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public i a(Uri uri) {
            return new i(dataSourceFactory, uri);
        }
    }
}
