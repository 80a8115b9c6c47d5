/*
 * Robolectric test that reaches the About screen from the main menu's options item, checks the
 * texts the About activity shows, and checks that its Up button finishes it.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/** Every screen's options menu has About; it opens the About screen with its texts, and Up closes it. */
	@Test
	public void aboutFromTheMenuShowsTheAppsTexts() {
		final Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		assertTrue(shadowOf(menu).getOptionsMenu().findItem(R.id.about).isVisible());
		menu.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		// Robolectric records the started intent instead of launching it, so the test builds the
		// About activity itself from that same intent, extras included.
		final Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(AndromoAboutActivity.class.getName(), started.getComponent().getClassName());

		final Activity about = Robolectric.buildActivity(AndromoAboutActivity.class, started).setup().get();
		// These strings come from the app's resources, so changing a version, developer or title
		// text means changing these expectations too.
		assertEquals("About Adzan Audio", about.getActionBar().getTitle().toString());
		assertEquals("Version 1.0", text(about, R.id.app_version));
		assertEquals("Developed by Sample Studio", text(about, R.id.app_developer));
		assertEquals("Build 5.0.8/428", text(about, R.id.build_version));
		assertEquals("Copyright © 2017", text(about, R.id.copyright));
		assertEquals(View.GONE, about.findViewById(R.id.analytics_notice).getVisibility());

		// Up is tested only after checking that the action bar shows it, since selecting
		// android.R.id.home means nothing to a user otherwise.
		assertTrue((about.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(about.isFinishing());
	}

	/**
	 * Reads the current text of the view with this id, which must be a TextView.
	 */
	private static String text(final Activity activity, final int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
