// Stand-in for the Android support library's ActionBar: a thin wrapper around the framework's
// ActionBar with only the members this app calls. Only the title setter and a(boolean), which shows
// Up, do any work.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void a() {
    }

    public void b() {
    }

    public void a(boolean value) {
        bar.setDisplayHomeAsUpEnabled(value);
    }

    public void b(boolean value) {
    }

    public void c(boolean value) {
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
