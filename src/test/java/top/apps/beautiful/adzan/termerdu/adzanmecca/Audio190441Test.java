/*
 * Each test works on a fresh activity set up in openScreen, with an AudioService obtained from
 * Harness; harness.run() is called after each action before anything is asserted. The tests act
 * through rows, buttons, the seek bar listener and menu items, then check both the service's state
 * and what the views show. Two tests destroy the activity and open a new one, so they check what
 * survives that: the scroll position and the shuffle and repeat modes.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * The Audio190441 screen: its list, playback through AudioService, the modes and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio190441Test {
	private Harness harness;
	private AudioService service;
	private ActivityController<Audio190441> controller;
	private Audio190441 screen;

	@Before
	public void openScreen() {
		harness = new Harness();
		service = harness.service(AudioService.class);
		open();
	}

	/**
	 * Builds and sets up a new activity, runs the harness, then keeps the new instance; called
	 * again after a destroy, it yields a separate object.
	 */
	private void open() {
		controller = Robolectric.buildActivity(Audio190441.class).setup();
		harness.run();
		screen = controller.get();
	}

	private RecyclerView recycler() {
		return screen.findViewById(R.id.recycler);
	}

	private String text(final int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Clicking and then running the harness puts the click's effects in place before the caller
	 * asserts.
	 */
	private void click(final int id) {
		screen.findViewById(id).performClick();
		harness.run();
	}

	@Test
	public void listsTheTracksAndKeepsTheScrollPosition() {
		final RecyclerView recycler = recycler();
		final String[] titles = { "Fajr", "Dhuhr", "Asr", "Maghrib", "Isha" };
		assertEquals(titles.length, recycler.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) recycler.getChildAt(i).findViewById(R.id.row_title)).getText());
		}
		// The scroll stops 40 pixels above the third row's top, so that row, index 2, is the first
		// whole one in view.
		recycler.scrollTo(0, recycler.getChildAt(2).getTop() - 40);
		assertEquals(2, screen.layoutManager.findFirstCompletelyVisibleItemPosition());
		controller.pause().stop().destroy();
		harness.run();

		// The new activity must show index 2 again, so the position is kept across destroy and
		// re-creation.
		open();
		assertEquals(2, screen.layoutManager.findFirstCompletelyVisibleItemPosition());
	}

	@Test
	public void playsPausesSeeksSkipsAndStops() {
		recycler().getChildAt(1).performClick();
		harness.run();
		assertEquals(AudioService.PlaybackState.Playing, service.getState());
		assertEquals("Dhuhr", text(R.id.track_title));
		// 180000 ms formats as 3:00, and the seek bar's maximum is that same count of
		// milliseconds.
		assertEquals("3:00", text(R.id.time_total));
		final SeekBar seekBar = screen.findViewById(R.id.seekbar);
		assertEquals(180000, seekBar.getMax());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		final Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Dhuhr", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Playing", ((TextView) recycler().getChildAt(1).findViewById(R.id.row_state)).getText());

		click(R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, service.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		// After 500 ms of main-looper time while paused, the elapsed time is expected to be
		// hidden; playing again shows it.
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
		click(R.id.play);
		assertEquals(AudioService.PlaybackState.Playing, service.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());

		// Calls the listener as if the user dragged to 61000 ms, with fromUser true; the service
		// seeks there, and 61000 ms formats as 1:01.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 61000, true);
		harness.run();
		assertEquals(61000, service.getPosition());
		assertEquals("1:01", text(R.id.time_current));

		click(R.id.next);
		assertEquals("Asr", text(R.id.track_title));
		// From Asr, two steps back reach Fajr, the first track.
		click(R.id.prev);
		click(R.id.prev);
		assertEquals("Fajr", text(R.id.track_title));

		// Stop resets the elapsed time to 0:00 and empties the title.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
		harness.run();
		assertEquals(AudioService.PlaybackState.Stopped, service.getState());
		assertEquals("0:00", text(R.id.time_current));
		assertEquals("", text(R.id.track_title));
	}

	@Test
	public void goesOnWhenATrackEndsAndStopsAfterTheLastOrOnAnError() {
		// Row 3 is Maghrib; its completion moves on to Isha, the last row, and Isha's completion
		// stops playback rather than going on.
		recycler().getChildAt(3).performClick();
		harness.run();
		shadowOf(service.player.mediaPlayer).invokeCompletionListener();
		harness.run();
		assertEquals("Isha", text(R.id.track_title));
		assertEquals(AudioService.PlaybackState.Playing, service.getState());
		shadowOf(service.player.mediaPlayer).invokeCompletionListener();
		harness.run();
		assertEquals(AudioService.PlaybackState.Stopped, service.getState());

		// The error listener is invoked with what=1, extra=0; playback stops and the title line
		// names the failed track.
		click(R.id.play);
		shadowOf(service.player.mediaPlayer).invokeErrorListener(1, 0);
		harness.run();
		assertEquals(AudioService.PlaybackState.Stopped, service.getState());
		assertEquals("Unable to play Fajr", text(R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatAreSetShownAndKept() {
		final ImageButton shuffle = screen.findViewById(R.id.indicator_shuffle);
		// Shuffle on tints its indicator white; off, as checked at the end, tints it grey.
		click(R.id.indicator_shuffle);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN), shuffle.getColorFilter());
		// From off, the first click repeats the current track and the second repeats all tracks.
		click(R.id.indicator_repeat);
		assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat);
		assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
		// The new activity must read both modes back from what the old one stored.
		controller.pause().stop().destroy();

		open();
		final Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
		// The menu's checked items are set in onPrepareOptionsMenu, so it is called on the
		// toolbar's menu before the items are checked.
		screen.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		assertTrue(menu.findItem(R.id.about).isVisible());
		screen.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_off));
		screen.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_off));
		screen.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.repeat_mode_off).isChecked());
		assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
		assertEquals(new PorterDuffColorFilter(0xFF9E9E9E, PorterDuff.Mode.SRC_IN),
				((ImageButton) screen.findViewById(R.id.indicator_shuffle)).getColorFilter());
	}

	@Test
	public void sharesWhatIsPlaying() {
		recycler().getChildAt(0).performClick();
		harness.run();
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		Intent shared = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("Listening to Fajr", shared.getStringExtra(Intent.EXTRA_TEXT));

		// Item id 3 shares row 3, Maghrib, not the Fajr that is playing.
		final RoboMenuItem shareRow = new RoboMenuItem(3);
		shareRow.setGroupId(4);
		screen.onContextItemSelected(shareRow);
		shared = shadowOf(screen).getNextStartedActivity();
		assertEquals("Listening to Maghrib", shared.getStringExtra(Intent.EXTRA_TEXT));

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.goto_current_track));
		assertEquals("There is no current track.", ShadowToast.getTextOfLatestToast());
	}
}
