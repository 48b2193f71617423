/*
 * Replays what the podcast pages do against a local HTTP server. The server serves /ep.mp3 (40000
 * bytes) and a 404 at /missing.mp3. Every broadcast the services send is collected into one
 * ordered list. Each case calls AudioCacheService directly, then await() repeatedly runs the
 * services the app started and idles the main looper until the expected broadcasts have arrived.
 * Assertions then check the broadcast extras, the cache's per-URL state and the files on disk.
 */
package net.mivorio.dev9576.app166775;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * AudioCacheService and SetRingtoneService as the podcast pages drive them: the services started
 * (FileDownloader, AudioCacheLoader, AudioCacheSaver) are run from their intents, audio is served from
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Prefix shared by every action and extra name that the services use.
	 */
	private static final String P = "net.mivorio.dev9576.app166775.";
	private static final byte[] AUDIO = new byte[40000];

	private final Application app = RuntimeEnvironment.getApplication();
	private final PodcastHarness harness = new PodcastHarness();
	private final List<Intent> broadcasts = new ArrayList<>();
	/**
	 * Holds a slow /ep.mp3 request after its first 10000 bytes until counted down.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		// The cast wraps, so index 300 stores 44. The repeating pattern makes a missing or
		// reordered chunk fail assertArrayEquals.
		for (int i = 0; i < AUDIO.length; i++)
			AUDIO[i] = (byte) i;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port; base is built from the real port once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ep.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// The full 40000-byte length is declared before any data is sent, so the client knows
			// TOTAL_BYTES even while the transfer is held.
			exchange.sendResponseHeaders(200, AUDIO.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(AUDIO, 0, 10000);
				out.flush();
				// Any query string, such as "?slow", blocks here until release is counted down or
				// 10 s pass, keeping the download in DOWNLOADING.
				if (exchange.getRequestURI().getQuery() != null)
					release.await(10, TimeUnit.SECONDS);
				out.write(AUDIO, 10000, AUDIO.length - 10000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		server.createContext("/missing.mp3", exchange -> {
			// A length of -1 sends no body; the ERROR message is expected to contain "404".
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		// A thread per request, so a held slow download does not stall other requests.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "AudioCache.broadcast.DOWNLOADING", "AudioCache.broadcast.DOWNLOADED",
				"AudioCache.broadcast.ALREADY_IN_CACHE", "AudioCache.broadcast.ERROR", "AudioCache.broadcast.DELETED",
				"AudioCache.broadcast.LOADED", "AudioCache.broadcast.STATUS_CHANGE", "FileDownloader.broadcast.PROGRESS",
				"FileDownloader.broadcast.CANCELLED", "AudioCacheSaver.broadcast.SAVED",
				"SetRingtoneService.RINGTONE_SET", "SetRingtoneService.ERROR" })
			filter.addAction(P + action);
		// An intent only matches a filter that lists all of its categories, so broadcasts sent
		// with CATEGORY_DEFAULT need it here.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Arrival order is kept; the get(0) and get(1) lookups below rely on it.
				broadcasts.add(intent);
			}
		}, filter);
		controller = startCache("Podcast3583_cache.dat");
		cache = controller.get();
	}

	@After
	public void tearDown() {
		// Frees any server thread still waiting on a slow request before the server stops.
		release.countDown();
		harness.close();
		server.stop(0);
	}

	/** Binds a new AudioCacheService as a page does and switches it to file, waiting for LOADED. */
	private ServiceController<AudioCacheService> startCache(String file) {
		// LOADED counts are cumulative, so the wait is for one more than before. A second load in
		// the same case needs two in all.
		int loaded = received("AudioCache.broadcast.LOADED").size();
		ServiceController<AudioCacheService> service = Robolectric.buildService(AudioCacheService.class,
				new Intent(P + "AudioCache.action.START")).create();
		((AudioCacheService) ((ServiceBinder) service.get().onBind(new Intent())).getService()).switchCache(file);
		awaitBroadcast("AudioCache.broadcast.LOADED", loaded + 1);
		return service;
	}

	/** Runs the services the app started, then the main looper, until done holds. */
	private void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Started services such as FileDownloader run only when the harness runs them, and
			// their broadcasts are delivered only when the main looper idles. The 5 ms sleep gives
			// worker threads time between rounds.
			harness.runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private void awaitBroadcast(String action, int count) {
		// count is compared with every matching broadcast received so far, not just new ones.
		await(() -> received(action).size() >= count);
	}

	private List<Intent> received(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : broadcasts)
			if (intent.getAction().equals(P + action))
				found.add(intent);
		return found;
	}

	private List<String> statusChanges(String url) {
		List<String> states = new ArrayList<>();
		// Only status changes whose FILE extra equals url are kept, so other downloads do not mix
		// in.
		for (Intent intent : received("AudioCache.broadcast.STATUS_CHANGE"))
			if (url.equals(intent.getStringExtra(P + "extra.FILE")))
				states.add(intent.getStringExtra(P + "extra.STATUS"));
		return states;
	}

	private String download(String url) {
		// The third argument true comes back as AUTOPLAY true on DOWNLOADED. Because this waits
		// for the first DOWNLOADED, it only works once per case.
		assertTrue(cache.download(url, false, true));
		awaitBroadcast("AudioCache.broadcast.DOWNLOADED", 1);
		return cache.getPath(url);
	}

	@Test
	public void downloadReportsProgressAndCachesTheFile() throws Exception {
		String url = base + "/ep.mp3";
		String path = download(url);

		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statusChanges(url));
		assertEquals(url, received("AudioCache.broadcast.DOWNLOADING").get(0).getStringExtra(P + "extra.FROM_URI"));
		List<Intent> progress = received("FileDownloader.broadcast.PROGRESS");
		Intent last = progress.get(progress.size() - 1);
		// The last progress report covers all 40000 bytes, both as progress and as total.
		assertEquals(AUDIO.length, last.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
		assertEquals(AUDIO.length, last.getLongExtra(P + "extra.TOTAL_BYTES", 0));
		Intent done = received("AudioCache.broadcast.DOWNLOADED").get(0);
		assertEquals(path, done.getStringExtra(P + "extra.TO_PATH"));
		assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
		assertTrue(path.startsWith(cache.cacheDirectory()));
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
		assertTrue(cache.isCached(url));
		assertEquals(CacheState.DOWNLOADED, cache.getState(url));

		// Asked again, the cached file is reported without a new download.
		assertTrue(cache.download(url, false, false));
		awaitBroadcast("AudioCache.broadcast.ALREADY_IN_CACHE", 1);
		assertEquals(CacheState.READY, cache.getState(url));
		// No started service shows that no downloader was launched for a file already in the
		// cache.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		// The query makes the server hold the transfer after 10000 bytes.
		String url = base + "/ep.mp3?slow";
		assertTrue(cache.download(url, false, false));
		// Waiting for a progress report as well ensures the cancel lands in the middle of the
		// transfer.
		await(() -> cache.getState(url) == CacheState.DOWNLOADING && !received("FileDownloader.broadcast.PROGRESS").isEmpty());

		cache.cancelDownload(url);
		awaitBroadcast("FileDownloader.broadcast.CANCELLED", 1);
		// Releasing the server lets the blocked transfer resume so the worker can stop it.
		release.countDown();
		// The worker reports CANCELLED again once the transfer has stopped.
		awaitBroadcast("FileDownloader.broadcast.CANCELLED", 2);
		// ... and then handles the queued CANCEL intent, which must not turn into an ERROR.
		int last = harness.startId;
		Service downloader = harness.started.get(FileDownloader.class.getName()).get();
		await(() -> shadowOf(downloader).getStopSelfId() == last);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(CacheState.CANCELLED, cache.getState(url));
		assertFalse(cache.isCached(url));
		assertFalse(new File(cache.getPath(url)).exists());
		// Neither the finished file nor its .part file may remain after a cancel.
		assertFalse(new File(cache.getPath(url) + ".part").exists());
		assertTrue(received("AudioCache.broadcast.DOWNLOADED").isEmpty());
	}

	@Test
	public void missingFileOrUnreachableHostGivesError() throws Exception {
		String missing = base + "/missing.mp3";
		int closedPort;
		// Binding to port 0 and closing the socket leaves a port that nothing listens on, so
		// connecting to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String unreachable = "http://127.0.0.1:" + closedPort + "/ep.mp3";
		assertTrue(cache.download(missing, false, false));
		assertTrue(cache.download(unreachable, false, false));
		// Both requests go through the same downloader; the errors are read in arrival order,
		// missing first.
		awaitBroadcast("AudioCache.broadcast.ERROR", 2);

		Intent notFound = received("AudioCache.broadcast.ERROR").get(0);
		assertEquals(missing, notFound.getStringExtra(P + "extra.FILE"));
		assertTrue(notFound.getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
		assertEquals(unreachable, received("AudioCache.broadcast.ERROR").get(1).getStringExtra(P + "extra.FILE"));
		for (String url : new String[] { missing, unreachable }) {
			assertEquals(CacheState.ERROR, cache.getState(url));
			assertFalse(cache.isCached(url));
			assertFalse(new File(cache.getPath(url)).exists());
		}
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception {
		String url = base + "/ep.mp3";
		String path = download(url);

		assertTrue(cache.deleteItem(url));
		awaitBroadcast("AudioCache.broadcast.DELETED", 1);

		Intent deleted = received("AudioCache.broadcast.DELETED").get(0);
		assertEquals(url, deleted.getStringExtra(P + "extra.FROM_URI"));
		assertEquals(path, deleted.getStringExtra(P + "extra.TO_PATH"));
		assertFalse(new File(path).exists());
		assertFalse(cache.isCached(url));
		// Deleting puts the URL back to READY and leaves no cached file behind.
		assertEquals(CacheState.READY, cache.getState(url));
	}

	@Test
	public void positionsAndStatesSurviveSaveAndReload() {
		String paused = base + "/paused.mp3";
		String queued = base + "/queued.mp3";
		// Stores position 42000 and state PAUSED for a URL that is never downloaded over HTTP; the
		// path and downloaded flag are set by hand.
		cache.updateItem(paused, 42000, CacheState.PAUSED);
		cache.setDownloaded(paused, true);
		cache.setPath(paused, "/cache/paused.mp3");
		cache.setState(queued, CacheState.QUEUED);

		// The service saves its file when it is destroyed.
		controller.destroy();
		awaitBroadcast("AudioCacheSaver.broadcast.SAVED", 1);

		// A new service told to save before it has loaded must not write its empty map over the file.
		AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
		fresh.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.FILENAME", "Podcast3583_cache.dat"), 0, 1);
		// No started service means SAVE_CACHE launched no saver for a map that was never loaded.
		assertNull(shadowOf(app).peekNextStartedService());

		AudioCacheService reloaded = startCache("Podcast3583_cache.dat").get();
		assertEquals(42000, reloaded.getProgress(paused));
		assertEquals(CacheState.PAUSED, reloaded.getState(paused));
		assertTrue(reloaded.isCached(paused));
		assertEquals("/cache/paused.mp3", reloaded.getPath(paused));
		assertEquals(CacheState.QUEUED, reloaded.getState(queued));
		assertFalse(reloaded.isCached(queued));
		// A URL the cache has never seen reports progress -1.
		assertEquals(-1, reloaded.getProgress(base + "/other.mp3"));
	}

	@Test
	public void setsAnItemAsRingtone() throws Exception {
		String url = base + "/ep.mp3";
		download(url);
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.url = url;
		builder.title = "Episode";
		// As the list pages start it; the downloaded episode is copied from the cache, not fetched.
		server.removeContext("/ep.mp3");
		app.startService(new Intent(app, SetRingtoneService.class)
				.putExtra(P + "SetRingtoneService.AUDIO_ITEM", builder.build())
				.putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "")
				.putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE));
		awaitBroadcast("SetRingtoneService.RINGTONE_SET", 1);

		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		Cursor row = app.getContentResolver().query(ringtone, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_RINGTONE)));
		assertEquals("Episode", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
		row.close();
		try (InputStream copy = app.getContentResolver().openInputStream(ringtone)) {
			assertArrayEquals(AUDIO, copy.readAllBytes());
		}

		// A file the server does not have gives ERROR.
		builder.url = base + "/missing.mp3";
		app.startService(new Intent(app, SetRingtoneService.class)
				.putExtra(P + "SetRingtoneService.AUDIO_ITEM", builder.build())
				.putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM));
		awaitBroadcast("SetRingtoneService.ERROR", 1);
		// A failed copy leaves the alarm default unset.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}
}
