// Stand-in for the player library's track selections (short name f): carries nothing here.
package com.google.android.exoplayer2.trackselection;

public class f {
}
