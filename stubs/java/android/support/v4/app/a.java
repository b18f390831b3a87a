// Small replacement for the support library's ActivityCompat (short name a): whether to show a
// permission's rationale.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class a {
    public static boolean a(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.shouldShowRequestPermissionRationale(permission);
    }
}
