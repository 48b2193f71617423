package net.mivorio.dev9576.app166775;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Podcast3583 as the app runs it: opened from the navigation, with AudioService and
 * AudioCacheService bound, the services it starts run from their intents, and the show's feed and
 * episodes served from 127.0.0.1 (the JVM's HTTP proxy setting points the page's URLs there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Podcast3583Test {
	private static final String P = "net.mivorio.dev9576.app166775.";
	private static final String SHOW = "http://podcast3583.example.com/";
	private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Show</title>"
			+ "<item><title>Episode one</title><enclosure url=\"" + SHOW + "episodes/one.mp3\" type=\"audio/mpeg\"/>"
			+ "<pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><description>First words</description><duration>1:30</duration></item>"
			+ "<item><title>Episode two</title><enclosure url=\"" + SHOW + "episodes/two.mp3\" type=\"audio/mpeg\"/>"
			+ "<description>Second words</description><duration>45</duration></item></channel></rss>";

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> started = new HashMap<>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;
	private AudioCacheService cache;
	private AudioService audio;
	private int startId;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Podcast3583_PlaylistManager.setCurrentPlaylist(null);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			byte[] body = path.endsWith(".xml") ? FEED.getBytes("UTF-8") : new byte[20000];
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		for (String name : new String[] { "welcome.mp3", "one.mp3", "two.mp3", "extra.mp3" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SHOW + "episodes/" + name), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		cache = service(AudioCacheService.class, "AudioCache.action.START");
		audio = service(AudioService.class, "audio.action.START", "audio.action.PLAY");
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		for (ServiceController<? extends Service> service : started.values()) {
			service.destroy();
		}
		server.stop(0);
	}

	/** Creates the service the pages bind, and answers their binds with it. */
	private <T extends Service> T service(Class<T> type, String... actions) {
		ServiceController<T> controller = Robolectric.buildService(type).create();
		started.put(type.getName(), controller);
		for (String action : actions) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + action, null, app, type),
					new ComponentName(app, type), controller.get().onBind(new Intent()));
		}
		return controller.get();
	}

	/** Runs the services the app started, then the main looper, until done holds. */
	private void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				String name = next.getComponent().getClassName();
				ServiceController<? extends Service> service = started.get(name);
				if (service == null) {
					try {
						service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
					} catch (ClassNotFoundException e) {
						throw new AssertionError(e);
					}
					started.put(name, service);
				}
				service.withIntent(next).startCommand(0, ++startId);
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private Podcast3583 open() {
		return openController().get();
	}

	/** Opens the page as the navigation does and waits for its list. */
	private ActivityController<Podcast3583> openController() {
		GalleryActivity home = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		ActionBarHelper.openEntry(home, ActionBarHelper.getIndex(home, Podcast3583.class.getName()));
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<Podcast3583> page = Robolectric.buildActivity(Podcast3583.class, intent).setup().visible();
		await(() -> page.get().getListAdapter() != null && page.get().getListAdapter().getCount() > 0);
		return page;
	}

	/** Each row as title|description|date|status. */
	private static List<String> rows(Podcast3583 page) {
		List<String> rows = new ArrayList<>();
		ListView list = page.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.title) + "|" + text(row, R.id.description) + "|" + text(row, R.id.date) + "|" + text(row, R.id.status));
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The long-press menu of a row: offers its titles, and selects the one titled title. */
	private static List<String> longPress(Podcast3583 page, int position, String title) {
		ListView list = page.getListView();
		ContextMenuBuilder menu = new ContextMenuBuilder(page);
		page.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position));
		List<String> titles = new ArrayList<>();
		android.view.MenuItem chosen = null;
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				chosen = menu.getItem(i);
			}
		}
		if (title != null) {
			assertTrue(titles + " lacks " + title, chosen != null);
			page.onContextItemSelected(chosen);
		}
		return titles;
	}

	/** The row's play marker ("none" when hidden) and status. */
	private static String marker(Podcast3583 page, int position) {
		ListView list = page.getListView();
		View row = list.getAdapter().getView(position, null, list);
		ImageView marker = (ImageView) row.findViewById(R.id.play_marker);
		int drawable = marker.getVisibility() == View.VISIBLE ? shadowOf(marker.getDrawable()).getCreatedFromResId() : 0;
		String name = drawable == 0 ? "none" : page.getResources().getResourceEntryName(drawable);
		return name + "|" + text(row, R.id.status);
	}

	private int feedRequests() {
		int count = 0;
		for (String path : requests) {
			count += path.equals("/feed.xml") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void theFeedIsExpandedIntoTheListOnceThenTheSavedPlaylistLoads() {
		ActivityController<Podcast3583> first = openController();
		List<String> expected = List.of("Welcome to Podcast 3583|A short introduction to the show||",
				"Episode one|1:30 - First words|January 1, 2024|", "Episode two|0:45 - Second words||",
				"Bonus track|An extra recording from the studio||");
		assertEquals(expected, rows(first.get()));
		assertEquals(1, feedRequests());
		assertTrue(app.getFileStreamPath("Podcast3583_playlist.json").isFile());
		first.pause().stop().destroy();

		Podcast3583 again = open();
		assertEquals(expected, rows(again));
		assertEquals(1, feedRequests());

		shadowOf(again).clickMenuItem(R.id.refresh);
		await(() -> feedRequests() == 2 && !Podcast3583_PlaylistManager.isLoadingOrExpanding(again));
		assertEquals(expected, rows(again));
	}

	@Test
	public void playFromTheListThenPauseNextAndStopShowInTheRows() {
		Podcast3583 page = open();
		assertEquals(List.of("Download and play", "Download", "Stream", "Share"), longPress(page, 0, "Stream"));
		await(() -> audio.isPlaying());
		assertEquals("indicator_playing|Streaming", marker(page, 0));
		assertEquals("none|", marker(page, 1));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		page.findViewById(R.id.pause).performClick();
		await(() -> audio.isPaused());
		assertTrue(marker(page, 0), marker(page, 0).matches("indicator_paused\\|Paused at 0:0[12]"));

		page.findViewById(R.id.next).performClick();
		await(() -> audio.isPlaying() && audio.getCurrentIndex() == 1);
		assertEquals("indicator_playing|Streaming", marker(page, 1));
		assertEquals("none", marker(page, 0).split("\\|")[0]);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		page.findViewById(R.id.stop).performClick();
		await(() -> audio.isStopped());
		assertEquals("indicator_current_track|Paused at 0:01 (1%)", marker(page, 1));
	}

	@Test
	public void thePlayButtonOfAFreshListPlaysItsFirstTrack() {
		Podcast3583 page = open();
		page.findViewById(R.id.play).performClick();
		await(() -> audio.isPlaying());
		assertEquals(0, audio.getCurrentIndex());
		assertEquals("indicator_playing|Streaming", marker(page, 0));
	}

	@Test
	public void aDownloadedTrackPlaysFromTheCache() {
		Podcast3583 page = open();
		String url = SHOW + "episodes/extra.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.createPath(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		longPress(page, 3, "Download and play");
		await(() -> audio.isPlaying());
		assertTrue(requests.contains("/episodes/extra.mp3"));
		assertTrue(cache.isCached(url));
		assertTrue(audio.isPlayingFromCache());
		assertEquals("indicator_playing|Playing", marker(page, 3));
		assertEquals(List.of("Pause", "Stop", "Rewind", "Delete download", "Share"), longPress(page, 3, null));
	}

	@Test
	public void theEpisodeScreenShowsPlaysAndSeeksItsTrack() {
		Podcast3583 page = open();
		ListView list = page.getListView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Podcast3583_Episode episode = Robolectric.buildActivity(Podcast3583_Episode.class, shadowOf(page).getNextStartedActivity())
				.setup().visible().get();
		await(() -> episode.audioBound && episode.cacheBound);
		assertEquals("Episode one", text(episode.getWindow().getDecorView(), R.id.title_text));
		assertEquals("2 of 4", text(episode.getWindow().getDecorView(), R.id.track_text));
		assertEquals("Jan 1, 2024", text(episode.getWindow().getDecorView(), R.id.date_text));
		assertEquals("First words", text(episode.getWindow().getDecorView(), R.id.description_text));
		assertEquals("1:30", text(episode.getWindow().getDecorView(), R.id.time_total));

		episode.findViewById(R.id.play).performClick();
		await(() -> audio.isPlaying());
		assertEquals(SHOW + "episodes/one.mp3", audio.getCurrentItem().getUrl());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
		assertEquals("Streaming", text(episode.getWindow().getDecorView(), R.id.status_text));

		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		seekBar.setProgress(30000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.getPosition() >= 30000);
		assertEquals("0:30", text(episode.getWindow().getDecorView(), R.id.time_current));
	}
}
