// Stand-in for the player library's playback error (short name h).
package com.google.android.exoplayer2;

public class h extends Exception {
    public h(Throwable cause) {
        super(cause);
    }
}
