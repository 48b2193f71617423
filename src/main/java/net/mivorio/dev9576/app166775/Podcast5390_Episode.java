/*
 * Shows one playlist item in detail (title, date, description, artist, position and status) and
 * lets the user play, pause, stop, rewind, download, cancel or delete it. trackIndex names the
 * shown item, and nearly every method derives the current URI from it. onStart binds AudioService
 * and AudioCacheService and registers three broadcast receivers, which call back into this
 * screen's package-private methods. onStop saves the cache, unbinds and unregisters. Menu
 * visibility and the status text follow the cache state of the current URI, so they are refreshed
 * whenever a broadcast changes it.
 */
package net.mivorio.dev9576.app166775;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast5390_Episode extends SherlockActivity {
	/**
	 * -1 means not looked up yet; onCreate calls getIndex only while it is still -1.
	 */
	int navigationIndex = -1;
	/**
	 * Index into playlist of the shown item, -1 while none is shown; showTrack sets it,
	 * onSaveInstanceState saves it under "Track" and onCreate reads it back.
	 */
	int trackIndex = -1;
	/**
	 * Taken from Podcast5390_PlaylistManager; while it is null, nothing can be shown, played or
	 * downloaded.
	 */
	Playlist playlist;
	private View buttonsView;
	private ImageButton playButton, pauseButton;
	private ImageView backgroundImage;
	private MenuItem gotoTrackItem, downloadItem, cancelDownloadItem, deleteItem;
	/**
	 * Main-thread handler; the cache receiver posts its delayed refresh on it.
	 */
	final Handler handler = new Handler();
	AudioService audioService; // bound audio service
	boolean audioBound;
	/**
	 * Set as soon as bindService is called, so onStart does not bind again before the connection
	 * reports back; onStop unbinds when this flag or audioBound is set.
	 */
	private boolean audioBindRequested;
	private Podcast5390_Episode$AudioServiceReceiver audioReceiver;
	private Podcast5390_Episode$FileDownloaderReceiver downloaderReceiver;
	/**
	 * Mode used by the play entry; onStart replaces it with the preference value on each start.
	 */
	PlaybackMode playMode = PlaybackMode.STREAM;
	AudioCacheService cacheService; // bound cache service
	boolean cacheBound;
	/**
	 * Same role as audioBindRequested, for the cache service connection.
	 */
	private boolean cacheBindRequested;
	boolean cacheLoaded;
	private Podcast5390_Episode$AudioCacheServiceReceiver cacheReceiver;
	private EpisodeActionClickListener playClickListener = new EpisodeActionClickListener(this, (byte) 0);
	private EpisodePauseClickListener pauseClickListener = new EpisodePauseClickListener(this, (byte) 0);
	private ServiceConnection audioConnection = new EpisodeAudioConnection5390(this);
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
	/**
	 * Drives the blinking of the current-time text; startTimer is called only for the paused
	 * state, and stopTimer makes the text visible again.
	 */
	private RepeatingTimer blinkTimer = new RepeatingTimer(new EpisodeBlinkRunnable5390(this));
	/**
	 * Its shouldUseHomeAsUp answer is passed to setupActionBar in onCreate.
	 */
	private static GalleryHelper bridge = new GalleryHelper();
	/**
	 * When false, the options menu hides download, cancel and delete, and the context menu leaves
	 * out its two download entries.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of building share text.
	 */
	private boolean shareEnabled = false;
	/**
	 * Max and progress are in milliseconds: showTrack sets max to the duration in seconds times
	 * 1000, and syncProgress uses the service's duration and position.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	// blink phase of currentTimeText while paused
	boolean blinkVisible;
	private TextView statusText, totalTimeText;
	/**
	 * Download progress bar, looked up lazily by the receivers; it stays null if the layout has
	 * none.
	 */
	ProgressBar downloadProgress;
	/**
	 * Posted on the seek bar 1000 ms ahead by syncProgress while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast5390);
		final TextView statusLabel = (TextView) findViewById(R.id.status_text);
		if (statusLabel != null) {
			final String color = "#bebebe";
			// If parsing throws IllegalArgumentException, the label keeps its layout color.
			try {
				statusLabel.setTextColor(ColorUtil.parseColor(color));
			} catch (IllegalArgumentException ignored) {
			}
		}
		// grab references to control views
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		// The play button starts out with the play listener and the pause button with the pause
		// listener. updateControls later swaps the listener on the button container to match the
		// playback state.
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);
		// A negative navigation index means no match; the title then falls back to app_name.
		if (navigationIndex == -1)
			navigationIndex = ActionBarHelper.getIndex(this, "net.mivorio.dev9576.app166775.Podcast5390");
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, bridge.shouldUseHomeAsUp(this, "gallery"));
			if (navigationIndex >= 0)
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, navigationIndex));
			else
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
		}
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),  R.drawable.podcast5390_background_image);
		}
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7f333333);
		// handle incoming instance state, if available
		if (savedInstanceState != null) {
			// onSaveInstanceState always writes this key, so the restored value is -1 when no
			// track was shown; the track is drawn here only if playlist is already set, otherwise
			// onStart draws it.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}
		// if the start intent has not been processed yet, process it now
		if (playlist != null && trackIndex == -1) {
			// With trackIndex still -1, the TRACK_INDEX extra of the launching intent chooses the
			// track; onStart repeats this once a playlist is available.
			final Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast5390_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}
		LifecycleHooks.isDisabled();
		// Hardware volume keys change the music stream volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHooks.isReady();
		// if no playlist, try to get the playlist again
		if (playlist == null) {
			playlist = Podcast5390_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast5390_PlaylistManager.getCurrentPlaylist();
		}
		// if the start intent has not been processed yet, process it now
		if (playlist != null) {
			// A remembered track is redrawn, which also refreshes its status and menus; otherwise
			// the start intent's TRACK_INDEX chooses the track, and -1 (absent) shows nothing.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				// no track shown yet, process the start intent now
				Intent startIntent = getIntent();
				if (startIntent != null) {
					int index = startIntent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
						showTrack(index);
				}
			}
		}
		// Read on every start, so a mode changed on the preferences screen applies on return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		// BIND_AUTO_CREATE creates the service if needed; the bind intent carries the START action
		// and PLAYER_TYPE 2.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			final Intent startIntent = new Intent("net.mivorio.dev9576.app166775.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			startIntent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			final Intent cacheStartIntent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(cacheStartIntent, cacheConnection, BIND_AUTO_CREATE);
		}
		// create filter for broadcasts from the audio service
		if (audioReceiver == null) {
			// Receivers are created only when null, and onStop sets them back to null, so each
			// start registers exactly one of each.
			final IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast5390_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		// create filter for broadcasts from the file downloader
		if (downloaderReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"net.mivorio.dev9576.app166775.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.PROGRESS");
			filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.CANCELLED");
			filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast5390_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerReceiver(downloaderReceiver, filter);
		}
		// create filter for broadcasts from the audio cache service
		if (cacheReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADING");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast5390_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, filter);
		}
		// if playing, re-acquire progress information
		syncProgress();
	}

	/**
	 * Adds an entry in group 0 only if the menu has no item with that id yet, so the branches
	 * below can request the same entry without duplicates.
	 */
	private static void addMenuItem(final ContextMenu menu, final int resId, final int stringId) {
		if (menu.findItem(resId) == null)
			menu.add(0, resId, 0, stringId);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(menu, view, contextMenuInfo);
		if (menu == null)
			return;
		// Without a bound cache service or a playlist, the menu shows only its header, not even
		// rewind or delete.
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		// without cache service or playlist, no options are available
		if (cacheService == null || playlist == null)
			return;
		// get the selected item, if available
		final AudioItem item = playlist.getItem(trackIndex);
		// if not a remote file, no download options are available
		boolean isRemote = item != null && item.isRemote();
		// A missing item counts as not remote; local items and cached items get only playback
		// entries, while remote uncached items get download and stream entries. With no audio
		// service, isPlayingCurrentTrack is false, so play is always offered. Ids 11 to 19 are
		// handled in onContextItemSelected.
		if (!isRemote || cacheService.isCached(getCurrentUri())) {
			// no downloading options are available
			if (audioService == null) {
				// can't query playback status
				if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
			} else {
				// based on playback status, determine which options are available
				if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				// Pause needs this screen's track to be playing now; stop also accepts paused.
				if (isPlayingCurrentTrack() && audioService.isPlaying())
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		} else {
			// downloading and streaming options are available
			if (downloadsEnabled && canDownload(getCurrentUri())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			// if downloading, provide an option to cancel the download
			if (isDownloading(getCurrentUri()))
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			final String uri = getCurrentUri();
			boolean canStream = false;
			if (cacheService != null) {
				final CacheState state = cacheService.getState(uri);
				// Streaming is offered only when the item is not already streaming, downloading,
				// downloaded, playing or paused; a QUEUED item, for example, can still be
				// streamed.
				canStream = state != CacheState.STREAMING && state != CacheState.DOWNLOADING
						&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING
						&& state != CacheState.PAUSED;
			}
			if (canStream)
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			// based on playback status, determine which options are available
			if (isPlayingCurrentTrack() && audioService.isPlaying())
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		}
		// Rewind appears whenever the shown position is past 0, whatever the playback state.
		if (seekBar != null && seekBar.getProgress() > 0)
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		// if downloaded, provide an option to delete the file
		if (cacheService.isCached(getCurrentUri()))
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 0 is built by DialogFactory; any other id goes to the default handling.
		switch (id) {
			case 0:
				return DialogFactory.create(this);
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			// Go-to-current shows only when the service plays from this playlist and the
			// playlist's current index is neither -1 nor the shown one: shown 2 with current 5
			// shows it, current 2 hides it.
			if (playlist == null || audioService == null)
				gotoTrackItem.setVisible(false);
			else {
				final boolean onPlaylist = playlist.hasId(audioService.getPlaylistId());
				final int currentIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(onPlaylist && currentIndex != -1
						&& currentIndex != trackIndex);
			}
		}
		if (downloadsEnabled) {
			if (cacheService != null && playlist != null) {
				final String uri = getCurrentUri();
				final AudioItem item = playlist.getItem(trackIndex);
				// Download and cancel need a remote, uncached item and delete a remote, cached
				// one; cancel shows here for QUEUED as well as DOWNLOADING, through isDownloading.
				final boolean isDownloadable = item != null && item.isRemote() && !cacheService.isCached(uri);
				if (downloadItem != null)
					downloadItem.setVisible(isDownloadable && canDownload(uri));
				if (cancelDownloadItem != null)
					cancelDownloadItem.setVisible(isDownloadable && isDownloading(uri));
				if (deleteItem != null)
					deleteItem.setVisible(item != null && item.isRemote()
							&& cacheService.isCached(getCurrentUri()));
			} else {
				if (downloadItem != null)
					downloadItem.setVisible(false);
				if (cancelDownloadItem != null)
					cancelDownloadItem.setVisible(false);
				if (deleteItem != null)
					deleteItem.setVisible(false);
			}
		} else {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Kept in fields so updateDownloadMenu and updateGotoItem can change their visibility
		// later when broadcasts arrive.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				// use a private history file
				provider.setShareHistoryFileName("share_history.xml");
				String info = "";
				final String title = getTitle().toString();
				if (playlist != null) {
					final AudioItem shownItem = playlist.getItem(trackIndex);
					if (shownItem != null) {
						info = shownItem.getTitle();
						String artist = shownItem.getArtist(), album = shownItem.getAlbum(), published = shownItem.getPubDate();
						final boolean hasArtist = artist != null && artist.length() > 0;
						final boolean hasAlbum = album != null && album.length() > 0;
						final boolean hasDate = published != null && published.length() > 0;
						// The text is the title, then whichever of artist, album and date exist in
						// parentheses, then the URL: title "Ep 1", artist "Ann", no album and a
						// parseable date give "Ep 1 (Ann, <short date>) <url>". A date that fails
						// to parse is left out.
						if (hasArtist || hasAlbum || hasDate) {
							info += " (";
							if (hasArtist) {
								info += artist;
								if (hasAlbum)
									info += ", " + album;
								if (hasDate) {
									final Date date = DateParser.parse(published);
									if (date != null)
										info += ", "
												+ DateUtils.formatDateTime(this, date.getTime(),
												DateUtils.FORMAT_SHOW_DATE
														| DateUtils.FORMAT_ABBREV_ALL);
								}
							} else if (hasAlbum) {
								info += album;
								if (hasDate) {
									final Date date = DateParser.parse(published);
									if (date != null)
										info += ", "
												+ DateUtils.formatDateTime(this, date.getTime(),
												DateUtils.FORMAT_SHOW_DATE
														| DateUtils.FORMAT_ABBREV_ALL);
								}
							} else if (hasDate) {
								final Date date = DateParser.parse(published);
								if (date != null)
									info += DateUtils.formatDateTime(this, date.getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
							}
							info += ')';
						}
						info = info + ' ' + shownItem.getUrl();
					}
				} else
					info = title;
				// create an intent to issue a share request
				final Intent intent = new Intent(Intent.ACTION_SEND);
				// add text as an extra value to the intent
				intent.setType("text/plain");
				// Without a playlist the shared text is the screen title; either way it fills the
				// listening_to string.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, info));
				// set the share intent
				provider.setShareIntent(intent);
			}
		} else
			menu.removeItem(R.id.share);
		// add additional menu items
		ActionBarHelper.addMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.preferences:
				final Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesIntent);
				return true;
			case R.id.stop:
				// Stop is sent only when the audio service plays from this playlist, so playback
				// of another playlist is left alone.
				if (isPlaybackInPlaylist()) {
					final Intent stopIntent = new Intent("net.mivorio.dev9576.app166775.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			case R.id.download:
				if (cacheService != null) {
					// since a service is available, use it to initiate the download
					cacheService.download(getCurrentUri(), false, false);
					return true;
				}
				// Without a bound cache service the request goes to AudioCacheService as a
				// DOWNLOAD intent carrying the URI and AUTOPLAY false.
				final Intent downloadIntent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", getCurrentUri());
				downloadIntent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);
				startService(downloadIntent);
				return true;
			case R.id.cancel_download:
				// With no bound cache service, cancelling does nothing.
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUri());
				return true;
			case R.id.goto_current_track:
				if (playlist != null) {
					final int currentIndex = playlist.getCurrentIndex();
					// -1 means the playlist has no current item, which the toast reports.
					if (currentIndex != -1)
						showTrack(currentIndex);
					else
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return true;
			case R.id.rewind:
				if (isPlaybackInPlaylist()) {
					// Seeks whatever item of this playlist the service is on, and resets the
					// stored progress of the playlist's current item; the bar resets only if that
					// item is also the one shown.
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						final AudioItem playingItem = playlist.getCurrentItem();
						if (playingItem != null)
							cacheService.setProgress(playingItem.getUrl(), 0);
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.delete:
				// Without a bound service the delete is sent as a DELETE intent with the URI.
				if (cacheService != null)
					cacheService.deleteItem(getCurrentUri());
				else {
					final Intent deleteIntent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				return true;
		}
		// handle additional menu items
		if (ActionBarHelper.handleMenuItem(this, item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// Ids are those added in onCreateContextMenu; entries that use the cache service fall back
		// to an intent when it is not bound.
		switch (item.getItemId()) {
			case 11: // download and play
				if (cacheService != null) {
					// since a cache service is available, use it to initiate the download
					cacheService.download(getCurrentUri(), false, true);
					return true;
				}
				// AUTOPLAY true makes the cache receiver start playback once the file is
				// downloaded or found already cached.
				final Intent downloadAndPlayIntent = new Intent(
						"net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadAndPlayIntent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", getCurrentUri());
				downloadAndPlayIntent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", true);
				startService(downloadAndPlayIntent);
				return true;
			case 12: // download
				if (cacheService != null) {
					// since a cache service is available, use it to initiate the download
					cacheService.download(getCurrentUri(), false, false);
					return true;
				}
				final Intent downloadIntent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", getCurrentUri());
				downloadIntent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);
				startService(downloadIntent);
				return true;
			case 13: // cancel download
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUri());
				return true;
			case 14: // stream
				// Stream forces STREAM mode, while play (15) uses the preferred mode read in
				// onStart.
				playTrack(PlaybackMode.STREAM);
				return true;
			case 15: // play
				playTrack(playMode);
				return true;
			case 16: // pause
				// Pause is sent only if the service is playing this very track, and pausePlayback
				// checks the same again.
				if (isPlayingCurrentTrack())
					pausePlayback();
				return true;
			case 17: // stop
				if (isPlaybackInPlaylist()) {
					final Intent stopIntent = new Intent("net.mivorio.dev9576.app166775.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			case 18: // rewind
				// Same steps as the rewind item of the options menu.
				if (isPlaybackInPlaylist()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						final AudioItem playingItem = playlist.getCurrentItem();
						if (playingItem != null)
							cacheService.setProgress(playingItem.getUrl(), 0);
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case 19: // delete
				if (cacheService != null)
					cacheService.deleteItem(getCurrentUri());
				else {
					final Intent deleteIntent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent lets later getIntent calls, as in onStart, see the new extras; the
			// playlist is replaced only when the manager returns one.
			setIntent(intent);
			final Playlist p = Podcast5390_PlaylistManager.getCurrentPlaylist();
			if (p != null)
				playlist = p;
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1)
				showTrack(index);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleHooks.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		LifecycleHooks.release();
		LifecycleHooks.stop();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves to the same file name that the cache receiver's LOADED branch checks for.
		if (cacheService != null) {
			cacheService.saveCache("Podcast5390_cache.dat");
		} else {
			final Intent saveCacheIntent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.SAVE_CACHE",
					null, getApplicationContext(), AudioCacheService.class);
			saveCacheIntent.putExtra("net.mivorio.dev9576.app166775.extra.FILENAME", "Podcast5390_cache.dat");
			startService(saveCacheIntent);
		}
		// Unbinds when a bind is active or requested, then clears both flags and the service
		// reference, so the next onStart binds again.
		if (audioBound || audioBindRequested) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		if (cacheBound || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		// Each receiver is unregistered and set to null, so onStart registers fresh ones.
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// The blink stops with the screen; the audio connection starts it again for a paused track.
		stopTimer();
		// Clearing these cached views makes setStatus, setStatusText and getSeekBar look them up
		// again.
		statusText = null;
		seekBar = null;
		LifecycleHooks.clearState();
	}

	@Override
	protected void onDestroy() {
		LifecycleHooks.start();
		super.onDestroy();
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Makes item index the shown track and redraws everything for it; a null playlist or an index
	 * with no item leaves the screen and trackIndex unchanged.
	 */
	void showTrack(int index) {
		if (playlist == null)
			return;
		final AudioItem item = playlist.getItem(index);
		if (item == null)
			return;
		trackIndex = index;
		final String title = item.getTitle();
		final String description = item.getDescription();
		String date = "";
		// A parseable date is shown relative to now with minute resolution; an unparseable one is
		// shown as the raw string.
		if (item.getPubDate() != null && item.getPubDate().length() > 0) {
			final Date parsedDate = DateParser.parse(item.getPubDate());
			final Date now = new Date();
			if (parsedDate != null) {
				date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(),
						now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
						.toString();
			} else
				date = item.getPubDate();
		}
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null)
			titleText.setText(title);
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// The label is 1-based: trackIndex 0 in a playlist of 5 passes 1 and 5 to x_of_y.
			final String trackLabel = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackLabel);
				trackText.setVisibility(TextView.VISIBLE);
			}
		} else if (trackText != null)
			trackText.setVisibility(TextView.GONE);
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (date != null && date.length() > 0) {
			if (dateText != null) {
				dateText.setText(date);
				dateText.setVisibility(TextView.VISIBLE);
			}
		} else if (dateText != null)
			dateText.setVisibility(TextView.GONE);
		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null) {
			// A null description shows the no_description string.
			if (description != null)
				descriptionText.setText(description);
			else
				descriptionText.setText(getString(R.string.no_description));
		}
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		String artist = item.getArtist();
		// getArtist must return a non-null value here; an empty artist hides the heading, the rule
		// and the text.
		if (artist.length() > 0) {
			if (artistHeading != null)
				artistHeading.setVisibility(TextView.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(TextView.VISIBLE);
			}
		} else {
			if (artistHeading != null)
				artistHeading.setVisibility(TextView.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistText != null)
				artistText.setVisibility(TextView.GONE);
		}
		// Cache state and stored progress are applied first, so the playback state handled below
		// can override them.
		updateStatusFor(item.getUrl());
		restoreProgress(item.getUrl());
		// The duration is in seconds and the bar in milliseconds, so 90 gives a max of 90000; a
		// duration of 0 keeps the previous total and max.
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormat.formatSeconds(item.getDuration()));
			if (getSeekBar() != null)
				seekBar.setMax(item.getDuration() * 1000);
		}
		updateGotoItem();
		updateDownloadMenu();
		// Mirrors the audio receiver's STATE_CHANGED branch, driven by the bound service's current
		// state.
		if (audioService != null) {
			updateControls(audioService.isPlaying());
			// update status based on playback state
			final PlaybackState status = audioService.getState();
			if (status == PlaybackState.Playing) {
				syncProgress();
				stopTimer();
				setStatus(resolveState(getCurrentUri(), CacheState.PLAYING));
			} else if (status == PlaybackState.Paused) {
				// The blink timer runs only while paused.
				startTimer();
				setStatus(CacheState.PAUSED);
			} else if (status == PlaybackState.Stopped) {
				resetProgress();
				stopTimer();
				setStatus(resolveState(getCurrentUri(), CacheState.STOPPED));
			} else if (status == PlaybackState.Preparing) {
				stopTimer();
				if (playlist != null) {
					final AudioItem shownItem = playlist.getItem(trackIndex);
					if (shownItem != null && shownItem.isRemote()
							&& (cacheService == null || !cacheService.isCached(shownItem.getUrl())))
						setStatusText(getString(R.string.buffering));
				}
			}
		}
		final String label = "Podcast (" + ActionBarHelper.getTitle(this, navigationIndex) + ")";
	}

	/**
	 * Looks the bar up once and keeps it in seekBar; returns null when the layout has none.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * The cache state wins unless it is NONE: DOWNLOADED from the cache gives DOWNLOADED, while
	 * NONE or no bound service gives defaultState.
	 */
	final CacheState resolveState(final String uri, final CacheState defaultState) {
		CacheState state = CacheState.NONE;
		if (cacheService != null)
			state = cacheService.getState(uri);
		if (state != CacheState.NONE)
			return state;
		else
			return defaultState;
	}

	final void setCurrentTime(final String text) {
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(text);
	}

	private void setTotalTime(final String text) {
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(text);
	}

	/**
	 * Shown only while the service plays from this playlist and its current item is not the shown
	 * one; the menu is invalidated only when visibility changes.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			final boolean visible = gotoTrackItem.isVisible();
			final boolean show = audioService != null && trackIndex != -1 && isPlaybackInPlaylist()
					&& !(playlist != null && playlist.getCurrentIndex() == trackIndex);
			if (visible != show) {
				gotoTrackItem.setVisible(show);
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Bar position in milliseconds, 0 without a bar; sent as SEEK_TO so playback starts where the
	 * bar stands.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void updateStatusFor(String uri) {
		if (cacheService != null)
			setStatus(cacheService.getState(uri));
	}

	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	final void startTimer() {
		if (blinkTimer != null)
			blinkTimer.start();
	}

	final void stopTimer() {
		// Does nothing until setCurrentTime has found the time text; after stopping, it forces the
		// text visible in case blinking left it hidden.
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(TextView.VISIBLE);
		}
	}

	/**
	 * Only a positive stored position moves the bar; 0 leaves it where it is.
	 */
	final void restoreProgress(String uri) {
		if (cacheService != null) {
			final int seekPos = cacheService.getProgress(uri);
			if (seekPos > 0 && getSeekBar() != null) {
				seekBar.setProgress(seekPos);
				setCurrentTime(TimeFormat.formatMillis(seekPos));
			}
		}
	}

	final void updateControls(final boolean isPlaying) {
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		// The button container takes the listener of the opposite action, pause while playing and
		// play otherwise, and only one of the two buttons is visible.
		if (buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns "" when there is no playlist or no item at trackIndex. isCurrentUri never matches an
	 * empty string, so broadcasts are then ignored.
	 */
	final String getCurrentUri() {
		return playlist != null && playlist.getItem(trackIndex) != null ? playlist.getItem(trackIndex).getUrl() : "";
	}

	final void setStatus(CacheState state) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			// STOPPED and READY clear the text; every other state shows its own label.
			if (state == CacheState.STOPPED || state == CacheState.READY)
				statusText.setText("");
			else
				statusText.setText(state.getLabel(this));
		}
	}

	final void setStatusText(final String text) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(text);
	}

	private boolean isPlayingCurrentTrack() {
		// True only when the bound service plays from this playlist and its index equals
		// trackIndex.
		return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId()) //
				&& audioService.getCurrentIndex() == trackIndex;
	}

	/**
	 * startService delivers the action; if the audio service is not bound yet, the same intent is
	 * used to bind, otherwise progress is resynced at once.
	 */
	void launchService(final Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else
			syncProgress();
	}

	void playTrack(PlaybackMode playbackMode) {
		if (playlist == null || !playlist.isValidIndex(trackIndex))
			return;
		// The service gets this playlist and is reset before any PLAY intent, so TRACK_INDEX
		// refers to this playlist.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setActive(true);
		}
		final AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
			return;
		if (item.isLocalFile() || item.isAsset()) {
			final Intent intent = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
			// Local files and assets play at once; the position is also stored in the cache
			// service so the track resumes there later.
			final int seekPosition = getSeekPosition();
			intent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", seekPosition);
			if (cacheService != null)
				cacheService.setProgress(item.getUrl(), seekPosition);
			setStatus(CacheState.PLAYING);
			launchService(intent);
			return;
		}
		if (item.isLiveStream() || !item.isRemote())
			return;
		if (cacheService == null) {
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG)
					.show();
			return;
		}
		// prepare download or streaming
		final String uri = item.getUrl();
		if (cacheService.isCached(uri)) {
			// file has been downloaded, play it from cache
			final Intent intent = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
			final int seekPosition = getSeekPosition();
			intent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", seekPosition);
			cacheService.setProgress(item.getUrl(), seekPosition);
			// Status says STREAMING when the service is already streaming this same URI, otherwise
			// PLAYING.
			if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUrl())
					&& audioService.isStreaming())
				setStatus(CacheState.STREAMING);
			else
				setStatus(CacheState.PLAYING);
			launchService(intent);
		} else if (playbackMode == PlaybackMode.STREAM) {
			// file has not been downloaded, but streaming is available
			final Intent intent = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
			// pass current seeking position
			final int seekPosition = getSeekPosition();
			intent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", seekPosition);
			cacheService.setProgress(item.getUrl(), seekPosition);
			// Conversely, a service already playing this URI from the cache keeps PLAYING.
			if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUrl())
					&& audioService.isPlayingFromCache())
				setStatus(CacheState.PLAYING);
			else
				setStatus(CacheState.STREAMING);
			launchService(intent);
		} else if (canDownload(item.getUrl())) {
			// file not been downloaded, no streaming available
			if (uri != null && uri.length() > 0) {
				// Needs external storage; download gets the same arguments as the
				// download-and-play entry, so the cache receiver starts playback when it finishes.
				if (ConnectivityChecker.isExternalStorageAvailable()) {
					final int seekPosition = getSeekPosition();
					cacheService.setProgress(item.getUrl(), seekPosition);
					// since a service is available, use it to initiate the download
					if (!cacheService.download(uri, false, true))
						Toast.makeText(this, R.string.error_unable_to_start_download,
								Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(this, R.string.error_external_storage_not_available,
							Toast.LENGTH_LONG).show();
			}
		}
	}

	private boolean canDownload(final String uri) {
		// False without a cache service; NONE or ERROR allow a download, while QUEUED,
		// DOWNLOADING, DOWNLOADED and PLAYING refuse it.
		boolean canDownload = false;
		if (cacheService != null) {
			final CacheState state = cacheService.getState(uri);
			canDownload = state != CacheState.QUEUED && state != CacheState.DOWNLOADING
					&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
		}
		return canDownload;
	}

	private boolean isPlaybackInPlaylist() {
		// Any item of this playlist counts, unlike isPlayingCurrentTrack.
		return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId());
	}

	private boolean isDownloading(final String uri) {
		boolean downloading = false;
		if (cacheService != null) {
			final CacheState state = cacheService.getState(uri);
			// False without a cache service; only QUEUED or DOWNLOADING count.
			downloading = state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
		}
		return downloading;
	}

	/**
	 * Applies the rules of onPrepareOptionsMenu to the built menu, except that cancel shows only
	 * for DOWNLOADING; invalidateOptionsMenu runs only if some visibility changed.
	 */
	final void updateDownloadMenu() {
		boolean invalidate = false;
		if (cacheService != null && playlist != null) {
			final String uri = getCurrentUri();
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean isDownloadable = item != null && item.isRemote() && !cacheService.isCached(uri);
			if (downloadItem != null) {
				final boolean visible = downloadItem.isVisible(), show = isDownloadable
						&& canDownload(uri);
				if (visible != show) {
					downloadItem.setVisible(show);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				final boolean visible = cancelDownloadItem.isVisible();
				final boolean show = isDownloadable && cacheService != null
						&& cacheService.getState(uri) == CacheState.DOWNLOADING;
				if (visible != show) {
					cancelDownloadItem.setVisible(show);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				final boolean visible = deleteItem.isVisible();
				final boolean show = item != null && item.isRemote()
						&& cacheService.isCached(getCurrentUri());
				if (visible != show) {
					deleteItem.setVisible(show);
					invalidate = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		if (invalidate)
			invalidateOptionsMenu();
	}

	final void pausePlayback() {
		final boolean isActive = audioService != null && playlist != null
				&& (playlist.hasId(audioService.getPlaylistId())) && audioService.getCurrentIndex() == trackIndex;
		if (isActive) {
			// The cache state is set to PAUSED before PAUSE is sent, so the stored state is
			// already correct before the broadcast arrives.
			if (cacheService != null)
				cacheService.setState(getCurrentUri(), CacheState.PAUSED);
			final Intent intent = new Intent("net.mivorio.dev9576.app166775.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	final boolean isCurrentUri(final String uri) {
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}

	@Override
	public void onBackPressed() {
		LifecycleHooks.onBackPressed(this);
		// The lifecycle hook runs before the screen finishes.
		finish();
	}

	/** Synchronize displayed progress information with audio service. */
	final void syncProgress() {
		// Always looks the bar up again, replacing any cached view, and returns before changing
		// anything when the audio service is not bound.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null)
			return;
		final boolean onPlaylist = playlist != null && playlist.hasId(audioService.getPlaylistId());
		final boolean currentTrack = onPlaylist && audioService.getCurrentIndex() == trackIndex;
		// A prepared service on this track supplies max and position in milliseconds; otherwise
		// the position stored in the cache service is shown.
		if (audioService.isPrepared() && currentTrack) {
			seekBar.setMax(audioService.getDuration());
			int progress = audioService.getPosition();
			if (progress > 0) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormat.formatMillis(progress));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			int duration = audioService.getDuration();
			if (duration > 0)
				setTotalTime(TimeFormat.formatMillis(duration));
			else
				setTotalTime("0:00");
			// The updater is posted 1 s ahead only while the service plays.
			if (audioService != null && audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000);
		} else {
			final AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
			if (cacheService != null && item != null) {
				int progress = cacheService.getProgress(item.getUrl());
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormat.formatMillis(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else
				seekBar.setProgress(0);
		}
		// A new listener is set on every call.
		seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
		// The pause control shows only when the service is playing this track; otherwise the play
		// button returns.
		final boolean isPlaying = audioService != null && audioService.isPlaying() && currentTrack;
		updateControls(isPlaying);
	}
}
