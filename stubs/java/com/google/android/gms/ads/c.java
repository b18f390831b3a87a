// Stand-in for the ad service's AdRequest (short name c), with its builder.
package com.google.android.gms.ads;

public class c {
    public static class a {
        public c a() {
            return new c();
        }
    }
}
