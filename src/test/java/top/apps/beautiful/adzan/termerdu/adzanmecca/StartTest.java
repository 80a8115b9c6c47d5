package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the manifest's launcher opens on the main menu, which lists both audio screens and
 * opens one on a tap. It prints what the main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsMainMenuAndOpensAScreen() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		final Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		final Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();

		final ListView list = menu.findViewById(R.id.list);
		System.out.println("Main menu: " + menu.getTitle());
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("  " + list.getItemAtPosition(i));
		}
		assertEquals(2, list.getCount());
		assertEquals("Adzan", list.getItemAtPosition(0));
		assertEquals("Adzan Playlist", list.getItemAtPosition(1));

		list.performItemClick(null, 1, 1);
		assertEquals(Audio190467.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
