/*
 * Robolectric tests that drive the Podcast5390 page and its episode screen the way a user would.
 * setUp does four things: it serves FEED and the audio files over the harness's local HTTP server,
 * registers each track with ShadowMediaPlayer, clears the static current playlist of
 * Podcast5390_PlaylistManager, and creates the cache and audio services whose binders answer the
 * pages' binds. Each test opens the page through open(), which waits until the list has rows and
 * both services are bound. It then acts through long-press menus, clicks and menu items, and uses
 * await() to run any services the app started and idle the main looper until a condition holds.
 */
package net.mivorio.dev9576.app166775;

import static net.mivorio.dev9576.app166775.PodcastHarness.longPress;
import static net.mivorio.dev9576.app166775.PodcastHarness.marker;
import static net.mivorio.dev9576.app166775.PodcastHarness.media;
import static net.mivorio.dev9576.app166775.PodcastHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Podcast5390 as the app runs it: opened from the navigation, AudioService and AudioCacheService
 * bound, the services it starts run from their intents, the show's feed and audio served from
 * 127.0.0.1 (the JVM's HTTP proxy setting points the page's URLs there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Podcast5390Test {
	/**
	 * Requests to this host reach the local server through the proxy properties set by
	 * harness.serve; SHOW + "audio/" is also the directory whose files are registered as playable.
	 */
	private static final String SHOW = "http://podcast5390.example.com/";
	/**
	 * Two items: the first has a pubDate and a 12:05 duration; the second has no pubDate and a
	 * bare 40, which ROWS expects to be shown as 0:40.
	 */
	private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Podcast 5390</title>"
			+ "<item><title>The first broadcast</title><enclosure url=\"" + SHOW + "audio/ep1.mp3\" type=\"audio/mpeg\"/>"
			+ "<pubDate>Tue, 02 Jan 2024 08:00:00 GMT</pubDate><description>How the show began</description><duration>12:05</duration></item>"
			+ "<item><title>Tools of the trade</title><enclosure url=\"" + SHOW + "audio/ep2.mp3\" type=\"audio/mpeg\"/>"
			+ "<description>What the hosts record with</description><duration>40</duration></item></channel></rss>";
	/**
	 * Four expected rows from a two-item feed, so the trailer and listener-questions rows do not
	 * come from FEED; dates and durations are empty where the feed gives none, and every status is
	 * empty before anything plays.
	 */
	private static final List<String> ROWS = List.of("Trailer: what Podcast 5390 is about||Two minutes on the hosts and the plan for the season|",
			"The first broadcast|January 2, 2024|12:05 - How the show began|", "Tools of the trade||0:40 - What the hosts record with|",
			"Listener questions||The hosts answer the mail of the month|");

	/**
	 * JUnit makes a new instance for each test, so each test gets its own harness, server and
	 * services.
	 */
	private final PodcastHarness harness = new PodcastHarness();
	private final Application app = harness.app;
	/**
	 * These are the instances handed to the pages through their binds, so tests read playback and
	 * cache state straight from them.
	 */
	private AudioCacheService cache;
	private AudioService audio;

	@Before
	public void setUp() throws Exception {
		// Makes code that checks external storage see it as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Without this, a playlist left by an earlier test would be used instead of one loaded or
		// expanded here.
		Podcast5390_PlaylistManager.setCurrentPlaylist(null);
		harness.serve(FEED);
		// Each URL is registered as a 60000 ms track; MediaPlayer can only prepare data sources
		// registered this way.
		media(SHOW + "audio/", "trailer.mp3", "ep1.mp3", "ep2.mp3", "questions.mp3");
		cache = harness.service(AudioCacheService.class, "AudioCache.action.START");
		// Binds carrying either the START or the PLAY action are answered with this one service's
		// binder.
		audio = harness.service(AudioService.class, "audio.action.START", "audio.action.PLAY");
	}

	@After
	public void tearDown() {
		// Clears the proxy properties, destroys every created service and stops the server.
		harness.close();
	}

	private void await(BooleanSupplier done) {
		harness.await(done);
	}

	/** Opens the page as the navigation does and waits for its rows and services. */
	private ActivityController<Podcast5390> open() {
		return harness.open(Podcast5390.class, page -> page.cacheBound && page.audioBound);
	}

	/** Each row as title|date|description|status. */
	private static List<String> rows(Podcast5390 page) {
		List<String> rows = new ArrayList<>();
		ListView list = page.getListView();
		// Passing a null convertView builds a fresh row each time, so the text reflects the
		// adapter's current state.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.title) + "|" + text(row, R.id.date) + "|" + text(row, R.id.description) + "|" + text(row, R.id.status));
		}
		return rows;
	}

	private int count(String path) {
		return harness.count(path);
	}

	@Test
	public void theFeedIsExpandedAndSavedThenTheSavedPlaylistLoadsAndRefreshExpandsAgain() {
		ActivityController<Podcast5390> first = open();
		assertEquals(ROWS, rows(first.get()));
		// The first open fetches the feed exactly once.
		assertEquals(1, count("/feed.xml"));
		// Waits for the saved playlist file and for saving to finish, so destroying the page does
		// not cut a save short.
		await(() -> app.getFileStreamPath("Podcast5390_playlist.json").isFile() && !Podcast5390_PlaylistManager.isSaving(app));
		first.pause().stop().destroy();

		// With the static playlist cleared, the second open has to read the saved file; the count
		// staying at 1 shows that the feed was not fetched again.
		Podcast5390_PlaylistManager.setCurrentPlaylist(null);
		Podcast5390 again = open().get();
		assertEquals(ROWS, rows(again));
		assertEquals(1, count("/feed.xml"));

		// Refresh triggers a second fetch; waiting until loading ends ensures the rows are read
		// after the new expansion.
		assertTrue(shadowOf(again).clickMenuItem(R.id.refresh));
		await(() -> count("/feed.xml") == 2 && !Podcast5390_PlaylistManager.isLoading(app));
		assertEquals(ROWS, rows(again));
	}

	@Test
	public void playFromTheListThenPauseNextAndStopShowInTheRows() {
		Podcast5390 page = open().get();
		// The menu of a row that is not playing; choosing Stream plays it from the network.
		assertEquals(List.of("Download and play", "Download", "Stream", "Share"), longPress(page, 0, "Stream"));
		await(() -> audio.isPlaying());
		assertEquals(SHOW + "audio/trailer.mp3", audio.getCurrentItem().getUrl());
		// A marker reads as drawable entry name, then status, e.g. "indicator_playing|Streaming";
		// "none" means the marker is hidden.
		assertEquals("indicator_playing|Streaming", marker(page, 0));
		assertEquals("none|", marker(page, 1));

		// Advancing the clock 2000 ms puts the paused position at 1 or 2 seconds, which the regex
		// 0:0[12] accepts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		page.findViewById(R.id.pause).performClick();
		await(() -> audio.isPaused());
		assertTrue(marker(page, 0), marker(page, 0).matches("indicator_paused\\|Paused at 0:0[12]"));

		page.findViewById(R.id.next).performClick();
		// Next moves playback to index 1, and the marker on row 0 is hidden again.
		await(() -> audio.isPlaying() && audio.getCurrentIndex() == 1);
		assertEquals("indicator_playing|Streaming", marker(page, 1));
		assertEquals("none", marker(page, 0).split("\\|")[0]);

		page.findViewById(R.id.stop).performClick();
		await(() -> audio.isStopped());
		// After a stop, the stopped row keeps the current-track indicator instead of losing its
		// marker.
		assertTrue(marker(page, 1), marker(page, 1).startsWith("indicator_current_track|"));
	}

	@Test
	public void aDownloadedTrackPlaysFromTheCache() {
		Podcast5390 page = open().get();
		String url = SHOW + "audio/questions.mp3";
		// Playback from the cache uses the local path rather than the URL, so that path must also
		// be registered as a one-minute track.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.createPath(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		longPress(page, 3, "Download and play");
		await(() -> audio.isPlaying());
		assertTrue(cache.isCached(url));
		assertTrue(audio.isPlayingFromCache());
		// The file was downloaded once and played from disk, which is why the status reads
		// "Playing" rather than "Streaming".
		assertEquals(1, count("/audio/questions.mp3"));
		assertEquals("indicator_playing|Playing", marker(page, 3));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The menu of a playing, downloaded row offers Delete download; removing the file is
		// confirmed by a toast.
		assertEquals(List.of("Pause", "Stop", "Rewind", "Delete download", "Share"), longPress(page, 3, "Delete download"));
		await(() -> !cache.isCached(url));
		assertEquals("The downloaded file was deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theEpisodeScreenShowsPlaysAndSeeksItsTrack() {
		Podcast5390 page = open().get();
		ListView list = page.getListView();
		// Row 1 is "The first broadcast"; the click starts the episode screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The episode screen is built from the intent the page started, as Android would deliver
		// it.
		ActivityController<Podcast5390_Episode> episodeScreen = Robolectric.buildActivity(Podcast5390_Episode.class,
				shadowOf(page).getNextStartedActivity()).setup().visible();
		Podcast5390_Episode episode = episodeScreen.get();
		await(() -> episode.audioBound && episode.cacheBound);
		View screen = episode.getWindow().getDecorView();
		assertEquals("The first broadcast", text(screen, R.id.title_text));
		// Position 1 of four rows, shown one-based.
		assertEquals("2 of 4", text(screen, R.id.track_text));
		// The same date appears in the list as "January 2, 2024" but here in a shorter form.
		assertEquals("Jan 2, 2024", text(screen, R.id.date_text));
		assertEquals("How the show began", text(screen, R.id.description_text));
		assertEquals("12:05", text(screen, R.id.time_total));

		episode.findViewById(R.id.play).performClick();
		await(() -> audio.isPlaying());
		assertEquals(SHOW + "audio/ep1.mp3", audio.getCurrentItem().getUrl());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
		assertEquals("Streaming", text(screen, R.id.status_text));

		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// setProgress alone is not treated as a user drag, so the listener is called with fromUser
		// true to make the service seek to 30000 ms, shown as 0:30.
		seekBar.setProgress(30000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.getPosition() >= 30000);
		assertEquals("0:30", text(screen, R.id.time_current));

		episode.findViewById(R.id.pause).performClick();
		await(() -> audio.isPaused());
		assertEquals("Paused", text(screen, R.id.status_text));

		// Leaving the screen while paused stops the blinking of the current time.
		episodeScreen.pause().stop();
		// Four 500 ms steps cover two seconds, and the current time must stay visible at every
		// step.
		View time = episode.findViewById(R.id.time_current);
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(View.VISIBLE, time.getVisibility());
		}
	}

	@Test
	public void theRepeatButtonCyclesItsModesAndTheShuffleButtonTogglesTheOrder() {
		Podcast5390 page = open().get();
		View repeat = page.findViewById(R.id.indicator_repeat_box);
		// Three clicks go ONE_TRACK, ALL_TRACKS and back to OFF.
		repeat.performClick();
		assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
		repeat.performClick();
		assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		repeat.performClick();
		assertEquals(RepeatMode.OFF, audio.getRepeatMode());

		View shuffle = page.findViewById(R.id.indicator_shuffle_box);
		shuffle.performClick();
		assertEquals(PlayOrder.SHUFFLE, audio.getPlayOrder());
		// The service and the page's playlist must agree on the play order after each toggle.
		assertEquals(PlayOrder.SHUFFLE, page.playlist.getPlayOrder());
		shuffle.performClick();
		assertEquals(PlayOrder.SEQUENTIAL, audio.getPlayOrder());
		assertEquals(PlayOrder.SEQUENTIAL, page.playlist.getPlayOrder());
		// The menu item sets the same shuffle order as the button.
		shadowOf(page).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(PlayOrder.SHUFFLE, page.playlist.getPlayOrder());
	}

	@Test
	public void anEpisodeWithADateInAnotherFormatIsSharedWithoutIt() {
		Podcast5390 page = open().get();
		// Copies item 1 with a date in the list's display form instead of the feed's pubDate form.
		AudioItemBuilder dated = new AudioItemBuilder(page.playlist.getItem(1));
		dated.publicationDate = "January 1, 2024";
		page.playlist.items.set(1, dated.build());
		longPress(page, 1, "Share");
		// The shared text is "Listening to", then the title, then the URL, with no date.
		assertEquals("Listening to The first broadcast " + SHOW + "audio/ep1.mp3", shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theEpisodeScreenOpenedWithoutATrackOffersItsMenus() {
		Podcast5390 page = open().get();
		// Opened with no track in its intent, the episode screen works from this static playlist.
		Podcast5390_PlaylistManager.setCurrentPlaylist(page.playlist);
		Podcast5390_Episode episode = Robolectric.buildActivity(Podcast5390_Episode.class, new Intent(page, Podcast5390_Episode.class))
				.setup().visible().get();
		await(() -> episode.audioBound && episode.cacheBound);
		// Rebuilds the options menu now that both services are bound.
		episode.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();

		ContextMenuBuilder menu = new ContextMenuBuilder(episode);
		// With no track chosen, the play button's context menu has Play alone.
		episode.onCreateContextMenu(menu, episode.findViewById(R.id.play), null);
		assertEquals(1, menu.size());
		assertEquals("Play", menu.getItem(0).getTitle().toString());
	}

	@Test
	public void anExpandAfterACancelReportsTheCancelAlone() {
		Podcast5390_PlaylistManager manager = Robolectric.buildService(Podcast5390_PlaylistManager.class).create().get();
		String action = "net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.action.";
		// The cancel reaches the service before the expand; calling onHandleIntent directly runs
		// the expand at once on the test thread.
		manager.onStartCommand(new Intent(action + "CANCEL"), 0, 1);
		Podcast5390_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).named("Podcast5390/podcast_playlist_166775_9576_5390").build());
		manager.onHandleIntent(new Intent(action + "EXPAND"));

		List<String> errors = new ArrayList<>();
		// Only ERROR broadcasts are collected, and exactly one with CANCELLED_EXPANDING must
		// appear; the same status is also stored under STATUS in the manager's preferences.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getAction().endsWith("Podcast5390.PlaylistManager.broadcast.ERROR")) {
				errors.add(sent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.STATUS"));
			}
		}
		assertEquals(List.of("CANCELLED_EXPANDING"), errors);
		assertEquals("CANCELLED_EXPANDING", app.getSharedPreferences("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager",
				Context.MODE_PRIVATE).getString("STATUS", null));
	}

	@Test
	public void anExpandedPlaylistWithMovedTracksKeepsTheStoppedTrackCurrent() {
		Podcast5390 page = open().get();
		// Streams row 1 and then stops it, so row 1 becomes the stopped current track.
		longPress(page, 1, "Stream");
		await(() -> audio.isPlaying());
		page.findViewById(R.id.stop).performClick();
		await(() -> audio.isStopped());

		List<AudioItem> moved = new ArrayList<>(page.playlist.items);
		// Reversing four items moves index 1 to index 2 (4 - 1 - 1).
		Collections.reverse(moved);
		Podcast5390_PlaylistManager.setCurrentPlaylist(new Playlist(page.playlist.getId(), "", moved));
		// The PLAYLIST_EXPANDED broadcast makes the page take up the reordered playlist, and its
		// current index must follow the stopped item to index 2.
		app.sendBroadcast(new Intent("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_EXPANDED")
				.addCategory(Intent.CATEGORY_DEFAULT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, page.playlist.getCurrentIndex());
		assertTrue(marker(page, 2), marker(page, 2).startsWith("indicator_current_track|"));
	}

	@Test
	public void leavingTheScreensBeforeTheirServicesConnectReleasesTheBinds() {
		Podcast5390 page = open().get();
		Podcast5390_PlaylistManager.setCurrentPlaylist(page.playlist);
		// The counted connections include the page opened above; the new activities are destroyed
		// before the looper runs their connections, so the count must come back unchanged.
		int bound = shadowOf(app).getBoundServiceConnections().size();
		Robolectric.buildActivity(Podcast5390.class, page.getIntent()).create().start().stop().destroy();
		Robolectric.buildActivity(Podcast5390_Episode.class, new Intent(page, Podcast5390_Episode.class)).create().start().stop().destroy();
		assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
	}
}
