// Stand-in for the player library's track groups: carries nothing here.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
