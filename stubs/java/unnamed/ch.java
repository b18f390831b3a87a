// Hands the short name ch on to the connection-class library's ConnectionClassManager.
package unnamed;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.HashMap;
import java.util.Map;

public class ch {
    private static final ch instance = new ch();
    private final Map<b, ConnectionClassManager.ConnectionClassStateChangeListener> listeners = new HashMap<>();

    public interface b {
        void a(ci quality);
    }

    public static ch a() {
        return instance;
    }

    public synchronized void a(final b listener) {
        ConnectionClassManager.ConnectionClassStateChangeListener forward =
                new ConnectionClassManager.ConnectionClassStateChangeListener() {
                    @Override
                    public void onBandwidthStateChange(ConnectionQuality quality) {
                        listener.a(ci.of(quality));
                    }
                };
        listeners.put(listener, forward);
        ConnectionClassManager.getInstance().register(forward);
    }

    public synchronized void b(b listener) {
        ConnectionClassManager.ConnectionClassStateChangeListener forward = listeners.remove(listener);
        if (forward != null)
            ConnectionClassManager.getInstance().remove(forward);
    }

    public ci b() {
        return ci.of(ConnectionClassManager.getInstance().getCurrentBandwidthQuality());
    }
}
