/*
 * Robolectric tests that drive SoundboardService only through the intents that start it. Each
 * intent's action is PREFIX plus "soundboard.action." plus a name, and a track index goes in an
 * extra. After each start, harness.run() is called before the assertions. The assertions then read
 * the service's own fields (state, player, the current title and position) and the text of its
 * notifications. playSecondTrack() must run first, because it gives the service a playlist and
 * starts track 1, which every later step works from.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
	/**
	 * The package name with a trailing dot; action names and the extra's key are both built on it.
	 */
	private static final String PREFIX = "top.apps.beautiful.adzan.termerdu.adzanmecca.";
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own Harness and
	 * service.
	 */
	private final Harness harness = new Harness();
	private final SoundboardService service = harness.service(SoundboardService.class);

	/** Started with its PLAY action the service plays the track; PAUSE pauses, PLAY_IF_PAUSED resumes. */
	@Test
	public void playsPausesAndResumesThroughItsIntents() {
		playSecondTrack();
		assertTrue(service.player.mediaPlayer.isPlaying());
		// Two notifications are checked: the one posted under id 2 adds the state in brackets,
		// while the foreground one carries the bare title.
		assertEquals("Dhuhr (playing)", notificationText());
		assertEquals("Dhuhr", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));

		// An index of -1 is sent with every action that does not pick a track.
		send("PAUSE", -1);
		assertEquals(AudioService.PlaybackState.Paused, service.state);
		send("PLAY_IF_PAUSED", -1);
		assertEquals(AudioService.PlaybackState.Playing, service.state);
		assertTrue(service.player.mediaPlayer.isPlaying());
	}

	/** PLAY again restarts from 0 (a stream can't seek), the guarded actions, SKIP, REWIND, STOP, URL and an unknown action. */
	@Test
	public void eachActionDoesItsOwnWork() {
		playSecondTrack();
		// Moves the main looper's clock on by 5 s, so the playback position should be at least
		// 5000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(service.getPosition() >= 5000);
		send("PLAY", -1);
		// PLAY with no index on the track already playing starts it again from 0.
		assertEquals(0, service.getPosition());
		send("PAUSE_IF_PLAYING", -1);
		assertEquals(AudioService.PlaybackState.Paused, service.state);
		send("PLAY_IF_PAUSED", -1);
		assertEquals(AudioService.PlaybackState.Playing, service.state);

		send("SKIP", -1);
		// SKIP goes from Dhuhr (index 1) to Asr, so Asr is the next title in the playlist; REWIND
		// brings back Dhuhr.
		assertEquals("Asr", service.getCurrentTitle());
		send("REWIND", -1);
		assertEquals("Dhuhr", service.getCurrentTitle());
		// An unknown action leaves playback as it was.
		send("UNKNOWN", -1);
		assertEquals(AudioService.PlaybackState.Playing, service.state);
		send("STOP", -1);
		assertEquals(AudioService.PlaybackState.Stopped, service.state);
		assertNull(service.player);
		// After STOP there is no player, and PLAY_IF_PAUSED does not make a new one.
		send("PLAY_IF_PAUSED", -1);
		assertNull(service.player);

		// The URL action carries the stream's address as the intent's data, and that address
		// becomes the notification title.
		harness.app.startService(new Intent(PREFIX + "soundboard.action.URL", Uri.parse("http://127.0.0.1/live"), harness.app, SoundboardService.class));
		harness.run();
		assertEquals("http://127.0.0.1/live (playing)", notificationText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		send("PLAY", -1);
		// Unlike the bundled track, a stream given PLAY again keeps its position past 5000 ms.
		assertTrue(service.getPosition() >= 5000);
	}

	/**
	 * Loads the bundled playlist from four parallel resource arrays (files, titles, descriptions,
	 * types), hands it to the service and plays index 1.
	 */
	private void playSecondTrack() {
		final Playlist.Builder builder = new Playlist.Builder(harness.app);
		builder.folder = "Audio190441/playlist_664584_492824_190441";
		service.setPlaylist(builder.loadTracks(harness.app, R.array.Audio190441_track_files, R.array.Audio190441_track_titles,
				R.array.Audio190441_track_descriptions, R.array.Audio190441_track_types).build());
		send("PLAY", 1);
		assertEquals(AudioService.PlaybackState.Playing, service.state);
	}

	private String notificationText() {
		return shadowOf(harness.app.getSystemService(NotificationManager.class)).getNotification(2).extras.getString(Notification.EXTRA_TEXT);
	}

	/**
	 * Sends an explicit intent to the service, then calls harness.run() so the assertions after a
	 * send see what it did.
	 */
	private void send(final String action, final int track) {
		harness.app.startService(new Intent(PREFIX + "soundboard.action." + action).setClass(harness.app, SoundboardService.class)
				.putExtra(PREFIX + "extra.TRACK_INDEX", track));
		harness.run();
	}
}
