// Stand-in for the player library's track selector: chooses nothing here.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(a.a_2 factory) {
    }
}
