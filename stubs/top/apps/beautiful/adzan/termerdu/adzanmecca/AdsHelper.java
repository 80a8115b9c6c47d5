// Stand-in for the ad service helper: this build shows no ads, so every call does nothing except
// hiding the ad container.
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdsHelper {
    private AdsHelper() {
    }

    public static void onInterstitialDone() {
    }

    public static void onRestart() {
    }

    // Leaves the container empty and hides it.
    static void loadContentAd(Activity activity, LinearLayout container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
