/*
 * Tests the audio cache service against a local HttpServer on a free port, which answers by path
 * prefix with audio, an HTML page, a 404, or a slow body that never completes. A receiver on the
 * app collects every AudioCache broadcast, and last() returns the newest one of a kind. Most tests
 * start commands with cmd() and drain them with Harness.run, which runs IntentService work on the
 * test thread. The cancel test runs the downloader on its own thread instead, so that a CANCEL can
 * reach it mid-transfer.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import top.apps.beautiful.adzan.termerdu.adzanmecca.CacheItem.CacheState;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	private static final String PREFIX = "top.apps.beautiful.adzan.termerdu.adzanmecca.";
	/**
	 * This body is served for plain paths, and the cached file is compared against it byte for
	 * byte.
	 */
	private static final byte[] TRACK = "ID3 not really a track".getBytes();
	private final Harness harness = new Harness();
	private final List<Intent> broadcasts = new ArrayList<>();
	/**
	 * The server's handler thread appends to this list while the test thread reads it, so it needs
	 * a thread-safe list.
	 */
	private final List<String> accepts = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String base;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			final String path = exchange.getRequestURI().getPath();
			accepts.add(exchange.getRequestHeaders().getFirst("Accept"));
			// Paths starting with /page are labelled HTML, which is what the refusal test relies
			// on.
			exchange.getResponseHeaders().set("Content-Type", path.startsWith("/page") ? "text/html; charset=utf-8" : "audio/mpeg");
			if (path.startsWith("/missing")) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else if (path.startsWith("/slow")) {
				// The server declares 4,000,000 bytes but writes at most 500 × 1024 = 512,000, so
				// the download can never finish by itself.
				exchange.sendResponseHeaders(200, 4_000_000);
				try (OutputStream out = exchange.getResponseBody()) {
					for (int i = 0; i < 500; i++) { // until the client goes, 5 s at most
						out.write(new byte[1024]);
						out.flush();
						Thread.sleep(10);
					}
				} catch (final Exception gone) {
				}
			} else {
				exchange.sendResponseHeaders(200, TRACK.length);
				exchange.getResponseBody().write(TRACK);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		final IntentFilter filter = new IntentFilter();
		for (final String name : new String[] { "LOADED", "SAVED", "ERROR", "STATUS_CHANGE", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED" }) {
			filter.addAction(PREFIX + "AudioCache.broadcast." + name);
		}
		// Broadcasts that carry the default category still match this filter.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		harness.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		// The service is created after the receiver is registered, and Harness caches it, so later
		// startService intents reach this same instance.
		cache = harness.service(AudioCacheService.class);
	}

	@After
	public void tearDown() {
		// A delay of 0 frees the port at once.
		server.stop(0);
	}

	/** DOWNLOAD fetches the track into the cache, a second DOWNLOAD reuses it, DELETE removes it. */
	@Test
	public void downloadsKeepsAndDeletes() throws Exception {
		final String uri = base + "/track.mp3";
		// AUTOPLAY is set here only to check that the DOWNLOADED broadcast carries it through.
		harness.app.startService(cmd("DOWNLOAD", "FROM_URI", uri).putExtra(PREFIX + "extra.AUTOPLAY", true));
		harness.run();
		final File file = new File(cache.getFilePath(uri));
		assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
		assertEquals(CacheState.DOWNLOADED, cache.getState(uri));
		assertTrue(cache.isCached(uri));
		assertEquals("[audio/*]", accepts.toString());
		final Intent downloaded = last("DOWNLOADED");
		assertEquals(uri, downloaded.getStringExtra(PREFIX + "extra.FROM_URI"));
		assertEquals(file.getPath(), downloaded.getStringExtra(PREFIX + "extra.TO_PATH"));
		assertTrue(downloaded.getBooleanExtra(PREFIX + "extra.AUTOPLAY", false));

		harness.app.startService(cmd("DOWNLOAD", "FROM_URI", uri));
		harness.run();
		// The count is still 1, so the second DOWNLOAD was answered from the cache without a
		// request.
		assertEquals(1, accepts.size());
		// With a default of true, this reads false only if the broadcast explicitly carries
		// AUTOPLAY=false.
		assertFalse(last("ALREADY_IN_CACHE").getBooleanExtra(PREFIX + "extra.AUTOPLAY", true));

		harness.app.startService(cmd("DELETE", "FROM_URI", uri));
		harness.run();
		// The loop polls for up to 500 × 10 ms = 5 s, idling the main looper each time so that the
		// posted DELETED broadcast is delivered.
		for (int i = 0; i < 500 && last("DELETED") == null; i++) {
			Thread.sleep(10); // the AsyncTask's background part
			harness.idle();
		}
		assertFalse(file.exists());
		assertEquals(CacheState.READY, cache.getState(uri));
		assertFalse(cache.isCached(uri));
	}

	/** An HTML answer and a 404 end in ERROR with nothing cached. */
	@Test
	public void refusesPagesAndMissingFiles() {
		for (final String uri : new String[] { base + "/page.mp3", base + "/missing.mp3" }) {
			// The list is cleared so that last("ERROR") can't return the previous URI's error.
			broadcasts.clear();
			harness.app.startService(cmd("DOWNLOAD", "FROM_URI", uri));
			harness.run();
			assertEquals(CacheState.ERROR, cache.getState(uri));
			assertFalse(cache.isCached(uri));
			assertFalse(new File(cache.getFilePath(uri)).exists());
			assertTrue(last("ERROR").getStringExtra(PREFIX + "extra.FILE").contains(uri));
		}
	}

	/** A CANCEL reaching the downloader while it runs stops it and drops the partial file. */
	@Test
	public void cancelsARunningDownload() throws Exception {
		final String uri = base + "/slow.mp3";
		// Calling onStartCommand directly, rather than through Harness.run, leaves the
		// FileDownloader intent queued, so the test can take it and run it on its own thread.
		cache.onStartCommand(cmd("DOWNLOAD", "FROM_URI", uri), 0, 1);
		final Intent download = shadowOf(harness.app).getNextStartedService();
		final FileDownloader downloader = harness.service(FileDownloader.class);
		// The downloader blocks while reading the slow body, so it has to run off the test thread.
		final Thread worker = new Thread(() -> downloader.onHandleIntent(download));
		worker.start();
		for (int i = 0; i < 500 && cache.getState(uri) != CacheState.DOWNLOADING; i++) {
			Thread.sleep(10);
			harness.idle();
		}
		// cancelDownload queues an intent for the downloader, which the next line takes and
		// delivers with startId 2, while onHandleIntent is still busy.
		cache.cancelDownload(uri);
		downloader.onStartCommand(shadowOf(harness.app).getNextStartedService(), 0, 2);
		// The join waits up to 5 s, which matches the server's longest write loop.
		worker.join(5000);
		assertFalse(worker.isAlive());
		harness.idle();
		assertEquals(CacheState.CANCELLED, cache.getState(uri));
		assertFalse(new File(cache.getFilePath(uri)).exists());
		// Neither the final file nor the ".part" file may remain.
		assertFalse(new File(cache.getFilePath(uri) + ".part").exists());
	}

	/** SAVE_CACHE then LOAD_CACHE in a new service brings entries back; switchCache saves first. */
	@Test
	public void savesLoadsAndSwitches() {
		cache.setPath("a", "/x/a.mp3");
		cache.setDownloaded("a", true);
		cache.setState("a", CacheState.DOWNLOADED);
		harness.app.startService(cmd("SAVE_CACHE", "FILENAME", "one.dat"));
		harness.run();
		assertEquals("one.dat", last("SAVED").getStringExtra(PREFIX + "extra.FILENAME"));

		// This instance is built outside Harness, so it starts with an empty store.
		final AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
		next.onStartCommand(cmd("LOAD_CACHE", "FILENAME", "one.dat"), 0, 1);
		harness.run();
		assertEquals("one.dat", last("LOADED").getStringExtra(PREFIX + "extra.FILENAME"));
		assertEquals("/x/a.mp3", next.getFilePath("a"));
		assertTrue(next.isCached("a"));
		assertEquals(CacheState.DOWNLOADED, next.getState("a"));

		next.setState("b", CacheState.PAUSED);
		next.switchCache("two.dat"); // never saved: loads empty
		harness.run();
		assertEquals("two.dat", last("LOADED").getStringExtra(PREFIX + "extra.FILENAME"));
		assertFalse(next.contains("a"));
		next.setState("c", CacheState.PLAYING); // the loaded store still reports
		harness.idle();
		assertEquals("PLAYING", last("STATUS_CHANGE").getStringExtra(PREFIX + "extra.STATUS"));
		// Leaving two.dat saves c into two.dat, so one.dat reloads without c.
		next.switchCache("one.dat");
		harness.run();
		assertEquals(CacheState.PAUSED, next.getState("b"));
		assertFalse(next.contains("c"));
	}

	/** setState and setPath make missing entries, paths are never null, the listener hears changes, and a Parcel keeps it all. */
	@Test
	public void mapRules() {
		final AudioCacheMap map = new AudioCacheMap();
		final List<String> heard = new ArrayList<>();
		map.setListener((uri, state) -> heard.add(uri + " " + state));
		map.setState("s", CacheState.QUEUED);
		// Setting the same state again is not heard, so the listener records one change.
		map.setState("s", CacheState.QUEUED);
		map.setPath("p", null);
		map.update("p", 42);
		map.setDownloaded("p", true);
		assertEquals("[s QUEUED]", heard.toString());
		assertTrue(map.contains("s") && map.contains("p"));
		assertEquals("", map.getFilePath("p"));
		assertEquals("", map.getFilePath("none"));
		// An unknown URI returns the shared empty item and adds no entry.
		assertSame(CacheItem.empty(), map.getItem("none"));

		final Parcel parcel = Parcel.obtain();
		map.writeToParcel(parcel, 0);
		// The parcel must be rewound before CREATOR reads it.
		parcel.setDataPosition(0);
		final AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
		assertEquals(CacheState.QUEUED, copy.getState("s"));
		final CacheItem p = copy.getItem("p");
		assertEquals(42, p.position);
		assertTrue(p.cached);
		assertEquals("", p.path);
	}

	/**
	 * The intent is explicit, so startService goes to AudioCacheService. For example,
	 * cmd("DOWNLOAD", "FROM_URI", u) gives action PREFIX+"AudioCache.action.DOWNLOAD" with extra
	 * PREFIX+"extra.FROM_URI"=u.
	 */
	private Intent cmd(final String action, final String extra, final String value) {
		return new Intent(PREFIX + "AudioCache.action." + action, null, harness.app, AudioCacheService.class).putExtra(PREFIX + "extra." + extra, value);
	}

	/**
	 * Returns the latest matching broadcast, or null if none has come yet, which the polling loops
	 * rely on.
	 */
	private Intent last(final String name) {
		Intent found = null;
		for (final Intent intent : broadcasts) {
			if (intent.getAction().equals(PREFIX + "AudioCache.broadcast." + name)) {
				found = intent;
			}
		}
		return found;
	}
}
