// Names the connection-class library's ConnectionQuality under its short name ci.
package unnamed;

import com.facebook.network.connectionclass.ConnectionQuality;

public enum ci {
    POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN;

    static ci of(ConnectionQuality quality) {
        return valueOf(quality.name());
    }
}
