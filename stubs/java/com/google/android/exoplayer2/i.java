// Stand-in for the player library's ExoPlayer interface (short name i): not the real player.
package com.google.android.exoplayer2;

public interface i extends x {
}
