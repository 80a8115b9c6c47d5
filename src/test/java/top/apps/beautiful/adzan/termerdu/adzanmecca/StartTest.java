/*
 * Finds the launcher activity from the manifest's launch intent rather than naming a class, and
 * builds it with Robolectric. It then reads the list on the main menu and taps its first entry.
 * The test builds the screen that tap asked for from the recorded intent, and checks its title and
 * its Up button.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The start: the manifest's launcher opens on the main menu, which lists both audio screens and
 * opens one on a tap; Up goes back to it. It prints what the main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Harness harness = new Harness();

	@Test
	public void launcherShowsMainMenuAndOpensAScreen() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// The package manager gives the activity that the manifest declares as launcher, and
		// reflection turns its class name into a class.
		final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		final Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the list is filled
		// before it is read.
		final Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();

		final ListView list = menu.findViewById(R.id.list);
		// Prints the title and each entry to standard output, so the menu's contents show in the
		// test log.
		System.out.println("Main menu: " + menu.getTitle());
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("  " + list.getItemAtPosition(i));
		}
		assertEquals(2, list.getCount());
		assertEquals("Adzan", list.getItemAtPosition(0));
		assertEquals("Adzan Playlist", list.getItemAtPosition(1));

		harness.service(AudioService.class);
		// Clicks position 0 with a null view and id 0. Robolectric records the started activity
		// instead of launching it, so the next line reads the intent.
		list.performItemClick(null, 0, 0);
		final Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(Audio190441.class.getName(), opened.getComponent().getClassName());

		final Activity screen = Robolectric.buildActivity(Audio190441.class, opened).setup().get();
		assertEquals("Adzan", screen.getTitle());
		// Checks the DISPLAY_HOME_AS_UP bit of the action bar's display options, which is what
		// shows the Up arrow.
		assertTrue((screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Up, sent as a menu item with android.R.id.home, must start MainMenuActivity and finish
		// this screen.
		screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(MainMenuActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
