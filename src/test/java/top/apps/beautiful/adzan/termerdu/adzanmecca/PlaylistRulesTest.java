/*
 * Plain JUnit tests, with no Robolectric runner, of Playlist's next and previous under each repeat
 * mode and under shuffle, and of TimeFormatter's output. Each playlist is built with
 * PlaylistBuilder from asset tracks whose names serve as URI, title and description.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The rules that next, previous and the time line rest on.
 */
public class PlaylistRulesTest {
	private static Playlist threeTracks() {
		final String[] names = { "a.ogg", "b.ogg", "c.ogg" };
		return new Playlist.PlaylistBuilder("id", "title").addTracks(names, names, names, new String[] { "asset", "asset", "asset" }).build();
	}

	@Test
	public void nextAndPreviousFollowRepeat() {
		final Playlist playlist = threeTracks();
		// From a freshly built playlist, one manual next lands on index 0.
		playlist.next(Playlist.AdvanceReason.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.previous();
		assertEquals("repeat off stays on the first track", 0, playlist.getCurrentIndex());
		playlist.setCurrentIndex(2);
		// A completed last track with repeat off leaves index -1, meaning no current track.
		playlist.next(Playlist.AdvanceReason.COMPLETED);
		assertEquals("repeat off ends after the last track", -1, playlist.getCurrentIndex());

		playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		playlist.setCurrentIndex(2);
		playlist.next(Playlist.AdvanceReason.COMPLETED);
		assertEquals(0, playlist.getCurrentIndex());
		// Under ALL_TRACKS, previous from index 0 wraps around to the last index, 2.
		playlist.previous();
		assertEquals(2, playlist.getCurrentIndex());

		// ONE_TRACK repeats only when a track has COMPLETED. A MANUAL next still advances, here
		// wrapping from 2 to 0.
		playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
		playlist.next(Playlist.AdvanceReason.COMPLETED);
		assertEquals("a track that ended plays again", 2, playlist.getCurrentIndex());
		playlist.next(Playlist.AdvanceReason.MANUAL);
		assertEquals("next moves on", 0, playlist.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceInItsOwnOrder() {
		final String[] names = new String[12];
		final String[] types = new String[12];
		for (int i = 0; i < names.length; i++) {
			names[i] = i + ".ogg";
			types[i] = "asset";
		}
		final Playlist playlist = new Playlist.PlaylistBuilder("id", "title").addTracks(names, names, names, types).build();
		playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		playlist.shuffle();
		final List<Integer> forward = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			playlist.next(Playlist.AdvanceReason.MANUAL);
			forward.add(playlist.getCurrentIndex());
		}
		assertEquals("each track once", names.length, new HashSet<>(forward).size());
		assertNotEquals("not the sequential order", IntStream.range(0, names.length).boxed().collect(Collectors.toList()), forward);
		final List<Integer> back = new ArrayList<>();
		back.add(playlist.getCurrentIndex());
		// The list starts from the last forward index, and 11 previous steps collect the rest.
		// Reversed, the list must equal the forward order.
		for (int i = 1; i < names.length; i++) {
			playlist.previous();
			back.add(playlist.getCurrentIndex());
		}
		Collections.reverse(back);
		assertEquals("previous walks the same order back", forward, back);
		// Next from the last track of the shuffled order ends at -1, as repeat off does.
		playlist.setCurrentIndex(forward.get(names.length - 1));
		playlist.next(Playlist.AdvanceReason.MANUAL);
		assertEquals(-1, playlist.getCurrentIndex());
	}

	@Test
	public void timesReadAsMinutesAndHours() {
		// Negative times clamp to 0:00. 61999 ms is 61 whole seconds, which gives 1:01 because the
		// rest is dropped. 3723000 ms is 1 h 2 m 3 s.
		assertEquals("0:00", TimeFormatter.format(0));
		assertEquals("0:00", TimeFormatter.format(-1));
		assertEquals("1:01", TimeFormatter.format(61999));
		assertEquals("1:02:03", TimeFormatter.format(3723000));
	}
}
