// Stand-in for the Android support library's ContextCompat: only the permission check this app
// calls, done through the framework's Context.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
