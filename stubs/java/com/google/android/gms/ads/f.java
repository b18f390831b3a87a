// Stand-in for the ad service's InterstitialAd (short name f): not the real ad service. A load
// succeeds on the main looper; shown, it is a plain dialog with the word "Ad".
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f {
    private final Context context;
    private a listener;

    public f(Context context) {
        this.context = context;
    }

    public void a(String adUnitId) {
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(c request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.b();
            }
        });
    }

    /**
     * Shows even before a load and never calls the listener's a() on close, unlike the library,
     * which shows only a loaded ad and reports its closing.
     */
    public void a() {
        new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton("Close", null).show();
    }
}
