// Stand-in for the player library's Player interface (short name x): not the real player.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.f;

public interface x {

    /** The player's event listener: MainActivity overrides all ten. */
    interface b {
        void a();

        void a(af timeline, Object manifest, int reason);

        void a(h error);

        void a(v parameters);

        void a_(int reason);

        void a(TrackGroupArray groups, f selections);

        void b(boolean shuffle);

        void a(boolean loading);

        void b(int repeatMode);

        void a(boolean playWhenReady, int playbackState);
    }
}
