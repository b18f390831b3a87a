// Stand-in for the player library's playback parameters (short name v): carries nothing here.
package com.google.android.exoplayer2;

public class v {
}
