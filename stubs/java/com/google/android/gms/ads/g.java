// Stand-in for the ad service's MobileAds (short name g): not the real ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    /**
     * Does nothing.
     */
    public static void a(Context context, String applicationId) {
    }
}
