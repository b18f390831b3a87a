// Stand-in for the ad service's banner view: not the real ad service. A load succeeds on the
// main looper and the banner shows a plain "Ad" placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private a listener;
    private boolean loading;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
    }

    public void setAdListener(a listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds and never calls a(int), where the library can fail a load and throws when
     * the ad size or unit ID is unset.
     */
    public void a(c request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null)
                    listener.b();
            }
        });
    }

    public boolean a() {
        return loading;
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
        listener = null;
    }
}
