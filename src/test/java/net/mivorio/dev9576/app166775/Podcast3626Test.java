/*
 * Drives one podcast page end to end through PodcastHarness. setUp clears the static current
 * playlist, serves the feed, registers the four episode file names and starts both services,
 * keeping them in fields for direct checks. Each test opens the page, acts through clicks, long
 * presses, menus or a broadcast, waits with await for the services or the playlist manager, and
 * compares rows, markers or screen text with fixed strings. Beyond list playback, the tests cover
 * the episode screen's options menu, its artist line, how it blinks and lets go of its services,
 * and playlists that grow ahead of the current track.
 */
package net.mivorio.dev9576.app166775;

import static net.mivorio.dev9576.app166775.PodcastHarness.longPress;
import static net.mivorio.dev9576.app166775.PodcastHarness.marker;
import static net.mivorio.dev9576.app166775.PodcastHarness.media;
import static net.mivorio.dev9576.app166775.PodcastHarness.rows;
import static net.mivorio.dev9576.app166775.PodcastHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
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
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Podcast3626 as the app runs it: opened from the navigation, with AudioService and
 * AudioCacheService bound, the services it starts run from their intents, and the show's feed and
 * episodes served from 127.0.0.1 (the JVM's HTTP proxy setting points the page's URLs there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Podcast3626Test {
	private static final String SHOW = "http://podcast3626.example.com/";
	/**
	 * Only two feed items; the list's first and last rows come from elsewhere. Item two has no
	 * pubDate and a bare "45" duration, which its row shows as 0:45.
	 */
	private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Show</title>"
			+ "<item><title>Episode one</title><enclosure url=\"" + SHOW + "episodes/one.mp3\" type=\"audio/mpeg\"/>"
			+ "<pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><description>First words</description><duration>1:30</duration></item>"
			+ "<item><title>Episode two</title><enclosure url=\"" + SHOW + "episodes/two.mp3\" type=\"audio/mpeg\"/>"
			+ "<description>Second words</description><duration>45</duration></item></channel></rss>";
	/**
	 * The four rows as fields joined with '|', shared by every check in the first test. Episode
	 * one's second field joins duration and description, and its third spells out the pubDate.
	 */
	private static final List<String> ROWS = List.of("About Podcast 3626|What the show is about||",
			"Episode one|1:30 - First words|January 1, 2024|", "Episode two|0:45 - Second words||",
			"Live session|Recorded in front of an audience||");

	/**
	 * JUnit creates a new instance per test, so each test gets a fresh harness and its app and
	 * requests list.
	 */
	private final PodcastHarness harness = new PodcastHarness();
	private final Application app = harness.app;
	private final List<String> requests = harness.requests;
	private AudioCacheService cache;
	private AudioService audio;

	@Before
	public void setUp() throws Exception {
		// Set before the services below are started, so they already see mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The current playlist is static and outlives a test, so it is cleared first.
		Podcast3626_PlaylistManager.setCurrentPlaylist(null);
		harness.serve(FEED);
		// One file name for each row, in row order.
		media(SHOW + "episodes/", "intro.mp3", "one.mp3", "two.mp3", "live-session.mp3");
		cache = harness.service(AudioCacheService.class, "AudioCache.action.START");
		audio = harness.service(AudioService.class, "audio.action.START", "audio.action.PLAY");
	}

	@After
	public void tearDown() {
		harness.close();
	}

	private void await(BooleanSupplier done) {
		harness.await(done);
	}

	/** Opens the page as the navigation does and waits for its list. */
	private ActivityController<Podcast3626> open() {
		// The predicate accepts any page; the controller is returned so a test can drive the
		// page's lifecycle.
		return harness.open(Podcast3626.class, page -> true);
	}

	private int feedRequests() {
		return harness.count("/feed.xml");
	}

	@Test
	public void theFeedIsExpandedIntoTheListThenTheSavedPlaylistLoads() {
		ActivityController<Podcast3626> first = open();
		assertEquals(ROWS, rows(first.get()));
		assertEquals(1, feedRequests());
		assertTrue(app.getFileStreamPath("Podcast3626_playlist.json").isFile());
		first.pause().stop().destroy();

		Podcast3626 again = open().get();
		assertEquals(ROWS, rows(again));
		// Unchanged after destroy and reopen, so the second page loaded the saved playlist without
		// a fetch.
		assertEquals(1, feedRequests());

		shadowOf(again).clickMenuItem(R.id.refresh);
		// The request count rises before the expansion ends, so the test waits for both.
		await(() -> feedRequests() == 2 && !Podcast3626_PlaylistManager.isLoadingOrExpanding(again));
		assertEquals(ROWS, rows(again));
	}

	@Test
	public void playFromTheListThenPauseNextAndStopShowInTheRows() {
		Podcast3626 page = open().get();
		// Row 0 is neither cached nor playing, so only download, stream and share choices appear;
		// "Stream" is then picked.
		assertEquals(List.of("Download and play", "Download", "Stream", "Share"), longPress(page, 0, "Stream"));
		await(() -> audio.isPlaying());
		assertEquals("indicator_playing|Streaming", marker(page, 0));
		assertEquals("none|", marker(page, 1));

		// Advances the clock by 2 s of playback, which is why the paused time may read 0:01 or
		// 0:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		page.findViewById(R.id.pause).performClick();
		await(() -> audio.isPaused());
		assertTrue(marker(page, 0), marker(page, 0).matches("indicator_paused\\|Paused at 0:0[12]"));

		page.findViewById(R.id.next).performClick();
		await(() -> audio.isPlaying() && audio.getCurrentIndex() == 1);
		assertEquals("indicator_playing|Streaming", marker(page, 1));
		assertEquals("none", marker(page, 0).split("\\|")[0]);

		page.findViewById(R.id.stop).performClick();
		await(() -> audio.isStopped());
		// No time passes before stop, so only the indicator is checked and not the status text.
		assertEquals("indicator_current_track", marker(page, 1).split("\\|")[0]);
	}

	@Test
	public void aDownloadedTrackPlaysFromTheCacheAndItsEpisodeOffersDelete() {
		Podcast3626 page = open().get();
		String url = SHOW + "episodes/live-session.mp3";
		// Gives the media player shadow a 60 s duration for the path the cache will write, so the
		// downloaded file can be prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.createPath(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		longPress(page, 3, "Download and play");
		await(() -> audio.isPlaying());
		assertTrue(requests.contains("/episodes/live-session.mp3"));
		assertTrue(cache.isCached(url));
		assertTrue(audio.isPlayingFromCache());
		assertEquals("indicator_playing|Playing", marker(page, 3));
		// Once the track is cached and playing, the menu offers playback controls and delete
		// instead of download.
		assertEquals(List.of("Pause", "Stop", "Rewind", "Delete download", "Share"), longPress(page, 3, null));

		ListView list = page.getListView();
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Podcast3626_Episode episode = Robolectric.buildActivity(Podcast3626_Episode.class, shadowOf(page).getNextStartedActivity())
				.setup().visible().get();
		// The menu depends on cache state, so both connections must be up before it is built.
		await(() -> episode.serviceBound && episode.cacheBound);
		MenuBuilder menu = new MenuBuilder(episode);
		episode.onCreateOptionsMenu(menu);
		// Visibility is set when the menu is prepared, so it is both created and prepared before
		// it is read.
		episode.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.delete).isVisible());
		// The track is cached, so delete is shown and download hidden.
		assertFalse(menu.findItem(R.id.download).isVisible());
	}

	@Test
	public void theEpisodeScreenShowsPlaysAndSeeksItsTrack() {
		Podcast3626 page = open().get();
		Playlist shown = Podcast3626_PlaylistManager.getCurrentPlaylist();
		AudioItemBuilder withArtist = new AudioItemBuilder(shown.getItem(1));
		withArtist.artist = "The Host";
		// Changes the manager's current playlist before the row is clicked, so the artist can only
		// appear if the episode screen reads that playlist.
		shown.items.set(1, withArtist.build());
		ListView list = page.getListView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ActivityController<Podcast3626_Episode> screen = Robolectric.buildActivity(Podcast3626_Episode.class,
				shadowOf(page).getNextStartedActivity()).setup().visible();
		Podcast3626_Episode episode = screen.get();
		await(() -> episode.serviceBound && episode.cacheBound);
		assertEquals("Episode one", text(episode, R.id.title_text));
		// Index 1 shown one-based against four rows.
		assertEquals("2 of 4", text(episode, R.id.track_text));
		assertEquals("Jan 1, 2024", text(episode, R.id.date_text));
		assertEquals("First words", text(episode, R.id.description_text));
		assertEquals("The Host", text(episode, R.id.artist_text));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.artist_text).getVisibility());
		assertEquals("1:30", text(episode, R.id.time_total));

		episode.findViewById(R.id.play).performClick();
		await(() -> audio.isPlaying());
		assertEquals(SHOW + "episodes/one.mp3", audio.getCurrentItem().getUrl());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
		assertEquals("Streaming", text(episode, R.id.status_text));

		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		seekBar.setProgress(30000);
		// Called directly with fromUser true to act as a user drag; the idle runs the seek this
		// posts.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.getPosition() >= 30000);
		assertEquals("0:30", text(episode, R.id.time_current));

		// Paused, the time blinks; once the screen is gone it no longer does.
		episode.findViewById(R.id.pause).performClick();
		await(() -> audio.isPaused());
		View time = episode.findViewById(R.id.time_current);
		int before = time.getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// After 500 ms paused, the visibility must have changed, which is how the blink is
		// observed.
		assertNotEquals(before, time.getVisibility());
		screen.pause().stop().destroy();
		before = time.getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Once the screen is destroyed, the visibility stays as it was.
		assertEquals(before, time.getVisibility());
	}

	@Test
	public void theEpisodeScreenOpenedWithoutATrackOffersPlay() {
		open();
		// The intent carries no track, so the screen has nothing to show or act on.
		Podcast3626_Episode episode = Robolectric.buildActivity(Podcast3626_Episode.class,
				new Intent(app, Podcast3626_Episode.class)).setup().visible().get();
		await(() -> episode.serviceBound && episode.cacheBound);
		ContextMenuBuilder menu = new ContextMenuBuilder(episode);
		episode.onCreateContextMenu(menu, episode.findViewById(R.id.buttons), null);
		// Without a track, Play is the only context menu entry.
		assertEquals(1, menu.size());
		assertEquals("Play", menu.getItem(0).getTitle().toString());
		MenuBuilder options = new MenuBuilder(episode);
		episode.onCreateOptionsMenu(options);
		episode.onPrepareOptionsMenu(options);
		assertFalse(options.findItem(R.id.delete).isVisible());
		// Without a track there is nothing to download or delete, so both options are hidden.
		assertFalse(options.findItem(R.id.download).isVisible());
	}

	@Test
	public void theEpisodeScreenLeftBeforeItsServicesConnectLetsThemGo() {
		open();
		ActivityController<Podcast3626_Episode> screen = Robolectric.buildActivity(Podcast3626_Episode.class,
				new Intent(app, Podcast3626_Episode.class)).create().start();
		// The looper has not run since start, so neither connection has reported in yet.
		assertFalse(screen.get().serviceBound || screen.get().cacheBound);
		int bound = shadowOf(app).getBoundServiceConnections().size();
		screen.stop().destroy();
		// The count taken after start includes the screen's two bindings, audio and cache, and
		// both must be released by stop and destroy.
		assertEquals(bound - 2, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void anEpisodeWithADateInAnotherFormatIsSharedWithoutIt() {
		Podcast3626 page = open().get();
		AudioItemBuilder dated = new AudioItemBuilder(page.playlist.getItem(1));
		// The feed's dates are RFC 822 style, like "Mon, 01 Jan 2024"; this date uses another
		// format, and the share text must then leave it out.
		dated.publicationDate = "January 1, 2024";
		page.playlist.items.set(1, dated.build());
		longPress(page, 1, "Share");
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals("Listening to Episode one " + SHOW + "episodes/one.mp3", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theRepeatAndShuffleButtonsCycleTheirModes() {
		Podcast3626 page = open().get();
		View repeat = page.findViewById(R.id.indicator_repeat_box);
		repeat.performClick();
		// The first click moves repeat from OFF, so the three clicks walk the whole cycle back to
		// OFF.
		assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
		repeat.performClick();
		assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		repeat.performClick();
		assertEquals(RepeatMode.OFF, audio.getRepeatMode());

		View shuffle = page.findViewById(R.id.indicator_shuffle_box);
		shuffle.performClick();
		assertEquals(PlayOrder.SHUFFLE, audio.getPlayOrder());
		// The mode must reach both the service and the page's playlist.
		assertEquals(PlayOrder.SHUFFLE, page.playlist.getPlayOrder());
		shuffle.performClick();
		assertEquals(PlayOrder.SEQUENTIAL, audio.getPlayOrder());
		assertEquals(PlayOrder.SEQUENTIAL, page.playlist.getPlayOrder());
		// The menu item sets shuffle directly rather than toggling it.
		shadowOf(page).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(PlayOrder.SHUFFLE, page.playlist.getPlayOrder());
	}

	@Test
	public void aStoppedTrackStaysCurrentWhenExpansionAddsAnEpisodeBeforeIt() {
		Podcast3626 page = open().get();
		longPress(page, 1, "Stream");
		await(() -> audio.isPlaying());
		page.findViewById(R.id.stop).performClick();
		await(() -> audio.isStopped());
		assertEquals("indicator_current_track", marker(page, 1).split("\\|")[0]);

		List<AudioItem> items = new ArrayList<>(page.playlist.items);
		AudioItemBuilder newer = new AudioItemBuilder();
		newer.title = "Episode zero";
		newer.url = SHOW + "episodes/zero.mp3";
		// Inserting at index 1 pushes the stopped track, episode one, from index 1 to index 2.
		items.add(1, newer.build());
		Podcast3626_PlaylistManager.setCurrentPlaylist(new Playlist(page.playlist.getId(), page.playlist.getName(), items));
		app.sendBroadcast(new Intent("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_EXPANDED")
				.addCategory(Intent.CATEGORY_DEFAULT));
		shadowOf(Looper.getMainLooper()).idle();
		// The new item has only a title and a URL, so its other fields are empty.
		assertEquals("Episode zero|||", rows(page).get(1));
		// The page must follow its stopped track to its new index rather than keep the old number.
		assertEquals(2, page.playlist.getCurrentIndex());
		assertEquals("none", marker(page, 1).split("\\|")[0]);
		assertEquals("indicator_current_track", marker(page, 2).split("\\|")[0]);
	}
}
