package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String PREFIX = "top.apps.beautiful.adzan.termerdu.adzanmecca.", EXTRA = PREFIX + "PlaylistManager.extra.";
	private static final String FILE = "Audio190441_playlist.json";
	private final Harness harness = new Harness();

	/** First open expands and saves; a fresh file is shown as saved, a stale one expanded again; refresh spins; stop saves. */
	@Test
	public void screenExpandsLoadsRefreshesAndSaves() throws Exception {
		ActivityController<Audio190441> c = open(Audio190441.class);
		assertEquals("Fajr Dhuhr Asr Maghrib Isha", rows(c.get()));
		assertEquals(PlaylistStatus.SAVED, Audio190441_PlaylistManager.readStatus(c.get()));
		assertTrue(shadowOf(harness.app).getBroadcastIntents().stream()
				.anyMatch(sent -> (PREFIX + "Audio190441.PlaylistManager.broadcast.PLAYLIST_SAVED").equals(sent.getAction())));
		c.stop().destroy();
		harness.run();

		JSONObject saved = json();
		saved.getJSONArray("tracks").getJSONObject(4).put("title", "Night");
		write(saved.toString());
		c = open(Audio190441.class);
		assertEquals("Fajr Dhuhr Asr Maghrib Night", rows(c.get()));
		c.stop().destroy();
		harness.run();

		write(json().put("saved", System.currentTimeMillis() - 90000000L).toString());
		c = open(Audio190441.class);
		assertEquals("Fajr Dhuhr Asr Maghrib Isha", rows(c.get()));
		assertTrue(json().getLong("saved") > System.currentTimeMillis() - 60000);

		final MenuItem refresh = c.get().toolbar.getMenu().findItem(R.id.refresh);
		c.get().onOptionsItemSelected(refresh);
		assertTrue(refresh.getActionView() instanceof ProgressBar);
		harness.run();
		assertNull(refresh.getActionView());

		harness.app.deleteFile(FILE);
		c.stop();
		harness.run();
		assertTrue(harness.app.getFileStreamPath(FILE).exists());
	}

	/** Audio190467 goes through its own manager, file and broadcasts: expanded and saved at first, loaded when fresh. */
	@Test
	public void audio190467UsesItsOwnManager() {
		open(Audio190467.class).stop().destroy();
		harness.run();
		assertTrue(harness.app.getFileStreamPath("Audio190467_playlist.json").exists());
		final Audio190467 screen = open(Audio190467.class).get();
		assertEquals(PlaylistStatus.FRESH, Audio190467_PlaylistManager.getStatus(screen));
		assertEquals("Takbir Iqamah Dua", rows(screen));
	}

	/** EXPAND reads an http playlist; a CANCEL while the server stalls stops the expansion and is reported as cancelled. */
	@Test
	public void managerExpandsOverHttpAndHonoursCancel() throws Exception {
		final CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		final StringBuffer asks = new StringBuffer();
		server.createContext("/", x -> {
			asks.append(x.getRequestURI().getPath()).append(' ');
			if (x.getRequestURI().getPath().equals("/slow.m3u")) {
				asked.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (final InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			final byte[] body = ("#EXTM3U\n#EXTINF:-1,Song\n" + base + "a.mp3\n" + base + "live\n").getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		final String[][] files = {{base + "list.m3u"}};
		final Audio190441_PlaylistManager manager = new Audio190441_PlaylistManager() {
			@Override
			public Resources getResources() {
				final Resources r = super.getResources();
				return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public String[] getStringArray(final int id) {
						final String[] f = files[0].clone();
						if (id == 4) {
							Arrays.fill(f, "playlist");
						}
						return f;
					}
				};
			}
		};
		ServiceController.of(manager, null).create();
		Audio190441_PlaylistManager.setCurrentPlaylist(new Playlist.Builder(harness.app).build());
		final Intent expand = new Intent(PREFIX + "Audio190441.PlaylistManager.action.EXPAND").putExtra(EXTRA + "FILES_RES_ID", 1)
				.putExtra(EXTRA + "TITLES_RES_ID", 2).putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3).putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4);
		manager.onHandleIntent(expand);
		final Playlist expanded = Audio190441_PlaylistManager.getCurrentPlaylist();
		assertEquals(2, expanded.size());
		assertEquals("Song REMOTE", expanded.getItem(0).title + " " + expanded.getItem(0).trackType);
		assertEquals(AudioItem.TrackType.STREAM, expanded.getItem(1).trackType);

		files[0] = new String[] {base + "slow.m3u", base + "list.m3u"};
		final Thread worker = new Thread(() -> manager.onHandleIntent(expand));
		worker.start();
		assertTrue(asked.await(10, TimeUnit.SECONDS));
		manager.onStartCommand(new Intent(PREFIX + "Audio190441.PlaylistManager.action.CANCEL"), 0, 2);
		release.countDown();
		worker.join();
		server.stop(0);
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio190441_PlaylistManager.readStatus(harness.app));
		final List<Intent> sent = shadowOf(harness.app).getBroadcastIntents();
		assertEquals("CANCELLED_EXPANDING", sent.get(sent.size() - 1).getStringExtra(EXTRA + "STATUS"));
		assertTrue(expanded == Audio190441_PlaylistManager.getCurrentPlaylist());
		assertEquals("/list.m3u /slow.m3u ", asks.toString());
	}

	/** The loader keeps every field through save and load; a missing, garbled or tampered file is refused. */
	@Test
	public void loaderRoundTripAndBadFiles() throws Exception {
		final Playlist.PlaylistBuilder b = new Playlist.PlaylistBuilder("id", "T");
		b.description = "d";
		b.author = "a";
		b.artwork = "art";
		b.category = "c";
		b.website = "w";
		final Playlist p = b.addTracks(new String[] {"x.ogg", "http://h/s"}, new String[] {"X", "S"}, new String[] {"dx", "ds"},
				new String[] {"asset", "stream"}).build();
		p.folder = "f";
		p.setCurrentIndex(1);
		new Playlist.PlaylistLoader(p).save(harness.app, FILE);
		Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
		loader.load(harness.app, FILE);
		assertTrue(Math.abs(System.currentTimeMillis() - loader.savedTimeMillis) < 60000);
		final Playlist q = loader.getPlaylist(harness.app);
		assertEquals(Arrays.asList("id", "T", "d", "a", "art", "c", "w", "f", 1, 2),
				Arrays.asList(q.id, q.title, q.description, q.author, q.artwork, q.category, q.website, q.folder, q.getCurrentIndex(), q.size()));
		final AudioItem s = q.getItem(1);
		assertEquals("http://h/s S ds STREAM", s.uri + " " + s.title + " " + s.description + " " + s.trackType);

		for (final String bad : new String[] {"\u0000garbage", json().put("tracks", "none").toString()}) {
			write(bad);
			loader = new Playlist.PlaylistLoader();
			loader.load(harness.app, FILE);
			assertTrue(bad, loader.hasFailed());
			assertNull(loader.getPlaylist(harness.app));
		}
		try {
			loader.load(harness.app, "missing.json");
			throw new AssertionError();
		} catch (final FileNotFoundException expected) {
		}
	}

	private <T extends Activity> ActivityController<T> open(final Class<T> type) {
		harness.service(AudioService.class);
		final ActivityController<T> c = Robolectric.buildActivity(type).setup();
		harness.run();
		return c;
	}

	private static String rows(final Activity screen) {
		final RecyclerView recycler = screen.findViewById(R.id.recycler);
		final StringBuilder s = new StringBuilder();
		for (int i = 0; i < recycler.getChildCount(); i++) {
			s.append(i > 0 ? " " : "").append(((TextView) recycler.getChildAt(i).findViewById(R.id.row_title)).getText());
		}
		return s.toString();
	}

	private JSONObject json() throws Exception {
		return new JSONObject(new String(java.nio.file.Files.readAllBytes(harness.app.getFileStreamPath(FILE).toPath()), "UTF-8"));
	}

	private void write(final String text) throws Exception {
		try (OutputStream out = harness.app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
			out.write(text.getBytes("UTF-8"));
		}
	}
}
