// Stand-in for the Android support library's AppCompatActivity: only the members this app
// calls, built on the framework's Activity and its own action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(android.support.v7.widget.Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }
}
