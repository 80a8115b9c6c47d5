// Stand-in for the push-message client's Application base class: a plain Application with no
// push messaging.
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.Application;

public class AirBopApplication extends Application {
}
