// Stand-in for the ad service's AdListener (short name a): a() closed, a(int) failed, b() loaded.
package com.google.android.gms.ads;

public abstract class a {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }
}
