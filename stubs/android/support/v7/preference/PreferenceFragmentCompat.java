// Stand-in for the Android support library's PreferenceFragmentCompat: only the members this app
// calls, built on the framework's Fragment. a() is the subclass hook run from onCreate.
package android.support.v7.preference;

import android.os.Bundle;

@SuppressWarnings("deprecation")
public abstract class PreferenceFragmentCompat extends android.app.Fragment {

    public abstract void a();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a();
    }
}
