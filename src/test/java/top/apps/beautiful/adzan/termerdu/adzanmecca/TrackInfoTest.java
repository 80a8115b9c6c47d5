/*
 * Gives shared helpers that open a screen with all AsyncTask background work held in the static
 * WORK list. The helpers also long-press a row and pick a context-menu entry by its text, then run
 * the held work when a test chooses, and read dialog fields. The bundled-track test feeds tags
 * through Robolectric's MediaMetadataRetriever shadow. The stream test serves a status page from a
 * local JDK HttpServer, and saves a playlist file that points both screens at it. WORK is static
 * and shared, so open() must be called before pick() or info() for each screen.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Track info from Audio190441's context menu: a bundled track's tags, a stream's status page, an
 * unreadable page, and a cancelled lookup. The helpers serve the other context-menu tests.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	/** The lookups' background work, run when a test says so. */
	static final List<Runnable> WORK = new ArrayList<>();

	/**
	 * Clears WORK and sends every AsyncTask's background work into it, so nothing runs until a
	 * test runs the list. It then sets up the service and builds the screen.
	 */
	static <T extends Activity> T open(final Harness harness, final Class<T> screen) {
		WORK.clear();
		ShadowPausedAsyncTask.overrideExecutor(WORK::add);
		harness.service(AudioService.class);
		final T activity = Robolectric.buildActivity(screen).setup().get();
		harness.run();
		return activity;
	}

	/** Long-presses a row, picks the entry so named from the context menu; gives the entries. */
	static List<String> pick(final Harness harness, final Activity screen, final int row, final String entry) {
		((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(row).performLongClick();
		// The context menu appears as an AlertDialog whose list holds the entries; their text is
		// gathered and returned.
		final ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		final List<String> entries = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			entries.add(list.getItemAtPosition(i).toString());
		}
		// indexOf gives -1 for a name that is not in the menu, so callers must pass an entry's
		// exact text.
		shadowOf(list).performItemClick(entries.indexOf(entry));
		harness.run();
		return entries;
	}

	/**
	 * Picks "Track info" and checks that a ProgressDialog shows while the lookup waits in WORK. It
	 * then runs and clears that work on the test thread and returns the dialog shown last, which
	 * is the info dialog.
	 */
	static Dialog info(final Harness harness, final Activity screen, final int row) {
		pick(harness, screen, row, "Track info");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		WORK.forEach(Runnable::run);
		WORK.clear();
		harness.run();
		return ShadowDialog.getLatestDialog();
	}

	static String text(final Dialog dialog, final int id) {
		final TextView view = dialog.findViewById(id);
		// A view that is not visible gives null, so a hidden field shows up as "null" in the
		// joined strings the tests compare.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** Both screens' saved playlists, fresh, hold one live stream. */
	static void saveStream(final Context context, final String uri) throws Exception {
		// Writes the same file, named after each screen plus "_playlist.json", holding one STREAM
		// track; the saved field gets the current time in milliseconds.
		for (final String name : new String[] { "Audio190441", "Audio190467" }) {
			try (OutputStream out = context.openFileOutput(name + "_playlist.json", Context.MODE_PRIVATE)) {
				out.write(("{saved:" + System.currentTimeMillis() + ",id:s,tracks:[{uri:'" + uri
						+ "',title:Radio,description:Live,type:STREAM}]}").getBytes());
			}
		}
	}

	@Test
	public void bundledTrackShowsItsTagsAndACancelDropsTheLookup() {
		// Maps every file descriptor to the key "asset", so the metadata added under that key is
		// what any bundled track reads.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata("asset", METADATA_KEY_ARTIST, "Imam");
		ShadowMediaMetadataRetriever.addMetadata("asset", METADATA_KEY_ALBUM, "Calls");
		ShadowMediaMetadataRetriever.addMetadata("asset", METADATA_KEY_YEAR, "2020");
		final Harness harness = new Harness();
		final Audio190441 screen = open(harness, Audio190441.class);

		pick(harness, screen, 0, "Track info");
		final Dialog progress = ShadowDialog.getLatestDialog();
		// Cancels the lookup before its work runs. Running the work afterwards must not bring up a
		// new dialog, so the progress dialog stays the latest one.
		progress.cancel();
		harness.run();
		WORK.forEach(Runnable::run);
		harness.run();
		assertSame(progress, ShadowDialog.getLatestDialog());

		final Dialog dialog = info(harness, screen, 0);
		// The title and description come from the bundled resources for track 0, and the artist,
		// album and year come from the metadata added above.
		assertEquals("Fajr Imam Calls 2020 Placeholder tone for the dawn call", text(dialog, R.id.title_text) + " " + text(dialog, R.id.artist_text)
				+ " " + text(dialog, R.id.album_text) + " " + text(dialog, R.id.year_text) + " " + text(dialog, R.id.description_text));
	}

	/** Robolectric prepares a managed dialog only when it makes it, so each lookup gets a new screen. */
	@Test
	public void streamShowsItsServerStatusAndAnUnreadablePageItsOwnText() throws Exception {
		// A SHOUTCAST 7.html-style status line. By the expected text at 285, it holds 5 listeners,
		// 10 peak, 100 max, 4 unique, 128 kbps, then the song title, with &amp; decoded to &.
		final String good = "<html><body>5,1,10,100,4,128,Dua &amp; Takbir</body></html>";
		final String bad = "<html>Not a status page</html>";
		final String[] page = { good };
		// Port 0 lets the system pick a free port, which is read back when the stream's URL is
		// saved.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only /7.html is served, even though the saved track points at /live on the same port.
		// The handler writes whatever page[0] holds at the time of the request.
		server.createContext("/7.html", exchange -> {
			final byte[] body = page[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			final Harness harness = new Harness();
			saveStream(harness.app, "http://127.0.0.1:" + server.getAddress().getPort() + "/live");
			for (final String body : new String[] { good, bad }) {
				page[0] = body;
				for (final Class<? extends Activity> type : Arrays.asList(Audio190441.class, Audio190467.class)) {
					final Activity screen = open(harness, type);
					final Dialog dialog = info(harness, screen, 0);
					// body == good compares references, which works here because body takes the
					// very strings from the array.
					assertEquals(body == good ? "Radio\n\nDua & Takbir|Server is online\nListeners: 5 (unique: 4)\nPeak listeners: 10\n"
							+ "Max listeners: 100\nBitrate: 128 kbps|Live" : "Radio|null|Live", text(dialog, R.id.title_text) + "|"
							+ text(dialog, R.id.shoutcast_text) + "|" + text(dialog, R.id.description_text));
					// Read by reflection: lastBadHtml stays null after the good page and holds the
					// whole unreadable page after the bad one.
					assertEquals(body == good ? null : bad, type.getDeclaredField("lastBadHtml").get(screen));
				}
			}
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
