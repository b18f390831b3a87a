// Stand-in for the billing library's BillingProcessor (short name c): not a billing service.
// It answers unpaid; only a test's own call to owned.add marks a product owned.
package com.anjlab.android.iab.v3;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class c {
    public static final Set<String> owned = new CopyOnWriteArraySet<>();
    private final b handler;

    public interface b {
        void a(String productId, TransactionDetails details);

        void l();

        void a(int errorCode, Throwable error);

        void k();
    }

    public c(Context context, String licenseKey, b handler) {
        this.handler = handler;
    }

    public void c() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.k();
            }
        });
    }

    public boolean a(String productId) {
        return owned.contains(productId);
    }

    public boolean c(String productId) {
        return owned.remove(productId);
    }

    public void d() {
    }

    /**
     * Never handles a result, so no purchase ever completes; the library's handler takes the
     * results of its own purchase flow.
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
