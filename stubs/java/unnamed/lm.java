// Stand-in for the player library's user agent helper (short name lm).
package unnamed;

import android.content.Context;
import android.os.Build;

public class lm {
    public static String a(Context context, String applicationName) {
        // Lacks the app version and the library suffix that the real helper adds.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
