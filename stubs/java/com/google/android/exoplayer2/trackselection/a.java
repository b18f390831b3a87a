// Stand-in for the player library's adaptive track selection (short name a), with its factory.
package com.google.android.exoplayer2.trackselection;

import unnamed.kb;

public class a {
    public static class a_2 {
        /**
         * The meter is ignored.
         */
        public a_2(kb bandwidthMeter) {
        }
    }
}
