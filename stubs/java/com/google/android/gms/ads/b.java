// Stand-in for the ad service's AdLoader (short name b), with its builder: not the real ad
// service. It delivers as many plain native ads as asked for on the main looper, and no longer
// reports loading once the last one is handed over.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b {
    private final com.google.android.gms.ads.formats.g.a listener;
    private boolean loading;

    private b(com.google.android.gms.ads.formats.g.a listener) {
        this.listener = listener;
    }

    public boolean a() {
        return loading;
    }

    public void a(c request, final int count) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Delivers exactly count ads; the library delivers at most five, and maybe fewer.
                for (int n = 1; n <= count; n++) {
                    loading = n < count;
                    listener.a(new com.google.android.gms.ads.formats.g());
                }
            }
        });
    }

    public static class a {
        private com.google.android.gms.ads.formats.g.a listener;

        public a(Context context, String adUnitId) {
        }

        public a a(com.google.android.gms.ads.formats.g.a listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here, so no failure or close is ever reported to this listener.
         */
        public a a(com.google.android.gms.ads.a adListener) {
            return this;
        }

        public a a(com.google.android.gms.ads.formats.b options) {
            return this;
        }

        public b a() {
            return new b(listener);
        }
    }
}
