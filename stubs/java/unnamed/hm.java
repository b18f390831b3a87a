// Stand-in for the player library's HLS (m3u8) media source (short name hm), with its factory.
// It opens the playlist address like any other stream.
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.source.i;

public class hm extends i {
    private hm(kd dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    public static class a extends i.a {
        public a(kd dataSourceFactory) {
            super(dataSourceFactory);
        }

        @Override
        public hm a(Uri uri) {
            return new hm(dataSourceFactory, uri);
        }
    }
}
