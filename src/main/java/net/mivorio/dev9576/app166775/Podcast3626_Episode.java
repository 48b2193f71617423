/*
 * Screen for one podcast episode. It shows a track from the shared playlist, controls playback
 * through a bound audio service and manages downloads through a bound cache service. onStart picks
 * the playlist, shows the track, binds both services and registers the three receivers. onStop
 * saves the cache file, unbinds, unregisters and clears the looked-up views, so audioService and
 * cacheService are null after it. The receivers call back into the package-private methods here to
 * refresh status, seek bar and menus. Playback starts go through startPlayback, which chooses
 * between playing a file, streaming and queuing a download.
 */
package net.mivorio.dev9576.app166775;

import android.app.Dialog;
import android.content.Context;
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

public class Podcast3626_Episode
  extends SherlockActivity
{
  /**
   * Index used to title the action bar. -1 means it has not been resolved yet.
   */
  int navigationIndex = -1;
  /**
   * Playlist index of the shown track. It stays -1 until showTrack accepts an index, and it is
   * saved under "Track" across recreation.
   */
  int trackIndex = -1;
  /**
   * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
   */
  private boolean showShare = false;
  /**
   * Mode used by the plain play action. onStart replaces it with the preference default.
   */
  PlaybackMode playbackMode = PlaybackMode.STREAM;
  /**
   * Gates the download entries in both the context menu and the options menu.
   */
  private static boolean downloadsAllowed = true;
  /**
   * This and the next three menu items are captured in onCreateOptionsMenu. They stay null until
   * the menu exists, and every visibility update checks for that.
   */
  private MenuItem gotoCurrentItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  private static GalleryHelper galleryHelper = new GalleryHelper();
  Playlist playlist;
  AudioService audioService;
  AudioCacheService cacheService;
  /**
   * The bound flags and the binding flags below work as pairs. A binding flag is set when
   * bindService is called, so onStart does not bind twice. onStop unbinds if either flag of a pair
   * is set and clears both.
   */
  boolean serviceBound;
  boolean cacheBound;
  boolean blinkVisible;
  private boolean serviceBinding;
  private boolean cacheBinding;
  /**
   * Cached lookup of the seek bar. It is cleared in onStop, and getSeekBar refills it.
   */
  SeekBar seekBar;
  /**
   * Used by the cache receiver to post a delayed runnable after a delete.
   */
  final Handler handler = new Handler();
  private Podcast3626_Episode$AudioServiceReceiver audioServiceReceiver;
  private Podcast3626_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  private Podcast3626_Episode$AudioCacheServiceReceiver cacheReceiver;
  TextView timeCurrent;
  private TextView timeTotal;
  private TextView statusText;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageView backgroundImage;
  /**
   * Lazily looked up by the static progress helpers.
   */
  ProgressBar downloadProgress;
  /**
   * The two click listeners are swapped onto the buttons view by updatePlayPauseButtons.
   */
  private ActionClickListener playClickListener = new ActionClickListener(this);
  private PauseClickListener pauseClickListener = new PauseClickListener(this);
  private View buttonsView;
  /**
   * Connections handed to bindService and unbindService for the audio and cache services.
   */
  private ServiceConnection audioServiceConnection = new EpisodeServiceConnection3626(this);
  private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection(this);
  /**
   * startIndicator starts this timer and stopIndicator stops it. While it runs, the
   * wrapped runnable works on the current-time view.
   */
  private RepeatingTimer progressAnimator = new RepeatingTimer(new EpisodeBlinkRunnable(this));
  
  /**
   * Looks the view up only while the field is null. It can still return null if the layout lacks
   * the view.
   */
  final SeekBar getSeekBar()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    return this.seekBar;
  }
  
  /**
   * Returns the cache state for url, or fallback when no cache service is bound or the state is
   * NONE. For example, a DOWNLOADED file with fallback PLAYING gives DOWNLOADED.
   */
  final CacheState getCacheStatusOr(String url, CacheState fallback)
  {
    CacheState state;
    if (this.cacheService != null) {
      state = this.cacheService.getState(url);
    } else {
      state = CacheState.NONE;
    }
    return state == CacheState.NONE ? fallback : state;
  }
  
  /**
   * Posted on the seek bar one second ahead by updateSeekBar while audio is playing.
   */
  Runnable progressUpdater = new EpisodeProgressRunnable(this);
  
  /**
   * Makes index the shown track and fills the title, position, date, description, artist, time and
   * status views. When there is no playlist, or no item at index, nothing changes, trackIndex
   * included.
   */
  private void showTrack(int index)
  {
    if (this.playlist != null)
    {
      AudioItem item = this.playlist.getItem(index);
      if (item != null)
      {
        this.trackIndex = index;
        String title = item.getTitle();
        String description = item.getDescription();
        String dateText;
        // The date is shown as a span relative to now, at minute resolution. If DateParser cannot
        // parse it, the raw pubDate string is shown. An empty date hides the view.
        if ((item.getPubDate() != null) && (item.getPubDate().length() > 0))
        {
          Date date = DateParser.parse(item.getPubDate());
          Date now = new Date();
          if (date != null) {
            dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
          } else {
            dateText = item.getPubDate();
          }
        }
        else
        {
          dateText = "";
        }
        TextView titleView = (TextView)findViewById(R.id.title_text);
        if (titleView != null) {
          titleView.setText(title);
        }
        TextView trackView = (TextView)findViewById(R.id.track_text);
        if ((this.trackIndex != -1) && (this.playlist != null))
        {
          // The count is 1-based: trackIndex 0 in a 12-item playlist gives the arguments 1 and 12.
          String trackText = getString(R.string.x_of_y, Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size()));
          if (trackView != null)
          {
            trackView.setText(trackText);
            trackView.setVisibility(View.VISIBLE);
          }
        }
        else if (trackView != null)
        {
          trackView.setVisibility(View.GONE);
        }
        TextView dateView = (TextView)findViewById(R.id.date_text);
        if ((dateText != null) && (dateText.length() > 0))
        {
          if (dateView != null)
          {
            dateView.setText(dateText);
            dateView.setVisibility(View.VISIBLE);
          }
        }
        else if (dateView != null)
        {
          dateView.setVisibility(View.GONE);
        }
        TextView descriptionView = (TextView)findViewById(R.id.description_text);
        if (descriptionView != null) {
          if (description != null) {
            descriptionView.setText(description);
          } else {
            descriptionView.setText(getString(R.string.no_description));
          }
        }
        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistView = (TextView)findViewById(R.id.artist_text);
        String artist = item.getArtist();
        if (artist.length() > 0)
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistView != null)
          {
            artistView.setText(artist);
            artistView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistView != null) {
            artistView.setVisibility(View.GONE);
          }
        }
        // Status and position first come from the cache. If the audio service is bound, the block
        // below replaces them with live playback state.
        refreshCacheStatus(item.getUrl());
        restoreCachedProgress(item.getUrl());
        // The duration is in seconds, but the seek bar works in milliseconds: 90 s gives a maximum
        // of 90000.
        if (item.getDuration() > 0)
        {
          setTotalTime(TimeFormat.formatSeconds(item.getDuration()));
          if (getSeekBar() != null) {
            this.seekBar.setMax(item.getDuration() * 1000);
          }
        }
        updateGotoMenuItem();
        updateDownloadMenuItems();
        // Same state handling as applyPlaybackState, applied to the newly shown track.
        if (this.audioService != null)
        {
          updatePlayPauseButtons(this.audioService.isPlaying());
          PlaybackState state = this.audioService.getState();
          if (state == PlaybackState.Playing)
          {
            updateSeekBar();
            stopIndicator();
            // While playing, a known cache state such as DOWNLOADED wins over the PLAYING
            // fallback.
            updateStatusText(getCacheStatusOr(getCurrentFileUrl(), CacheState.PLAYING));
          }
          else if (state == PlaybackState.Paused)
          {
            startIndicator();
            updateStatusText(CacheState.PAUSED);
          }
          else if (state == PlaybackState.Stopped)
          {
            resetProgress();
            stopIndicator();
            updateStatusText(getCacheStatusOr(getCurrentFileUrl(), CacheState.STOPPED));
          }
          else if (state == PlaybackState.Preparing)
          {
            stopIndicator();
            if (this.playlist != null)
            {
              AudioItem current = this.playlist.getItem(this.trackIndex);
              // "Buffering" appears only for a remote item that is not in the cache. Other items
              // keep their current status.
              if ((current != null) && (current.isRemote()) && ((this.cacheService == null) || (!this.cacheService.isCached(current.getUrl())))) {
                setStatusText(getString(R.string.buffering));
              }
            }
          }
        }
        String label = "Podcast (" + ActionBarHelper.getTitle(this, this.navigationIndex) + ")";
      }
    }
  }
  
  /**
   * Always starts the service with the intent. It binds with the same intent only when not yet
   * bound. When already bound, it refreshes the seek bar from the service instead.
   */
  private void startAudioService(Intent intent)
  {
    startService(intent);
    if (!this.serviceBound)
    {
      this.serviceBinding = true;
      bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    else
    {
      updateSeekBar();
    }
  }
  
  /**
   * Adds the entry only if no item with that id exists, so an id is never listed twice.
   */
  private static void addMenuItem(ContextMenu menu, int itemId, int titleRes)
  {
    if (menu.findItem(itemId) == null) {
      menu.add(0, itemId, 0, titleRes);
    }
  }
  
  /**
   * These static helpers let the receiver classes reach private methods of the screen.
   */
  static void changeTrack(Podcast3626_Episode episode, int index)
  {
    episode.showTrack(index);
  }
  
  /**
   * The bar is visible only while progress is below max. For example, 40 of 100 shows it, and 100
   * of 100 hides it.
   */
  static void updateDownloadProgress(Podcast3626_Episode episode, int progress, int max)
  {
    if (episode.downloadProgress == null) {
      episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
    }
    if (episode.downloadProgress != null)
    {
      episode.downloadProgress.setMax(max);
      episode.downloadProgress.setProgress(progress);
      episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
    }
  }
  
  static void startAudio(Podcast3626_Episode episode, Intent intent)
  {
    episode.startAudioService(intent);
  }
  
  // stores the state in the cache, together with the playback position when one is known
  static void storeCacheState(Podcast3626_Episode episode, String url, CacheState state)
  {
    if ((url != null) && (episode.cacheService != null) && (episode.playlist != null))
    {
      int position;
      if (episode.audioService != null) {
        position = episode.audioService.getPosition();
      } else {
        position = -1;
      }
      // A position of -1 stores only the state and leaves the saved progress as it was. That
      // happens with no audio service, or when the service reports -1.
      if (position != -1) {
        episode.cacheService.updateItem(url, position, state);
      } else {
        episode.cacheService.setState(url, state);
      }
    }
  }
  
  /**
   * Maps a playback state onto the buttons, seek bar, blink indicator and status. Paused starts
   * the blinking indicator, and Playing, Stopped and Preparing stop it. Any other state only
   * updates the buttons.
   */
  static void applyPlaybackState(Podcast3626_Episode episode, PlaybackState state)
  {
    episode.updatePlayPauseButtons(state == PlaybackState.Playing);
    if (state == PlaybackState.Playing)
    {
      episode.updateSeekBar();
      episode.stopIndicator();
      episode.updateStatusText(episode.getCacheStatusOr(episode.getCurrentFileUrl(), CacheState.PLAYING));
    }
    else if (state == PlaybackState.Paused)
    {
      episode.startIndicator();
      episode.updateStatusText(CacheState.PAUSED);
    }
    else if (state == PlaybackState.Stopped)
    {
      episode.resetProgress();
      episode.stopIndicator();
      episode.updateStatusText(episode.getCacheStatusOr(episode.getCurrentFileUrl(), CacheState.STOPPED));
    }
    else if (state == PlaybackState.Preparing)
    {
      episode.stopIndicator();
      if (episode.playlist != null)
      {
        AudioItem item = episode.playlist.getItem(episode.trackIndex);
        if ((item != null) && (item.isRemote()) && ((episode.cacheService == null) || (!episode.cacheService.isCached(item.getUrl())))) {
          episode.setStatusText(episode.getString(R.string.buffering));
        }
      }
    }
  }
  
  static void showCacheState(Podcast3626_Episode episode, CacheState state)
  {
    episode.updateStatusText(state);
  }
  
  static void playWithMode(Podcast3626_Episode episode, PlaybackMode mode)
  {
    episode.startPlayback(mode);
  }
  
  static void hideDownloadProgress(Podcast3626_Episode episode)
  {
    if (episode.downloadProgress == null) {
      episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
    }
    if (episode.downloadProgress != null) {
      episode.downloadProgress.setVisibility(View.GONE);
    }
  }
  
  static void showPlayButton(Podcast3626_Episode episode)
  {
    episode.updatePlayPauseButtons(false);
  }
  
  /**
   * STOPPED and READY clear the text. Every other state shows its label.
   */
  private void updateStatusText(CacheState state)
  {
    if (this.statusText == null) {
      this.statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (this.statusText != null) {
      if ((state != CacheState.STOPPED) && (state != CacheState.READY)) {
        this.statusText.setText(state.getLabel(this));
      } else {
        this.statusText.setText("");
      }
    }
  }
  
  /**
   * Begins playback of the shown track. A local file or asset plays directly. A remote item that
   * is already cached plays from the cache. A remote item that is not cached is streamed in STREAM
   * mode; in any other mode it is queued for download with play-after-download. A live stream does
   * nothing. Nothing happens unless trackIndex is valid for the playlist.
   */
  private void startPlayback(PlaybackMode mode)
  {
    if ((this.playlist != null) && (this.playlist.isValidIndex(this.trackIndex)))
    {
      // The bound service is pointed at this playlist and reset before the play intent is sent.
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.reset();
        this.audioService.setActive(true);
      }
      AudioItem item = this.playlist.getItem(this.trackIndex);
      if (item != null)
      {
        if ((item.isLocalFile()) || (item.isAsset()))
        {
          Intent intent = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
          intent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", this.trackIndex);
          intent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
          // The seek bar position becomes both SEEK_TO and the cache's saved progress, so playback
          // resumes where the bar shows.
          int position = getSeekPosition();
          intent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", position);
          if (this.cacheService != null) {
            this.cacheService.setProgress(item.getUrl(), position);
          }
          updateStatusText(CacheState.PLAYING);
          startAudioService(intent);
        }
        else if (!item.isLiveStream())
        {
          if (item.isRemote())
          {
            if (this.cacheService != null) {
              if (this.cacheService.isCached(item.getUrl()))
              {
                Intent intent = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", this.trackIndex);
                intent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
                int position = getSeekPosition();
                intent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", position);
                this.cacheService.setProgress(item.getUrl(), position);
                // Shows STREAMING when the service is already streaming this file, otherwise
                // PLAYING.
                if ((this.audioService != null) && (isCurrentFile(this.audioService.getCurrentItem().getUrl())) && (this.audioService.isStreaming())) {
                  updateStatusText(CacheState.STREAMING);
                } else {
                  updateStatusText(CacheState.PLAYING);
                }
                startAudioService(intent);
              }
              else
              {
                if (mode == PlaybackMode.STREAM)
                {
                  Intent intent = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                  intent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", this.trackIndex);
                  intent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
                  int position = getSeekPosition();
                  intent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", position);
                  this.cacheService.setProgress(item.getUrl(), position);
                  if ((this.audioService != null) && (isCurrentFile(this.audioService.getCurrentItem().getUrl())) && (this.audioService.isPlayingFromCache())) {
                    updateStatusText(CacheState.PLAYING);
                  } else {
                    updateStatusText(CacheState.STREAMING);
                  }
                  startAudioService(intent);
                }
                else if (isDownloadable(item.getUrl()))
                {
                  String url = item.getUrl();
                  if ((url != null) && (url.length() > 0)) {
                    if (ConnectivityChecker.isExternalStorageAvailable())
                    {
                      this.cacheService.setProgress(item.getUrl(), getSeekPosition());
                      // Same arguments as the download-and-play context action, whose unbound path
                      // sets AUTOPLAY true. A false result only shows a toast.
                      if (!this.cacheService.download(url, false, true)) {
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                      }
                    }
                    else
                    {
                      Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                    }
                  }
                }
              }
            } else {
              // A remote item with no bound cache service cannot be played from here.
              Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
          }
        }
      }
    }
  }
  
  /**
   * Shows exactly one of the play and pause buttons. It also points the buttons view's click at
   * the opposite action: while playing it pauses, otherwise it plays.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.buttonsView == null) {
      this.buttonsView = findViewById(R.id.buttons);
    }
    if (this.buttonsView != null) {
      if (playing) {
        this.buttonsView.setOnClickListener(pauseClickListener);
      } else {
        this.buttonsView.setOnClickListener(playClickListener);
      }
    }
    if (this.playButton != null) {
      this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }
    if (this.pauseButton != null) {
      this.pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }
  }
  
  /**
   * Returns false when no cache service is bound. Otherwise it returns true unless the state is
   * QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. The XOR with true negates that test.
   */
  private boolean isDownloadable(String url)
  {
    boolean downloadable = false;
    if (this.cacheService != null)
    {
      CacheState state = this.cacheService.getState(url);
      downloadable = true ^ ((state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING) || (state == CacheState.DOWNLOADED) || (state == CacheState.PLAYING));
    }
    return downloadable;
  }
  
  /**
   * True when the bound service holds this same playlist, whichever track it is on.
   */
  private boolean isServicePlayingPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()));
  }
  
  private boolean isQueuedOrDownloading(String url)
  {
    boolean queuedOrDownloading = false;
    if (this.cacheService != null)
    {
      CacheState state = this.cacheService.getState(url);
      queuedOrDownloading = (state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING);
    }
    return queuedOrDownloading;
  }
  
  /**
   * Also requires the service's index to be the shown track. It says nothing about whether audio
   * is actually playing or paused.
   */
  private boolean isCurrentTrackPlaying()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.audioService.getCurrentIndex() == this.trackIndex);
  }
  
  /**
   * A null or empty url is never current, even while getCurrentFileUrl returns an empty string.
   */
  final boolean isCurrentFile(String url)
  {
    return (url != null) && (url.length() > 0) && (url.equals(getCurrentFileUrl()));
  }
  
  /**
   * Acts only on the shown track. The cache records PAUSED before the pause action is sent to the
   * service.
   */
  final void pausePlayback()
  {
    if ((this.audioService != null) && (this.playlist != null))
    {
      boolean isCurrent = (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.audioService.getCurrentIndex() == this.trackIndex);
      if (isCurrent)
      {
        if (this.cacheService != null) {
          this.cacheService.setState(getCurrentFileUrl(), CacheState.PAUSED);
        }
        startService(new Intent("net.mivorio.dev9576.app166775.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
      }
    }
  }
  
  final void setStatusText(String text)
  {
    if (this.statusText == null) {
      this.statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (this.statusText != null) {
      this.statusText.setText(text);
    }
  }
  
  /**
   * Bar progress in milliseconds, or 0 when there is no seek bar.
   */
  private int getSeekPosition()
  {
    return getSeekBar() != null ? this.seekBar.getProgress() : 0;
  }
  
  /**
   * Does nothing until the cache service is bound.
   */
  final void refreshCacheStatus(String url)
  {
    if (this.cacheService != null) {
      updateStatusText(this.cacheService.getState(url));
    }
  }
  
  /**
   * Returns an empty string when there is no playlist or no item at trackIndex (-1 before a track
   * is shown).
   */
  final String getCurrentFileUrl()
  {
    String url = "";
    if (this.playlist != null)
    {
      AudioItem item = this.playlist.getItem(this.trackIndex);
      if (item != null) {
        url = item.getUrl();
      }
    }
    return url;
  }
  
  /**
   * A saved progress of 0 or less leaves the bar and the time text untouched.
   */
  final void restoreCachedProgress(String url)
  {
    if (this.cacheService != null)
    {
      int progress = this.cacheService.getProgress(url);
      if ((progress > 0) && (getSeekBar() != null))
      {
        this.seekBar.setProgress(progress);
        setCurrentTime(TimeFormat.formatMillis(progress));
      }
    }
  }
  
  /**
   * Shows the item when the service is playing this playlist on a different track from the one
   * shown. The menu is invalidated only when visibility actually changes.
   */
  final void updateGotoMenuItem()
  {
    if (this.gotoCurrentItem != null)
    {
      boolean visible = this.gotoCurrentItem.isVisible();
      boolean show = (this.audioService != null) && (this.trackIndex != -1) && (isServicePlayingPlaylist()) && ((this.playlist == null) || (this.playlist.getCurrentIndex() != this.trackIndex));
      if (visible != show)
      {
        this.gotoCurrentItem.setVisible(show);
        invalidateOptionsMenu();
      }
    }
  }
  
  private void setTotalTime(String text)
  {
    if (this.timeTotal == null) {
      this.timeTotal = ((TextView)findViewById(R.id.time_total));
    }
    if (this.timeTotal != null) {
      this.timeTotal.setText(text);
    }
  }
  
  /**
   * Recomputes download, cancel and delete visibility for the shown track. The menu is invalidated
   * once if any of them changed. Without a cache service or a playlist, all three are hidden.
   */
  final void updateDownloadMenuItems()
  {
    boolean changed = false;
    if ((this.cacheService != null) && (this.playlist != null))
    {
      String url = getCurrentFileUrl();
      AudioItem item = this.playlist.getItem(this.trackIndex);
      boolean remoteNotCached = (item != null) && (item.isRemote()) && (!this.cacheService.isCached(url));
      if (this.downloadItem != null)
      {
        boolean visible = this.downloadItem.isVisible();
        boolean show = (remoteNotCached) && (isDownloadable(url));
        if (visible != show)
        {
          this.downloadItem.setVisible(show);
          changed = true;
        }
      }
      if (this.cancelDownloadItem != null)
      {
        boolean visible = this.cancelDownloadItem.isVisible();
        // Here only DOWNLOADING shows the cancel item. onPrepareOptionsMenu also shows it for
        // QUEUED.
        boolean show = (remoteNotCached) && ((this.cacheService != null) && (this.cacheService.getState(url) == CacheState.DOWNLOADING));
        if (visible != show)
        {
          this.cancelDownloadItem.setVisible(show);
          changed = true;
        }
      }
      if (this.deleteItem != null)
      {
        boolean visible = this.deleteItem.isVisible();
        boolean show = (item != null) && (item.isRemote()) && (this.cacheService.isCached(url));
        if (visible != show)
        {
          this.deleteItem.setVisible(show);
          changed = true;
        }
      }
    }
    else
    {
      if ((this.downloadItem != null) && (this.downloadItem.isVisible()))
      {
        this.downloadItem.setVisible(false);
        changed = true;
      }
      if ((this.cancelDownloadItem != null) && (this.cancelDownloadItem.isVisible()))
      {
        this.cancelDownloadItem.setVisible(false);
        changed = true;
      }
      if ((this.deleteItem != null) && (this.deleteItem.isVisible()))
      {
        this.deleteItem.setVisible(false);
        changed = true;
      }
    }
    if (changed) {
      invalidateOptionsMenu();
    }
  }
  
  final void setCurrentTime(String text)
  {
    if (this.timeCurrent == null) {
      this.timeCurrent = ((TextView)findViewById(R.id.time_current));
    }
    if (this.timeCurrent != null) {
      this.timeCurrent.setText(text);
    }
  }
  
  /**
   * Puts the bar at 0 and the time text at "0:00". The saved cache progress is not touched.
   */
  final void resetProgress()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (this.seekBar != null) {
      this.seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }
  
  /**
   * Refills the seek bar from the bound audio service and does nothing while that service is
   * unbound. If the service is prepared on the shown track, max, position and total time come from
   * it, and a refresh is posted while it plays. Otherwise the cache's saved progress for the shown
   * item is displayed. The seek listener and the play or pause buttons are reset either way.
   */
  final void updateSeekBar()
  {
    // The field is always looked up again here, not just when it is null.
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if ((this.seekBar != null) && (this.audioService != null))
    {
      boolean isCurrent = (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.audioService.getCurrentIndex() == this.trackIndex);
      if ((this.audioService.isPrepared()) && (isCurrent))
      {
        this.seekBar.setMax(this.audioService.getDuration());
        int position = this.audioService.getPosition();
        if (position > 0)
        {
          this.seekBar.setProgress(position);
          setCurrentTime(TimeFormat.formatMillis(position));
        }
        else
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
        int duration = this.audioService.getDuration();
        if (duration > 0) {
          setTotalTime(TimeFormat.formatMillis(duration));
        } else {
          setTotalTime("0:00");
        }
        if (this.audioService.isPlaying()) {
          // Posts the next refresh 1000 ms later, and only while audio is playing.
          this.seekBar.postDelayed(this.progressUpdater, 1000L);
        }
      }
      else
      {
        AudioItem item = this.playlist != null ? this.playlist.getItem(this.trackIndex) : null;
        if ((this.cacheService != null) && (item != null))
        {
          int progress = this.cacheService.getProgress(item.getUrl());
          if (progress > 0)
          {
            this.seekBar.setProgress(progress);
            setCurrentTime(TimeFormat.formatMillis(progress));
          }
          else
          {
            this.seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        else
        {
          this.seekBar.setProgress(0);
        }
      }
      // A new listener is attached on every call, replacing the previous one.
      this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener3626(this));
      boolean playing = (this.audioService.isPlaying()) && (isCurrent);
      updatePlayPauseButtons(playing);
    }
  }
  
  /**
   * Starts the blink timer set up at construction; the timer works on the current-time view.
   */
  final void startIndicator()
  {
    if (this.progressAnimator != null) {
      this.progressAnimator.start();
    }
  }
  
  /**
   * Stops the timer only once timeCurrent has been looked up by setCurrentTime. It then makes the
   * time view visible again.
   */
  final void stopIndicator()
  {
    if ((this.progressAnimator != null) && (this.timeCurrent != null))
    {
      this.progressAnimator.stop();
      this.timeCurrent.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void onBackPressed()
  {
    LifecycleHooks.onBackPressed(this);
    finish();
  }
  
  /**
   * Handles the context entries 11 to 19 added in onCreateContextMenu. Download, download-and-play
   * and delete call the cache service directly when it is bound. Otherwise they start it with an
   * intent carrying the current file URL. Any other id goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuItem)
  {
    boolean handled = true;
    switch (menuItem.getItemId())
    {
    // Download and play: autoplay is passed as true, either as the third argument or as the
    // AUTOPLAY extra.
    case 11: 
      if (this.cacheService != null)
      {
        this.cacheService.download(getCurrentFileUrl(), false, true);
      }
      else
      {
        Intent intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", getCurrentFileUrl());
        intent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", true);
        startService(intent);
      }
      break;
    // Download only: autoplay is false.
    case 12: 
      if (this.cacheService != null)
      {
        this.cacheService.download(getCurrentFileUrl(), false, false);
      }
      else
      {
        Intent intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", getCurrentFileUrl());
        intent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);
        startService(intent);
      }
      break;
    // Cancel works only while the cache service is bound.
    case 13: 
      if (this.cacheService != null) {
        this.cacheService.cancelDownload(getCurrentFileUrl());
      }
      break;
    case 14: 
      // Stream ignores the preferred mode. The plain play entry below uses it.
      startPlayback(PlaybackMode.STREAM);
      break;
    case 15: 
      startPlayback(this.playbackMode);
      break;
    case 16: 
      // Pause acts only when the service is on the shown track.
      if (isCurrentTrackPlaying()) {
        pausePlayback();
      }
      break;
    case 17: 
      if (isServicePlayingPlaylist()) {
        startService(new Intent("net.mivorio.dev9576.app166775.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      }
      break;
    // Rewind seeks the service to 0 and clears the saved progress of the playlist's current item,
    // which may differ from the shown one. The bar is reset only when the shown track is the one
    // playing.
    case 18: 
      if (isServicePlayingPlaylist())
      {
        this.audioService.seekTo(0);
        if ((this.cacheService != null) && (this.playlist != null))
        {
          AudioItem current = this.playlist.getCurrentItem();
          if (current != null) {
            this.cacheService.setProgress(current.getUrl(), 0);
          }
        }
        if ((getSeekBar() != null) && (isCurrentTrackPlaying()))
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      break;
    case 19: 
      if (this.cacheService != null)
      {
        this.cacheService.deleteItem(getCurrentFileUrl());
      }
      else
      {
        Intent intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", getCurrentFileUrl());
        startService(intent);
      }
      break;
    default: 
      handled = super.onContextItemSelected(menuItem);
      break;
    }
    return handled;
  }
  
  /**
   * Sets up the layout, the status color, the context menus on play, pause and the buttons area,
   * the action bar and the background. It then restores a track from saved state or from the
   * intent's TRACK_INDEX. Binding, receivers and the main track display are left to onStart.
   */
  @Override
  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    setContentView(R.layout.podcast_episode_podcast3626);
    TextView statusView = (TextView)findViewById(R.id.status_text);
    if (statusView != null) {
      try {
        // parseColor throwing IllegalArgumentException is caught so the view keeps its default
        // color.
        statusView.setTextColor(ColorUtil.parseColor("#bebebe"));
      } catch (IllegalArgumentException ignored) {
        // keep the default text color
      }
    }
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      this.playButton.setOnClickListener(this.playClickListener);
      registerForContextMenu(this.playButton);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      this.pauseButton.setOnClickListener(this.pauseClickListener);
      registerForContextMenu(this.pauseButton);
    }
    if (this.buttonsView == null) {
      this.buttonsView = findViewById(R.id.buttons);
    }
    if (this.buttonsView != null) {
      registerForContextMenu(this.buttonsView);
    }
    // Resolved only once; a later onCreate keeps a navigationIndex that is already set.
    if (this.navigationIndex == -1) {
      this.navigationIndex = ActionBarHelper.getIndex(this, "net.mivorio.dev9576.app166775.Podcast3626");
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setupActionBar(actionBar, true, galleryHelper.shouldUseHomeAsUp(this, "gallery"));
      if (this.navigationIndex >= 0) {
        ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, this.navigationIndex));
      } else {
        ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
      }
    }
    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null) {
      ImageLoader.load(this.backgroundImage, getResources(), R.drawable.podcast3626_background_image);
    }
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(2134061875);
    }
    if (savedState != null)
    {
      // The track index saved under "Track" comes back here. showTrack runs now only if a playlist
      // is already set.
      this.trackIndex = savedState.getInt("Track");
      if ((this.playlist != null) && (this.trackIndex != -1)) {
        showTrack(this.trackIndex);
      }
    }
    if ((this.playlist != null) && (this.trackIndex == -1))
    {
      Intent intent = getIntent();
      if (intent != null)
      {
        int index = intent.getIntExtra("TRACK_INDEX", -1);
        this.playlist = Podcast3626_PlaylistManager.getCurrentPlaylist();
        showTrack(index);
      }
    }
    LifecycleHooks.isDisabled();
    // The volume keys change media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }
  
  /**
   * Rebuilt each time the menu opens, for the shown track. A remote item that is not cached offers
   * download, cancel, stream, pause and stop as its state allows. Any other item offers play,
   * pause and stop. Rewind and delete are added after either set. Nothing is added until both the
   * cache service and the playlist exist.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    if (menu != null)
    {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if ((this.cacheService != null) && (this.playlist != null))
      {
        AudioItem item = this.playlist.getItem(this.trackIndex);
        if ((item != null) && (item.isRemote()) && (!this.cacheService.isCached(getCurrentFileUrl())))
        {
          if ((downloadsAllowed) && (isDownloadable(getCurrentFileUrl())))
          {
            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12, R.string.audio_context_menu_download);
          }
          if (isQueuedOrDownloading(getCurrentFileUrl())) {
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
          }
          String url = getCurrentFileUrl();
          boolean canStream = false;
          if (this.cacheService != null)
          {
            CacheState state = this.cacheService.getState(url);
            // Stream is offered unless the state is STREAMING, DOWNLOADING, DOWNLOADED, PLAYING or
            // PAUSED. A QUEUED item, for example, can still be streamed.
            canStream = (state != CacheState.STREAMING) && (state != CacheState.DOWNLOADING) && (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING) && (state != CacheState.PAUSED);
          }
          if (canStream) {
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
          }
          if ((isCurrentTrackPlaying()) && (this.audioService.isPlaying())) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }
          if ((isCurrentTrackPlaying()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        }
        else
        {
          if (this.audioService != null)
          {
            if ((!isCurrentTrackPlaying()) || (!this.audioService.isPlaying())) {
              addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
            if ((isCurrentTrackPlaying()) && (this.audioService.isPlaying())) {
              addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if ((isCurrentTrackPlaying()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
              addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
          }
          else if ((!isCurrentTrackPlaying()) || (!this.audioService.isPlaying()))
          {
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }
        }
        // Reads the cached seekBar field without a lookup, so rewind is offered only after the bar
        // has been found.
        if ((this.seekBar != null) && (this.seekBar.getProgress() > 0)) {
          addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }
        if (this.cacheService.isCached(getCurrentFileUrl())) {
          addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
      }
    }
  }
  
  /**
   * Dialog id 0 is built by DialogFactory. Any other id goes to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    switch (id)
    {
    default: 
      return super.onCreateDialog(id);
    case 0: 
      return DialogFactory.create(this);
    }
  }
  
  /**
   * Keeps references to the goto, download, cancel and delete items for later visibility updates.
   * Then it either fills the share intent or removes the share item.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
    this.downloadItem = menu.findItem(R.id.download);
    this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
    this.deleteItem = menu.findItem(R.id.delete);
    if (this.showShare)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
        provider.setShareHistoryFileName("share_history.xml");
        String shareText = "";
        String activityTitle = getTitle().toString();
        if (this.playlist != null)
        {
          AudioItem item = this.playlist.getItem(this.trackIndex);
          if (item != null)
          {
            String text = item.getTitle();
            String artist = item.getArtist();
            String album = item.getAlbum();
            String pubDate = item.getPubDate();
            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasDate = (pubDate != null) && (pubDate.length() > 0);
            // Builds the share text from the title, then artist, album and date in parentheses,
            // joined by ", ", then a space and the URL. Example: title "Ep 5", artist "Host",
            // album "Show" and no date give "Ep 5 (Host, Show) " followed by the URL. A date that
            // cannot be parsed is left out.
            if ((hasArtist) || (hasAlbum) || (hasDate))
            {
              text += " (";
              if (hasArtist)
              {
                text += artist;
                if (hasAlbum) {
                  text += ", " + album;
                }
                if (hasDate)
                {
                  Date date = DateParser.parse(pubDate);
                  if (date != null) {
                    text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }
              else if (hasAlbum)
              {
                text += album;
                if (hasDate)
                {
                  Date date = DateParser.parse(pubDate);
                  if (date != null) {
                    text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }
              else if (hasDate)
              {
                Date date = DateParser.parse(pubDate);
                if (date != null) {
                  text += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
              }
              text += ")";
            }
            text += " ";
            shareText = text + item.getUrl();
          }
        }
        else
        {
          // With no playlist, only the activity title is shared.
          shareText = activityTitle;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
        provider.setShareIntent(shareIntent);
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    ActionBarHelper.addMenuItems(inflater, menu, true);
    return super.onCreateOptionsMenu(menu);
  }
  
  /**
   * Stops the blink timer and drops the background image's drawables before the view is released.
   */
  @Override
  protected void onDestroy()
  {
    LifecycleHooks.start();
    super.onDestroy();
    // The blink started while paused would otherwise keep running and hold the screen.
    this.progressAnimator.stop();
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }
  
  /**
   * The playlist is replaced only when the manager has one. A new track is shown only when the
   * intent gives an index other than -1.
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    if (intent != null)
    {
      setIntent(intent);
      Playlist current = Podcast3626_PlaylistManager.getCurrentPlaylist();
      if (current != null) {
        this.playlist = current;
      }
      int index = intent.getIntExtra("TRACK_INDEX", -1);
      if (index != -1) {
        showTrack(index);
      }
    }
  }
  
  /**
   * Option ids map to the same actions as the context entries: stop, rewind, delete, download only
   * and cancel. Ids not handled here are offered to ActionBarHelper first and then to the
   * superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    switch (menuItem.getItemId())
    {
    case R.id.preferences: 
      startActivity(new Intent(this, PodcastPreferences.class));
      break;
    case R.id.stop: 
      if (isServicePlayingPlaylist()) {
        startService(new Intent("net.mivorio.dev9576.app166775.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      }
      break;
    // Jumps to the playlist's current track. A toast appears when there is none (-1) or when there
    // is no playlist.
    case R.id.goto_current_track: 
      if (this.playlist != null)
      {
        int currentIndex = this.playlist.getCurrentIndex();
        if (currentIndex != -1) {
          showTrack(currentIndex);
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      break;
    case R.id.rewind: 
      if (isServicePlayingPlaylist())
      {
        this.audioService.seekTo(0);
        if ((this.cacheService != null) && (this.playlist != null))
        {
          AudioItem current = this.playlist.getCurrentItem();
          if (current != null) {
            this.cacheService.setProgress(current.getUrl(), 0);
          }
        }
        if ((getSeekBar() != null) && (isCurrentTrackPlaying()))
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      break;
    case R.id.delete: 
      if (this.cacheService != null)
      {
        this.cacheService.deleteItem(getCurrentFileUrl());
      }
      else
      {
        Intent intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", getCurrentFileUrl());
        startService(intent);
      }
      break;
    case R.id.download: 
      if (this.cacheService != null)
      {
        this.cacheService.download(getCurrentFileUrl(), false, false);
      }
      else
      {
        Intent intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", getCurrentFileUrl());
        intent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);
        startService(intent);
      }
      break;
    case R.id.cancel_download: 
      if (this.cacheService != null) {
        this.cacheService.cancelDownload(getCurrentFileUrl());
      }
      break;
    default: 
      return (ActionBarHelper.handleMenuItem(this, menuItem)) || (super.onOptionsItemSelected(menuItem));
    }
    return true;
  }
  
  @Override
  protected void onPause()
  {
    LifecycleHooks.release();
    LifecycleHooks.stop();
    super.onPause();
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
  }
  
  /**
   * Recomputes visibility before each display. Goto shows when the service holds this playlist and
   * its current index is set and differs from the shown track. The download items also require
   * downloadsAllowed.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if (this.gotoCurrentItem != null) {
      if ((this.playlist != null) && (this.audioService != null))
      {
        boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
        int currentIndex = this.playlist.getCurrentIndex();
        boolean show = (samePlaylist) && (currentIndex != -1) && (currentIndex != this.trackIndex);
        this.gotoCurrentItem.setVisible(show);
      }
      else
      {
        this.gotoCurrentItem.setVisible(false);
      }
    }
    if ((downloadsAllowed) && (this.cacheService != null) && (this.playlist != null))
    {
      String url = getCurrentFileUrl();
      AudioItem item = this.playlist.getItem(this.trackIndex);
      boolean remoteNotCached = (item != null) && (item.isRemote()) && (!this.cacheService.isCached(url));
      if (this.downloadItem != null) {
        this.downloadItem.setVisible(remoteNotCached ? isDownloadable(url) : false);
      }
      if (this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(remoteNotCached ? isQueuedOrDownloading(url) : false);
      }
      if (this.deleteItem != null) {
        this.deleteItem.setVisible((item != null) && (item.isRemote()) && (this.cacheService.isCached(url)));
      }
    }
    else
    {
      if (this.downloadItem != null) {
        this.downloadItem.setVisible(false);
      }
      if (this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(false);
      }
      if (this.deleteItem != null) {
        this.deleteItem.setVisible(false);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedState)
  {
    super.onRestoreInstanceState(savedState);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    LifecycleHooks.onActivityResumed(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    return super.onRetainNonConfigurationInstance();
  }
  
  /**
   * trackIndex is restored from this key in onCreate.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("Track", this.trackIndex);
  }
  
  /**
   * Takes the shared playlist if none is set, shows the saved or requested track and reads the
   * default play mode. It then binds both services unless already bound or binding, and registers
   * the three receivers. The receivers are recreated each time, because onStop nulls them.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    LifecycleHooks.isReady();
    if (this.playlist == null)
    {
      this.playlist = Podcast3626_PlaylistManager.getCurrentPlaylist();
      this.playlist = Podcast3626_PlaylistManager.getCurrentPlaylist();
    }
    if (this.playlist != null) {
      if (this.trackIndex != -1)
      {
        showTrack(this.trackIndex);
      }
      else
      {
        Intent intent = getIntent();
        if (intent != null)
        {
          int index = intent.getIntExtra("TRACK_INDEX", -1);
          if (index != -1) {
            showTrack(index);
          }
        }
      }
    }
    this.playbackMode = PodcastPreferences.getDefaultPlayMode(this);
    if ((!this.serviceBound) && (!this.serviceBinding))
    {
      this.serviceBinding = true;
      // The START intent with player type 2 is used only for binding here. The service is not
      // started.
      Intent intent = new Intent("net.mivorio.dev9576.app166775.audio.action.START", null, getApplicationContext(), AudioService.class);
      intent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
      bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    if ((!this.cacheBound) && (!this.cacheBinding))
    {
      this.cacheBinding = true;
      bindService(new Intent("net.mivorio.dev9576.app166775.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }
    if (this.audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED");
      filter.addAction("net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED");
      filter.addAction("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED");
      filter.addAction("net.mivorio.dev9576.app166775.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioServiceReceiver = new Podcast3626_Episode$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, filter);
      }
    }
    if (this.fileDownloaderReceiver == null)
    {
      IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.PROGRESS");
      filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.CANCELLED");
      filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.fileDownloaderReceiver = new Podcast3626_Episode$FileDownloaderReceiver(this);
      if (this.fileDownloaderReceiver != null) {
        registerReceiver(this.fileDownloaderReceiver, filter);
      }
    }
    if (this.cacheReceiver == null)
    {
      IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADING");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.cacheReceiver = new Podcast3626_Episode$AudioCacheServiceReceiver(this);
      if (this.cacheReceiver != null) {
        registerReceiver(this.cacheReceiver, filter);
      }
    }
    // Has no effect until the audio service connection has set audioService.
    updateSeekBar();
  }
  
  /**
   * Saves the cache under the same file name that the cache receiver matches for LOADED. If the
   * cache service is unbound, the save goes to it as a SAVE_CACHE intent.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if (this.cacheService != null)
    {
      this.cacheService.saveCache("Podcast3626_cache.dat");
    }
    else
    {
      Intent intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
      intent.putExtra("net.mivorio.dev9576.app166775.extra.FILENAME", "Podcast3626_cache.dat");
      startService(intent);
    }
    // Unbinds when bound or still binding. The service field is set to null so later actions use
    // the intent fallbacks.
    if (this.serviceBound || this.serviceBinding)
    {
      unbindService(this.audioServiceConnection);
      this.serviceBound = false;
      this.serviceBinding = false;
      this.audioService = null;
    }
    if (this.cacheBound || this.cacheBinding)
    {
      unbindService(this.cacheServiceConnection);
      this.cacheBound = false;
      this.cacheBinding = false;
      this.cacheService = null;
    }
    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.fileDownloaderReceiver != null)
    {
      unregisterReceiver(this.fileDownloaderReceiver);
      this.fileDownloaderReceiver = null;
    }
    if (this.cacheReceiver != null)
    {
      unregisterReceiver(this.cacheReceiver);
      this.cacheReceiver = null;
    }
    // Cleared so the next use looks the views up again.
    this.statusText = null;
    this.seekBar = null;
    LifecycleHooks.clearState();
  }
}
