// Stand-in for the player library's timeline (short name af): carries nothing here.
package com.google.android.exoplayer2;

public class af {
}
