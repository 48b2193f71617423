package net.mivorio.dev9576.app166775;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Plays the tracks of the Playlist the pages hand it (bound through ServiceBinder) on the intents
 * they send: PLAY (TRACK_INDEX, SEEK_TO, PLAYER_TYPE), PAUSE, STOP, SKIP, REWIND and URL (the
 * intent's data). It tells the pages by broadcast: STATE_CHANGED (STATE, PLAYER_TYPE,
 * CURRENT_ITEM), POSITION_CHANGED (SEEK_POSITION, FILE) while playing, TRACK_CHANGED
 * (TRACK_INDEX), NOW_PLAYING_TEXT_CHANGED and ERROR (ERROR_MESSAGE). While a track is on, a
 * notification shows what plays. It follows audio focus, plays cached files through
 * AudioCacheService and keeps their state and position there, and for a live stream first checks
 * that it is on air, then polls what it plays now.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, AudioFocusCallback {
	private static final String PREFIX = "net.mivorio.dev9576.app166775.";
	private static final String ACTION_URL = PREFIX + "audio.action.URL";
	private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
	private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	private static final float DUCK_VOLUME = 0.2f;

	static final long METADATA_INTERVAL_WIFI = 15000L;
	static final long METADATA_INTERVAL_MOBILE = 30000L;
	static final long METADATA_RETRY_INTERVAL_WIFI = 10000L;
	static final long METADATA_RETRY_INTERVAL_MOBILE = 20000L;
	static final int MAX_METADATA_RETRIES_WIFI = 10;
	static final int MAX_METADATA_RETRIES_MOBILE = 5;
	static final long STREAM_INFO_INTERVAL_WIFI = 30000L;
	static final long STREAM_INFO_INTERVAL_MOBILE = 60000L;

	MediaPlayerWrapper player;
	Playlist playlist;
	/** What plays (or last played); the metadata listeners replace it with a retitled copy. */
	AudioItem currentItem = AudioItem.empty();
	PlaybackState state = PlaybackState.Stopped;
	AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
	AudioFocusHelper audioFocusHelper;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	int metadataRetryCount;
	boolean stopRequested;
	Handler handler;
	/** Starts a live stream once its status says it is on air. */
	Runnable delayedRunnable;
	/** Ticks twice a second: position broadcasts and the scheduled polls. */
	RepeatingTimer playbackTimer;
	private AudioServiceCacheConnection cacheConnection;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private int playerType;
	private boolean active;
	private boolean cacheEnabled;
	private boolean playingFromCache;
	private boolean streaming;
	private boolean pausedByFocusLoss;
	private int pendingSeek = -1;
	private String metadataRequestUrl;
	private long metadataRequestTime;
	private String streamInfoRequestUrl;
	private long streamInfoRequestTime;
	private Cancelable statusTask;
	private Cancelable metadataTask;
	private Cancelable streamInfoTask;
	private Cancelable trackInfoTask;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		playbackTimer = new RepeatingTimer(new ServiceActionRunnable(this));
		player = new MediaPlayerWrapper();
		player.onPreparedListener = this;
		player.onCompletionListener = this;
		player.onErrorListener = this;
		audioFocusHelper = new AudioFocusHelper(this, this);
		cacheConnection = new AudioServiceCacheConnection(this);
		bindService(new Intent(PREFIX + "AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		if (state != PlaybackState.Stopped) {
			stopPlayback();
		}
		player.release();
		onPlayerReleased();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	/** Binding with PLAYER_TYPE records it; getPlayerType() gives it back. */
	@Override
	public IBinder onBind(Intent intent) {
		if (intent.hasExtra(EXTRA_PLAYER_TYPE)) {
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
		}
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				processPlayRequest(intent);
			} else if (getPauseAction().equals(action)) {
				processPauseRequest(true);
			} else if (getSkipAction().equals(action)) {
				processSkipRequest();
			} else if (getStopAction().equals(action)) {
				processStopRequest();
			} else if (getRewindAction().equals(action)) {
				processRewindRequest();
			} else if (ACTION_URL.equals(action)) {
				processUrlRequest(intent);
			}
		}
		return getStartMode();
	}

	int getStartMode() {
		return START_STICKY;
	}

	int getNotificationId() {
		return 2;
	}

	public String getPlayAction() {
		return PREFIX + "audio.action.PLAY";
	}

	public String getPauseAction() {
		return PREFIX + "audio.action.PAUSE";
	}

	public String getStopAction() {
		return PREFIX + "audio.action.STOP";
	}

	public String getSkipAction() {
		return PREFIX + "audio.action.SKIP";
	}

	public String getRewindAction() {
		return PREFIX + "audio.action.REWIND";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Takes up the playlist just handed over without starting anything: it shows the service's state
	 * and, while a track is on, has it as its current track.
	 */
	public void reset() {
		if (playlist != null) {
			playlist.setState(state);
			int index = playlist.indexOf(currentItem);
			if (state != PlaybackState.Stopped && index >= 0) {
				playlist.setCurrentIndex(index);
			}
		}
	}

	/** A page sets it before it plays, pauses or stops; a stop clears it. */
	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public int getCurrentIndex() {
		return playlist != null ? playlist.getCurrentIndex() : -1;
	}

	public String getPlaylistId() {
		return playlist != null ? playlist.getId() : null;
	}

	public PlaybackState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** True while the player knows the track's duration and position. */
	public boolean isPrepared() {
		return player.canRun(PlayerCommand.SEEK_TO);
	}

	public int getPosition() {
		return player.getCurrentPosition();
	}

	public int getDuration() {
		return player.getDuration();
	}

	/** The track plays from the network. */
	public boolean isStreaming() {
		return state != PlaybackState.Stopped && streaming;
	}

	public boolean isPlayingFromCache() {
		return state != PlaybackState.Stopped && playingFromCache;
	}

	/** The PLAYER_TYPE the pages bound or played with (they use 2). */
	public int getPlayerType() {
		return playerType;
	}

	/** The title of what plays (a live stream's song, a file's tag title), or no_track when stopped. */
	public String getNowPlayingText() {
		if (state == PlaybackState.Stopped) {
			return getString(R.string.no_track);
		}
		String text = currentItem.getTitle();
		int index = playlist != null ? playlist.indexOf(currentItem) : -1;
		if (text.length() == 0) {
			text = index >= 0 ? playlist.getItem(index).getTitle() : currentItem.getUrl();
		}
		return text;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
		}
	}

	/** With the cache on, cached tracks play from their files and their state and position are kept. */
	public void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	/**
	 * Plays the playlist's track at TRACK_INDEX (default the current one) from SEEK_TO. The track
	 * already on is not started over: it only seeks, and resumes when paused.
	 */
	void processPlayRequest(Intent intent) {
		if (intent.hasExtra(EXTRA_PLAYER_TYPE)) {
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
		}
		int seekTo = intent.getIntExtra(PREFIX + "extra.SEEK_TO", -1);
		if (playlist != null) {
			// A playlist with no current track yet (index -1) starts at its first track.
			int index = Math.max(intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex()), 0);
			AudioItem item = playlist.getItem(index);
			if (item != null && state != PlaybackState.Stopped && item.isSameAs(currentItem)) {
				if (seekTo >= 0) {
					seekTo(seekTo);
				}
				if (state == PlaybackState.Paused) {
					resume();
				}
			} else if (item != null) {
				playlist.setCurrentIndex(index);
				startTrack(item, seekTo);
			}
		}
	}

	/** fromUser is false for a pause on losing audio focus, which regaining it resumes. */
	void processPauseRequest(boolean fromUser) {
		if (state == PlaybackState.Playing && player.canRun(PlayerCommand.PAUSE)) {
			player.pause();
			pausedByFocusLoss = !fromUser;
			setState(PlaybackState.Paused);
			updateNotification(buildNotification());
			onPlayerPaused();
		}
	}

	void processSkipRequest() {
		if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
			startTrack(playlist.getCurrentItem(), -1);
		}
	}

	void processRewindRequest() {
		if (playlist != null && playlist.previous()) {
			startTrack(playlist.getCurrentItem(), -1);
		}
	}

	void processStopRequest() {
		stopRequested = true;
		active = false;
		stopPlayback();
	}

	/** Plays the URL in the intent's data on its own, outside the playlist. */
	void processUrlRequest(Intent intent) {
		String url = intent.getDataString();
		if (url != null) {
			AudioItemBuilder item = new AudioItemBuilder();
			item.url = url;
			item.title = url;
			startTrack(item.build(), -1);
		}
	}

	public void seekTo(int msec) {
		if (isPrepared()) {
			player.seekTo(msec);
			sendPosition(msec);
		} else {
			pendingSeek = msec;
		}
	}

	/** Moves past the track at url when it is still the one on; with no track after it, stops. */
	void playNext(String url) {
		if (currentItem.getUrl().equals(url)) {
			if (playlist != null && url.equals(playlist.getCurrentUrl()) && playlist.next(AdvanceReason.COMPLETED)) {
				startTrack(playlist.getCurrentItem(), -1);
			} else {
				stopPlayback();
			}
		}
	}

	/** Prepares the player for the current track (at url): an asset, a cached file or the url. */
	void playUrl(String url) {
		try {
			player.reset();
			if (currentItem.isAsset()) {
				String folder = playlist != null ? playlist.getFolder() : "";
				AssetFileDescriptor file = getAssets().openFd(folder.length() > 0 ? folder + "/" + url : url);
				player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
			} else if (cacheEnabled && cacheServiceBound && cacheService.isCached(url)) {
				url = cacheService.getPath(url);
				player.setDataSource(url);
				playingFromCache = true;
			} else {
				player.setDataSource(url);
			}
			streaming = player.isNetworkSource();
			setState(PlaybackState.Preparing);
			player.prepareAsync();
			onTrackUrl(url);
		} catch (IOException e) {
			handlePlaybackError(getString(R.string.error_accessing_audio_file));
		} catch (IllegalArgumentException e) {
			handlePlaybackError(getString(R.string.error_accessing_audio_file));
		} catch (IllegalStateException e) {
			handlePlaybackError(getString(R.string.error_accessing_audio_file));
		}
	}

	private void startTrack(AudioItem item, int seekMsec) {
		halt();
		currentItem = item;
		pendingSeek = seekMsec;
		stopRequested = false;
		metadataRetryCount = 0;
		setState(PlaybackState.Preparing);
		Intent changed = broadcast("TRACK_CHANGED");
		changed.putExtra(EXTRA_TRACK_INDEX, playlist != null && item.isSameAs(playlist.getCurrentItem()) ? playlist.getCurrentIndex() : -1);
		sendBroadcast(changed);
		updateNotification(buildNotification());
		if (item.isLiveStream()) {
			delayedRunnable = new PlayUrlRunnable(this, item.getUrl());
			TrackInfoAsyncTask task = new TrackInfoAsyncTask(new StreamStatusListener(this));
			task.execute(item.getUrl());
			statusTask = task;
		} else {
			playUrl(item.getUrl());
		}
	}

	private void resume() {
		setState(PlaybackState.Playing);
		updateNotification(buildNotification());
		startPlayer();
	}

	/** Ends what plays: tasks, polls and the timer stop, the cache keeps the position, the player resets. */
	private void halt() {
		for (Cancelable task : new Cancelable[] { statusTask, metadataTask, streamInfoTask, trackInfoTask }) {
			if (task != null) {
				task.cancel(true);
			}
		}
		statusTask = metadataTask = streamInfoTask = trackInfoTask = null;
		metadataRequestUrl = streamInfoRequestUrl = null;
		handler.removeCallbacksAndMessages(null);
		playbackTimer.stop();
		if (state != PlaybackState.Stopped) {
			onPlayerStopped();
		}
		player.reset();
		playingFromCache = false;
		streaming = false;
	}

	private void stopPlayback() {
		halt();
		setState(PlaybackState.Stopped);
		stopForeground(true);
		audioFocusHelper.abandonFocus();
		audioFocus = AudioFocusState.NoFocusNoDuck;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		setState(PlaybackState.Playing);
		updateNotification(buildNotification());
		onTrackDuration(currentItem.getUrl(), player.getDuration());
		startPlayer();
	}

	void startPlayer() {
		requestAudioFocus();
		float volume = audioFocus == AudioFocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
		player.setVolume(volume, volume);
		if (pendingSeek > 0) {
			player.seekTo(pendingSeek);
		}
		pendingSeek = -1;
		pausedByFocusLoss = false;
		player.start();
		playbackTimer.start();
		onPlayerStarted();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		handler.post(new PlayNextRunnable(this, currentItem.getUrl()));
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		handlePlaybackError(getString(R.string.error_accessing_audio_file));
		return true;
	}

	void handlePlaybackError(String message) {
		stopPlayback();
		Intent error = broadcast("ERROR");
		error.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
		sendBroadcast(error);
	}

	void requestAudioFocus() {
		if (audioFocus != AudioFocusState.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			audioFocus = AudioFocusState.Focused;
		}
	}

	@Override
	public void onFocusLost(boolean canDuck) {
		if (canDuck) {
			audioFocus = AudioFocusState.NoFocusCanDuck;
			if (state == PlaybackState.Playing) {
				player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			}
		} else {
			audioFocus = AudioFocusState.NoFocusNoDuck;
			processPauseRequest(false);
		}
	}

	@Override
	public void onFocusGained() {
		audioFocus = AudioFocusState.Focused;
		if (state == PlaybackState.Playing) {
			player.setVolume(1.0f, 1.0f);
		} else if (state == PlaybackState.Paused && pausedByFocusLoss) {
			resume();
		}
	}

	/** Sets the state, shows it in the playlist and broadcasts STATE_CHANGED. */
	void setState(PlaybackState state) {
		this.state = state;
		if (playlist != null) {
			playlist.setState(state);
		}
		Intent changed = broadcast("STATE_CHANGED");
		changed.putExtra(PREFIX + "extra.STATE", state.name());
		changed.putExtra(EXTRA_PLAYER_TYPE, playerType);
		changed.putExtra(PREFIX + "extra.CURRENT_ITEM", currentItem);
		sendBroadcast(changed);
	}

	void notifyItemChanged() {
		sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED"));
	}

	private void sendPosition(int msec) {
		Intent position = broadcast("POSITION_CHANGED");
		position.putExtra(PREFIX + "extra.SEEK_POSITION", msec);
		position.putExtra(PREFIX + "extra.FILE", currentItem.getUrl());
		sendBroadcast(position);
	}

	private Intent broadcast(String name) {
		Intent intent = new Intent(PREFIX + "broadcast." + name);
		intent.setPackage(getPackageName());
		return intent;
	}

	/** "<title> (Playing)" or "<title> (Paused)". */
	String buildNotification() {
		int stateText = state == PlaybackState.Paused ? R.string.audio_notification_paused : R.string.audio_notification_playing;
		return getNowPlayingText() + " (" + getString(stateText) + ")";
	}

	/** Shows the text in the notification that keeps the service in the foreground while a track is on. */
	void updateNotification(String text) {
		if (state != PlaybackState.Stopped) {
			Notification notification = new Notification.Builder(this).setSmallIcon(android.R.drawable.ic_media_play)
					.setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(true).build();
			startForeground(getNotificationId(), notification);
		}
	}

	/** A timer tick: starts the polls that are due and broadcasts the position while playing. */
	void runScheduledTask() {
		long now = SystemClock.elapsedRealtime();
		if (metadataRequestUrl != null && now >= metadataRequestTime) {
			MetadataPollTask task = new MetadataPollTask(new MetadataPollListener(this));
			task.execute(metadataRequestUrl);
			metadataTask = task;
			metadataRequestUrl = null;
		}
		if (streamInfoRequestUrl != null && now >= streamInfoRequestTime) {
			TrackInfoAsyncTask task = new TrackInfoAsyncTask(new StreamInfoListener(this));
			task.execute(streamInfoRequestUrl);
			streamInfoTask = task;
			streamInfoRequestUrl = null;
		}
		if (state == PlaybackState.Playing) {
			sendPosition(getPosition());
		}
	}

	/** A live stream is on air: what it plays is polled from now on. */
	void onStreamAvailable() {
		scheduleMetadataRequest(currentItem.getUrl(), 0L);
		scheduleStreamInfoRequest(currentItem.getUrl(), NetworkUtils.isWifiConnected(this) ? STREAM_INFO_INTERVAL_WIFI : STREAM_INFO_INTERVAL_MOBILE);
	}

	void scheduleMetadataRequest(String url, long delayMsec) {
		metadataRequestUrl = url;
		metadataRequestTime = SystemClock.elapsedRealtime() + delayMsec;
	}

	void cancelMetadataRequest() {
		metadataRequestUrl = null;
	}

	void onMetadataReceived() {
		metadataRetryCount = 0;
	}

	void onMetadataRequestFinished() {
		metadataTask = null;
	}

	void scheduleStreamInfoRequest(String url, long delayMsec) {
		streamInfoRequestUrl = url;
		streamInfoRequestTime = SystemClock.elapsedRealtime() + delayMsec;
	}

	void clearStreamInfoRequest() {
		streamInfoTask = null;
		streamInfoRequestUrl = null;
	}

	void onTrackInfoFinished() {
		trackInfoTask = null;
	}

	/** The player got the track's data source: its tags are read to title what plays. */
	protected void onTrackUrl(String url) {
		if (!currentItem.isAsset()) {
			MetadataTask task = new MetadataTask(new TrackChangeListener(this));
			task.execute(url);
			trackInfoTask = task;
		}
	}

	/** The track's length is known: an item without a duration takes it. */
	protected void onTrackDuration(String url, long durationMsec) {
		if (currentItem.getDuration() == 0 && durationMsec > 0 && url.equals(currentItem.getUrl())) {
			AudioItemBuilder item = new AudioItemBuilder(currentItem);
			item.duration = (int) (durationMsec / 1000L);
			currentItem = item.build();
			notifyItemChanged();
		}
	}

	protected void onPlayerStarted() {
		keepInCache(playingFromCache ? CacheState.PLAYING : CacheState.STREAMING, -1);
	}

	protected void onPlayerPaused() {
		keepInCache(CacheState.PAUSED, getPosition());
	}

	/** A finished track is kept at position 0, so it plays from the start next time. */
	protected void onPlayerStopped() {
		keepInCache(CacheState.STOPPED, player.state == MediaPlayerState.PLAYBACK_COMPLETED ? 0 : getPosition());
	}

	protected void onPlayerReleased() {
		keepInCache(CacheState.STOPPED, -1);
	}

	/** Records a remote track's state, and its position unless it is -1, in the bound cache. */
	private void keepInCache(CacheState cacheState, int position) {
		if (cacheEnabled && cacheServiceBound && currentItem.isRemote()) {
			if (position >= 0) {
				cacheService.updateItem(currentItem.getUrl(), position, cacheState);
			} else {
				cacheService.setState(currentItem.getUrl(), cacheState);
			}
		}
	}
}
