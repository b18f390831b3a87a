// Stand-in for the player library's player factory (short name j).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class j {
    /**
     * Ignores both arguments.
     */
    public static ae a(Context context, DefaultTrackSelector trackSelector) {
        return new ae();
    }
}
