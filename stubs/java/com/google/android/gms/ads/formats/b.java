// Stand-in for the ad service's NativeAdOptions (short name b), with its builder.
package com.google.android.gms.ads.formats;

public class b {
    /**
     * All settings are ignored.
     */
    public static class a {
        public a b(boolean returnUrlsForImageAssets) {
            return this;
        }

        public a a(int adChoicesPlacement) {
            return this;
        }

        public b a() {
            return new b();
        }
    }
}
