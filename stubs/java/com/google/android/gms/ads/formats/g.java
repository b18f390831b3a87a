// Stand-in for the ad service's UnifiedNativeAd (short name g): a plain ad with no content.
package com.google.android.gms.ads.formats;

public class g {
    public interface a {
        void a(g ad);
    }
}
