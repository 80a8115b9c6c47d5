/*
 * Runs one Robolectric scenario for the Audio190467 screen through the shared Harness and the
 * TrackInfoTest helpers. Fake tags are registered before the screen opens. Row titles are then
 * read from the views the RecyclerView has laid out. A tap goes through the queued service starts
 * and the shadow player's prepared callback. Finally the metadata shadow is made to throw so that
 * the toast appears.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio190467: its title and its manager's list, a tap playing through AudioService, and track
 * info from the context menu: the tags, or the toast when they can't be read.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio190467Test {
	@Test
	public void listsPlaysAndShowsTrackInfo() {
		// Every file-descriptor source maps to the one key "asset", so the tags on the next line
		// match any asset track the retriever opens.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Imam");
		final Harness harness = new Harness();
		final AudioService service = harness.service(AudioService.class);
		final Audio190467 screen = TrackInfoTest.open(harness, Audio190467.class);
		final RecyclerView recycler = screen.findViewById(R.id.recycler);
		// Only children that are already laid out are counted. The expected string is built as
		// "Adzan Playlist:" followed by " Takbir", " Iqamah" and " Dua".
		String rows = screen.getTitle() + ":";
		for (int i = 0; i < recycler.getChildCount(); i++) {
			rows += " " + ((TextView) recycler.getChildAt(i).findViewById(R.id.row_title)).getText();
		}
		assertEquals("Adzan Playlist: Takbir Iqamah Dua", rows);

		// Index 1 is Iqamah. The first run delivers the started-service intent, and the shadow
		// player only reports prepared when told to, so a second run is needed before the state
		// reads Playing.
		recycler.getChildAt(1).performClick();
		harness.run();
		shadowOf(service.player.mediaPlayer).invokePreparedListener();
		harness.run();
		assertEquals("Iqamah Playing", service.getCurrentItem().title + " " + service.getState());

		final Dialog dialog = TrackInfoTest.info(harness, screen, 0);
		assertEquals("Takbir Imam", TrackInfoTest.text(dialog, R.id.title_text) + " " + TrackInfoTest.text(dialog, R.id.artist_text));
		// Because of the transform, this exception applies to any asset track, so asking for row
		// 2's info fails and the screen shows the toast.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("asset"), new IllegalArgumentException());
		TrackInfoTest.info(harness, screen, 2);
		assertEquals("Unable to get the track information.", ShadowToast.getTextOfLatestToast());
	}
}
