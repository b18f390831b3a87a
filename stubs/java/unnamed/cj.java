// Hands the short name cj on to the connection-class library's DeviceBandwidthSampler.
package unnamed;

import com.facebook.network.connectionclass.DeviceBandwidthSampler;

public class cj {
    private static final cj instance = new cj();

    public static cj a() {
        return instance;
    }

    public void b() {
        DeviceBandwidthSampler.getInstance().startSampling();
    }

    public void c() {
        DeviceBandwidthSampler.getInstance().stopSampling();
    }
}
