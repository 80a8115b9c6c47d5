// Stand-in for the Android support library's MultiDex. This build of the app is a single dex
// file, so there are no secondary dex files to install and install() does nothing.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
