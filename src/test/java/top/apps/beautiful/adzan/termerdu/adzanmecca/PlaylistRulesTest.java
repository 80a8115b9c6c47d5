package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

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
		playlist.next(Playlist.AdvanceReason.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.previous();
		assertEquals("repeat off stays on the first track", 0, playlist.getCurrentIndex());
		playlist.setCurrentIndex(2);
		playlist.next(Playlist.AdvanceReason.COMPLETED);
		assertEquals("repeat off ends after the last track", -1, playlist.getCurrentIndex());

		playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		playlist.setCurrentIndex(2);
		playlist.next(Playlist.AdvanceReason.COMPLETED);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.previous();
		assertEquals(2, playlist.getCurrentIndex());

		playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
		playlist.next(Playlist.AdvanceReason.COMPLETED);
		assertEquals("a track that ended plays again", 2, playlist.getCurrentIndex());
		playlist.next(Playlist.AdvanceReason.MANUAL);
		assertEquals("next moves on", 0, playlist.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceInItsOwnOrder() {
		final Playlist playlist = threeTracks();
		final Playlist other = threeTracks();
		assertTrue(playlist.hasSameOrder(other));
		playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		playlist.shuffle();
		assertFalse(playlist.hasSameOrder(other));
		final Set<Integer> played = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			playlist.next(Playlist.AdvanceReason.MANUAL);
			played.add(playlist.getCurrentIndex());
		}
		assertEquals(Set.of(0, 1, 2), played);
		playlist.next(Playlist.AdvanceReason.MANUAL);
		assertEquals(-1, playlist.getCurrentIndex());
	}

	@Test
	public void timesReadAsMinutesAndHours() {
		assertEquals("0:00", TimeFormatter.format(0));
		assertEquals("0:00", TimeFormatter.format(-1));
		assertEquals("1:01", TimeFormatter.format(61999));
		assertEquals("1:02:03", TimeFormatter.format(3723000));
	}
}
