/*
 * Drives one podcast page end to end through PodcastHarness. setUp clears the static current
 * playlist, serves the feed, registers the four episode file names under the episodes path and
 * starts both services, keeping the instances in fields so tests can query playback state
 * directly. Each test then opens the page and acts on it through clicks, long presses, menu items
 * or a broadcast. It waits with await until the services or the playlist manager reach the
 * expected state, then reads row text and markers back through the harness helpers. tearDown
 * closes the harness after every test.
 */
package net.mivorio.dev9576.app166775;

import static net.mivorio.dev9576.app166775.PodcastHarness.longPress;
import static net.mivorio.dev9576.app166775.PodcastHarness.marker;
import static net.mivorio.dev9576.app166775.PodcastHarness.media;
import static net.mivorio.dev9576.app166775.PodcastHarness.rows;
import static net.mivorio.dev9576.app166775.PodcastHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Podcast3583 as the app runs it: opened from the navigation, with AudioService and
 * AudioCacheService bound, the services it starts run from their intents, and the show's feed and
 * episodes served from 127.0.0.1 (the JVM's HTTP proxy setting points the page's URLs there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Podcast3583Test {
	/**
	 * Base of every episode URL; the tests build expected URLs and cache keys by appending to it.
	 */
	private static final String SHOW = "http://podcast3583.example.com/";
	/**
	 * Holds only two items, while the list shows four rows: the first and last rows do not come
	 * from this feed. Item one has a pubDate and a "1:30" duration. Item two has no pubDate and a
	 * bare "45", which its row shows as 0:45.
	 */
	private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Show</title>"
			+ "<item><title>Episode one</title><enclosure url=\"" + SHOW + "episodes/one.mp3\" type=\"audio/mpeg\"/>"
			+ "<pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><description>First words</description><duration>1:30</duration></item>"
			+ "<item><title>Episode two</title><enclosure url=\"" + SHOW + "episodes/two.mp3\" type=\"audio/mpeg\"/>"
			+ "<description>Second words</description><duration>45</duration></item></channel></rss>";

	/**
	 * JUnit makes a new test instance per test, so each test gets its own harness, and app and
	 * requests are taken from it at construction.
	 */
	private final PodcastHarness harness = new PodcastHarness();
	private final Application app = harness.app;
	/**
	 * Paths the local server has received, used to prove that a download really went over the
	 * network.
	 */
	private final List<String> requests = harness.requests;
	/**
	 * Both service fields are filled in setUp, before any test body runs.
	 */
	private AudioCacheService cache;
	private AudioService audio;

	@Before
	public void setUp() throws Exception {
		// Set first so the services started below already see mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The current playlist is static and outlives a test, so it is cleared here to keep an
		// earlier test's list from being picked up.
		Podcast3583_PlaylistManager.setCurrentPlaylist(null);
		harness.serve(FEED);
		// One file name for each of the four rows, in row order: welcome, episode one, episode
		// two, extra.
		media(SHOW + "episodes/", "welcome.mp3", "one.mp3", "two.mp3", "extra.mp3");
		cache = harness.service(AudioCacheService.class, "AudioCache.action.START");
		// The audio service also gets the PLAY action, next to the START action that both services
		// are given.
		audio = harness.service(AudioService.class, "audio.action.START", "audio.action.PLAY");
	}

	@After
	public void tearDown() {
		harness.close();
	}

	private void await(BooleanSupplier done) {
		harness.await(done);
	}

	private Podcast3583 open() {
		return openController().get();
	}

	/** Opens the page as the navigation does and waits for its list. */
	private ActivityController<Podcast3583> openController() {
		// The predicate accepts any page, so the call returns as soon as the harness has the list.
		return harness.open(Podcast3583.class, page -> true);
	}

	/**
	 * Counts feed fetches; a count that stays the same across opens shows the page used its saved
	 * playlist instead.
	 */
	private int feedRequests() {
		return harness.count("/feed.xml");
	}

	@Test
	public void theFeedIsExpandedIntoTheListOnceThenTheSavedPlaylistLoads() {
		ActivityController<Podcast3583> first = openController();
		// Each row is its fields joined with '|'. Episode one's second field joins the duration
		// and the description ("1:30 - First words"), and its third field spells out the pubDate
		// as "January 1, 2024".
		List<String> expected = List.of("Welcome to Podcast 3583|A short introduction to the show||",
				"Episode one|1:30 - First words|January 1, 2024|", "Episode two|0:45 - Second words||",
				"Bonus track|An extra recording from the studio||");
		assertEquals(expected, rows(first.get()));
		assertEquals(1, feedRequests());
		// The first open must also write the playlist file that the second open relies on.
		assertTrue(app.getFileStreamPath("Podcast3583_playlist.json").isFile());
		first.pause().stop().destroy();

		Podcast3583 again = open();
		assertEquals(expected, rows(again));
		// Still 1 after a full destroy and a new page, so the reopened list came without fetching
		// the feed.
		assertEquals(1, feedRequests());

		shadowOf(again).clickMenuItem(R.id.refresh);
		// Waits on both conditions because the request count rises before the manager has finished
		// expanding the new feed.
		await(() -> feedRequests() == 2 && !Podcast3583_PlaylistManager.isLoadingOrExpanding(again));
		assertEquals(expected, rows(again));
	}

	@Test
	public void playFromTheListThenPauseNextAndStopShowInTheRows() {
		Podcast3583 page = open();
		// The menu lists download and stream choices because row 0 is neither cached nor playing;
		// longPress then picks "Stream".
		assertEquals(List.of("Download and play", "Download", "Stream", "Share"), longPress(page, 0, "Stream"));
		await(() -> audio.isPlaying());
		// A marker is the row's indicator name and status text joined with '|'; row 1 is
		// untouched, so it shows "none" with empty status.
		assertEquals("indicator_playing|Streaming", marker(page, 0));
		assertEquals("none|", marker(page, 1));

		// Advances the main looper clock by 2 s of playback, which is why the paused position
		// below may read 0:01 or 0:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		page.findViewById(R.id.pause).performClick();
		await(() -> audio.isPaused());
		assertTrue(marker(page, 0), marker(page, 0).matches("indicator_paused\\|Paused at 0:0[12]"));

		page.findViewById(R.id.next).performClick();
		await(() -> audio.isPlaying() && audio.getCurrentIndex() == 1);
		assertEquals("indicator_playing|Streaming", marker(page, 1));
		// Moving to the next track clears row 0's indicator; only the indicator part is checked
		// because its status text is not pinned here.
		assertEquals("none", marker(page, 0).split("\\|")[0]);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		page.findViewById(R.id.stop).performClick();
		await(() -> audio.isStopped());
		// After stop the row keeps the current-track indicator and still reports where playback
		// stood, rather than resetting to the start.
		assertEquals("indicator_current_track|Paused at 0:01 (1%)", marker(page, 1));
	}

	@Test
	public void thePlayButtonOfAFreshListPlaysItsFirstTrack() {
		Podcast3583 page = open();
		page.findViewById(R.id.play).performClick();
		await(() -> audio.isPlaying());
		// With no track chosen before, play starts at index 0.
		assertEquals(0, audio.getCurrentIndex());
		assertEquals("indicator_playing|Streaming", marker(page, 0));
	}

	@Test
	public void aDownloadedTrackPlaysFromTheCache() {
		Podcast3583 page = open();
		String url = SHOW + "episodes/extra.mp3";
		// Registers a 60 s duration for the path the cache will write, so the media player shadow
		// can prepare the downloaded file instead of an unknown source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.createPath(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		longPress(page, 3, "Download and play");
		await(() -> audio.isPlaying());
		assertTrue(requests.contains("/episodes/extra.mp3"));
		assertTrue(cache.isCached(url));
		assertTrue(audio.isPlayingFromCache());
		// "Playing" rather than "Streaming" is how the row tells cached playback apart.
		assertEquals("indicator_playing|Playing", marker(page, 3));
		// Once the track plays from the cache, the menu switches to playback controls and offers
		// delete instead of download.
		assertEquals(List.of("Pause", "Stop", "Rewind", "Delete download", "Share"), longPress(page, 3, null));
	}

	@Test
	public void theEpisodeScreenShowsPlaysAndSeeksItsTrack() {
		Podcast3583 page = open();
		ListView list = page.getListView();
		// Row 1 is Episode one, since row 0 is the welcome entry; the click queues the episode
		// screen's intent, which is then launched by hand.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Podcast3583_Episode episode = Robolectric.buildActivity(Podcast3583_Episode.class, shadowOf(page).getNextStartedActivity())
				.setup().visible().get();
		await(() -> episode.audioBound && episode.cacheBound);
		assertEquals("Episode one", text(episode.getWindow().getDecorView(), R.id.title_text));
		// The screen shows its index one-based against the four-row list: index 1 becomes "2 of
		// 4".
		assertEquals("2 of 4", text(episode.getWindow().getDecorView(), R.id.track_text));
		// Uses the short month form, unlike the long form in the list row.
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
		// The listener is called directly with fromUser set to true so the screen treats the
		// change as a user drag; the idle then runs the seek it posts.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.getPosition() >= 30000);
		assertEquals("0:30", text(episode.getWindow().getDecorView(), R.id.time_current));
	}

	@Test
	public void theShuffleAndRepeatButtonsAndMenuChangeThePlaylistsModes() {
		Podcast3583 page = open();
		// Clicks before the page is bound to the audio service could not reach it, so the test
		// waits for that binding first.
		await(() -> page.audioService != null);
		page.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(PlayOrder.SHUFFLE, page.playlist.getPlayOrder());
		assertEquals(PlayOrder.SHUFFLE, audio.getPlayOrder());
		page.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(PlayOrder.SEQUENTIAL, page.playlist.getPlayOrder());
		shadowOf(page).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(PlayOrder.SHUFFLE, page.playlist.getPlayOrder());

		List<RepeatMode> modes = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			page.findViewById(R.id.indicator_repeat_box).performClick();
			modes.add(audio.getRepeatMode());
		}
		// Three clicks end back at OFF, so repeat cycles through three modes starting from OFF.
		assertEquals(List.of(RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF), modes);
	}

	@Test
	public void aNewPlaylistMarksTheStoppedTrackWhereItMoved() {
		Podcast3583 page = open();
		longPress(page, 1, "Stream");
		await(() -> audio.isPlaying());
		page.findViewById(R.id.stop).performClick();
		await(() -> audio.isStopped());

		List<AudioItem> moved = new ArrayList<>(page.playlist.items);
		// Reversing four items moves episode one from index 1 to index 2 (index i goes to 3 - i).
		Collections.reverse(moved);
		Podcast3583_PlaylistManager.setCurrentPlaylist(new Playlist(page.playlist.getId(), page.playlist.getName(), moved));
		// The broadcast carries the default category and is delivered by the idle that follows;
		// the page then has to find its stopped track in the new order.
		app.sendBroadcast(new Intent("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_EXPANDED")
				.addCategory(Intent.CATEGORY_DEFAULT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SHOW + "episodes/one.mp3", audio.getPlaylist().getCurrentItem().getUrl());
		assertEquals("indicator_current_track", marker(page, 2).split("\\|")[0]);
	}

	@Test
	public void sharingAnEpisodeWhoseDateDoesNotParseLeavesTheDateOut() {
		Podcast3583 page = open();
		AudioItemBuilder item = new AudioItemBuilder(page.playlist.getItem(1));
		// The new date text can't be parsed as a date, and the share text must then leave the date
		// out while keeping title and URL.
		item.publicationDate = "Monday morning";
		page.playlist.items.set(1, item.build());
		longPress(page, 1, "Share");
		assertEquals("Listening to Episode one " + SHOW + "episodes/one.mp3",
				shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aRowLayoutWithoutADateViewStillBinds() {
		Podcast3583 page = open();
		// simple_list_item_1 holds a single TextView, so binding must cope with the row views that
		// layout lacks.
		PlaylistAdapter adapter = new PlaylistAdapter(page, page.playlist, null, android.R.layout.simple_list_item_1);
		assertTrue(adapter.getView(1, null, page.getListView()) != null);
	}

	@Test
	public void anEpisodeScreenOpenedWithoutATrackOffersPlay() {
		open();
		Podcast3583_Episode episode = Robolectric.buildActivity(Podcast3583_Episode.class).setup().visible().get();
		await(() -> episode.audioBound && episode.cacheBound);
		// The screen has no track extras; the options menu is rebuilt and the looper idled so its
		// state is current before the context menu is built.
		episode.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		ContextMenuBuilder menu = new ContextMenuBuilder(episode);
		episode.onCreateContextMenu(menu, episode.findViewById(R.id.buttons), null);
		// Without a track, the context menu on the buttons offers Play and nothing else.
		assertEquals(1, menu.size());
		assertEquals("Play", menu.getItem(0).getTitle().toString());
	}

	@Test
	public void leavingTheScreensBeforeTheirServicesConnectUnbindsThem() {
		// A snapshot of the connections bound before either screen exists.
		List<ServiceConnection> services = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
		// The main looper is not idled between start and stop, which is how the screen is left
		// before its connections report in; afterwards the bound list must match the snapshot
		// again.
		Robolectric.buildActivity(Podcast3583_Episode.class).create().start().stop();
		assertEquals(services, shadowOf(app).getBoundServiceConnections());
		Robolectric.buildActivity(Podcast3583.class).create().start().stop();
		assertEquals(services, shadowOf(app).getBoundServiceConnections());
	}

	@Test
	public void aPausedEpisodeBlinksOnlyWhileTheScreenIsStarted() {
		Podcast3583 page = open();
		ListView list = page.getListView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ActivityController<Podcast3583_Episode> controller = Robolectric.buildActivity(Podcast3583_Episode.class,
				shadowOf(page).getNextStartedActivity()).setup().visible();
		Podcast3583_Episode episode = controller.get();
		await(() -> episode.audioBound && episode.cacheBound);
		episode.findViewById(R.id.play).performClick();
		await(() -> audio.isPlaying());
		episode.findViewById(R.id.pause).performClick();
		await(() -> audio.isPaused());

		// blinkVisible is the blink phase: each tick of the indicator flips it.
		controller.pause().stop();
		boolean phase = episode.blinkVisible;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(phase, episode.blinkVisible);
		assertEquals(View.VISIBLE, episode.findViewById(R.id.time_current).getVisibility());

		controller.start();
		// start binds again, so the test waits for the audio connection before checking that ticks
		// resume.
		await(() -> episode.audioBound);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The phase must differ after 500 ms, so blinking restarted once the screen did.
		assertNotEquals(phase, episode.blinkVisible);
	}
}
