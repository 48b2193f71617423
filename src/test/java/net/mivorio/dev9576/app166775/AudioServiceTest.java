package net.mivorio.dev9576.app166775;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String P = "net.mivorio.dev9576.app166775.";
	private Application app;
	private AudioCacheService cache;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serve(String path, final String body) {
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	/** Tracks of the given types at base/name, each registered with the player (10 s long). */
	private Playlist playlist(String[] names, String[] types) {
		String[] files = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = base + "/" + names[i];
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i]), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		return new PlaylistBuilder("Test/list", "Test/list").setEntries(files, names, new String[0], types).build();
	}

	private static <T extends AudioService> T start(Class<T> type, Playlist playlist) {
		T service = Robolectric.buildService(type).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		service.setPlaylist(playlist);
		service.reset();
		return service;
	}

	private static void send(AudioService service, String action, int index) {
		Intent intent = new Intent(action, null, service, service.getClass());
		if (index >= 0) {
			intent.putExtra(P + "extra.TRACK_INDEX", index);
		}
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(condition.call());
	}

	private Intent lastBroadcast(String name) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ((P + "broadcast." + name).equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	private static String notificationText(AudioService service) {
		return shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString();
	}

	@Test
	public void playPauseResumeAndStopFromIntentsWithTheCachedFile() {
		AudioService service = start(AudioService.class, playlist(new String[] { "one.mp3", "two.mp3" }, new String[] { "URI", "URI" }));
		String url = base + "/two.mp3";
		cache.setPath(url, "/cache/two.mp3");
		cache.setDownloaded(url, true);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/cache/two.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		service.setCacheEnabled(true);
		send(service, service.getPlayAction(), 1);

		assertTrue(service.isPlaying());
		assertTrue(service.isPlayingFromCache());
		assertEquals(1, service.getCurrentIndex());
		Intent state = lastBroadcast("STATE_CHANGED");
		assertEquals("Playing", state.getStringExtra(P + "extra.STATE"));
		assertEquals(url, ((AudioItem) state.getParcelableExtra(P + "extra.CURRENT_ITEM")).getUrl());
		assertEquals("two.mp3 (Playing)", notificationText(service));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent position = lastBroadcast("POSITION_CHANGED");
		assertEquals(url, position.getStringExtra(P + "extra.FILE"));
		assertTrue(position.getIntExtra(P + "extra.SEEK_POSITION", 0) > 0);

		send(service, service.getPauseAction(), -1);
		assertEquals("Paused", lastBroadcast("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
		assertEquals(PlaybackState.Paused, service.getPlaylist().getState());
		int pausedAt = service.getPosition();
		assertEquals(CacheState.PAUSED, cache.getState(url));
		assertEquals(pausedAt, cache.getProgress(url));
		send(service, service.getPlayAction(), 1);
		assertTrue(service.isPlaying());
		assertTrue(service.getPosition() >= pausedAt);

		send(service, service.getStopAction(), -1);
		assertTrue(service.isStopped());
		assertEquals("Stopped", lastBroadcast("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals(CacheState.STOPPED, cache.getState(url));
		assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
	}

	@Test
	public void skipRewindSeekAndRepeatAtTheEndOfATrack() {
		AudioService service = start(AudioService.class, playlist(new String[] { "a.mp3", "b.mp3" }, new String[] { "URI", "URI" }));
		send(service, service.getPlayAction(), 0);
		send(service, service.getSkipAction(), -1);
		assertEquals(1, lastBroadcast("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
		assertEquals(base + "/b.mp3", service.getCurrentItem().getUrl());
		assertTrue(service.isPlaying());
		send(service, service.getRewindAction(), -1);
		assertEquals(0, service.getCurrentIndex());

		service.seekTo(9000);
		assertEquals(9000, lastBroadcast("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", 0));
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0, service.getCurrentIndex());
		assertTrue(service.isPlaying());
		assertTrue(service.getPosition() < 9000);

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service, service.getSkipAction(), -1);
		service.seekTo(9500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0, service.getCurrentIndex());
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.OFF);
		send(service, service.getSkipAction(), -1);
		service.seekTo(9500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(service.isStopped());
	}

	@Test
	public void liveStreamPlaysWhenOnAirWithWhatItPlaysAndAnUnreachableOneGivesError() throws Exception {
		serve("/7.html", "<html><body>3,1,9,100,2,128,Some Song</body></html>");
		server.createContext("/live", exchange -> {
			// 16 bytes of audio, then a metadata block of 2 * 16 bytes
			byte[] body = ("0123456789abcdef\u0002" + String.format("%-32s", "StreamTitle='Artist - Song';")).getBytes("ISO-8859-1");
			exchange.getResponseHeaders().add("icy-metaint", "16");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		final AudioService service = start(AudioService.class, playlist(new String[] { "live" }, new String[] { "STREAM" }));
		send(service, service.getPlayAction(), 0);
		await(() -> service.isPlaying());
		assertTrue(service.isStreaming());
		await(() -> "Artist - Song".equals(service.getNowPlayingText()));
		assertEquals("Artist - Song (Playing)", notificationText(service));
		assertEquals(base + "/live", service.getCurrentItem().getUrl());

		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		final AudioService other = start(AudioService.class,
				new PlaylistBuilder("Test/live", "Test/live").setEntries(new String[] { "http://127.0.0.1:" + port + "/live" }, new String[] { "Live" },
						new String[0], new String[] { "STREAM" }).build());
		send(other, other.getPlayAction(), 0);
		await(() -> lastBroadcast("ERROR") != null);
		assertEquals(app.getString(R.string.error_accessing_audio_file), lastBroadcast("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
		assertTrue(other.isStopped());
	}

	@Test
	public void feedEntryExpandsIntoItsEpisodes() {
		serve("/feed.xml", "<?xml version=\"1.0\"?><rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>Show</title>"
				+ "<item><title>Episode 2</title><pubDate>Tue, 02 Jan 2024 10:00:00 +0000</pubDate><description>Second</description>"
				+ "<enclosure url=\"" + base + "/e2.mp3\" type=\"audio/mpeg\"/><itunes:duration>1:02:03</itunes:duration></item>"
				+ "<item><title>Notes only</title></item>"
				+ "<item><title>Episode 1</title><enclosure url=\"" + base + "/e1.mp3\"/><itunes:duration>95</itunes:duration></item></channel></rss>");
		PlaylistBuilder expander = new PlaylistBuilder("Test/feed", "Test/feed").setTitle("Title");
		assertTrue(expander.isPending());
		Playlist playlist = expander.setEntries(new String[] { base + "/feed.xml", "clip.mp3" }, new String[] { "Feed", "Clip" }, new String[0],
				new String[] { "feed", "asset" }).build();

		assertEquals(3, playlist.size());
		AudioItem episode = playlist.getItem(0);
		assertEquals("Episode 2", episode.getTitle());
		assertEquals(base + "/e2.mp3", episode.getUrl());
		assertEquals("Second", episode.getDescription());
		assertEquals(3723, episode.getDuration());
		assertEquals(1704189600000L, DateParser.parse(episode.getPubDate()).getTime());
		assertTrue(episode.isRemote());
		assertEquals(95, playlist.getItem(1).getDuration());
		assertTrue(playlist.getItem(2).isAsset());
		assertEquals("Title", playlist.getTitle());
		assertEquals("Test", playlist.getFolder());

		assertNull(new PlaylistBuilder("Test/feed", "Test/feed").setEntries(new String[] { base + "/missing.xml" }, new String[0], new String[0],
				new String[] { "FEED" }).build());
		PlaylistBuilder cancelled = new PlaylistBuilder("Test/feed", "Test/feed");
		cancelled.cancel();
		assertNull(cancelled.setEntries(new String[] { base + "/feed.xml" }, new String[0], new String[0], new String[] { "FEED" }).build());
	}

	@Test
	public void soundboardPlaysAClipFromItsPlayActionAndStartsItOverWhenPlayedAgain() {
		SoundboardService service = start(SoundboardService.class, playlist(new String[] { "boing.mp3" }, new String[] { "URI" }));
		send(service, P + "soundboard.action.PLAY", 0);
		assertTrue(service.isPlaying());
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
		assertEquals("boing.mp3 (Playing)", notificationText(service));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		send(service, P + "soundboard.action.PLAY", 0);
		assertTrue(service.isPlaying());
		assertTrue(service.getPosition() < 3000);
		send(service, P + "soundboard.action.STOP", -1);
		assertTrue(service.isStopped());
	}

	@Test
	public void trackInfoOfAnAssetFileAndOfAPath() throws Exception {
		File file = File.createTempFile("clip", ".mp3");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		AssetFileDescriptor asset = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
		DataSource assetSource = DataSource.toDataSource(asset.getFileDescriptor(), 0, 64);
		ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_TITLE, "Clip");
		ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		final MetadataResult[] results = new MetadataResult[2];
		new AssetTrackInfoTask(result -> results[0] = result).execute(asset);

		DataSource path = DataSource.toDataSource(file.getPath(), new java.util.HashMap<String, String>());
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "64000");
		new MetadataTask(result -> results[1] = result).execute(file.getPath());
		await(() -> results[0] != null && results[1] != null);

		assertEquals("Clip", results[0].getTitle());
		assertEquals("Band", results[0].getArtist());
		assertEquals("1999", results[0].getYear());
		assertEquals("2001", results[1].getYear());
		assertFalse(results[1] == MetadataResult.empty());
		file.delete();
	}
}
