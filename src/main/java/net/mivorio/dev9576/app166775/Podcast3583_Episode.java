/*
 * Shows one podcast playlist item (title, "x of y" position, relative date, description, artist)
 * and controls its playback and offline copy through two bound services: AudioService plays, and
 * AudioCacheService downloads, stores progress and tracks a CacheState per URL. onStart loads the
 * current playlist, renders trackIndex, binds both services and registers three broadcast
 * receivers. onStop saves the cache file, unbinds, unregisters and drops cached views, so service
 * and view references are null-checked throughout. Items are matched by URL through
 * getCurrentFileUrl. When the cache service is unbound, menu actions fall back to sending intents
 * to AudioCacheService.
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

public class Podcast3583_Episode extends SherlockActivity {
  /**
   * Static gate for download entries: the context menu and onPrepareOptionsMenu check it, and with
   * false every download-related options item is hidden.
   */
  private static boolean downloadsEnabled = true;
  
  /**
   * Bound playback service; null until the connection delivers it, and reset to null by onStop.
   */
  AudioService audioService;
  /**
   * Bound cache service; null while unbound. Every cache read falls back (NONE, "not cached", no
   * download) when it is null.
   */
  AudioCacheService audioCache;
  
  /**
   * Index of the shown playlist item, with -1 meaning none shown yet. Saved under "Track" and read
   * back in onCreate.
   */
  int trackIndex = -1;
  /**
   * The share item is kept and given a share intent only when this is true; otherwise
   * onCreateOptionsMenu removes it.
   */
  private boolean shareEnabled = false;
  private ImageView backgroundImage;
  private static GalleryHelper themeHelper = new GalleryHelper();
  /**
   * Runs the blink task repeatedly. Started for the Paused state and stopped for every other state
   * and in onStop.
   */
  private RepeatingTimer indicatorTimer = new RepeatingTimer(new EpisodeControlsBlinkTask(this));
  // blink phase of the time text while paused
  boolean blinkVisible;
  TextView currentTimeText;
  SeekBar seekBar;
  private TextView totalTimeText;
  private TextView statusText;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;
  ProgressBar downloadProgress;
  
  private MenuItem gotoTrackItem;
  private MenuItem downloadItem;
  private MenuItem deleteItem;
  private MenuItem cancelDownloadItem;

  /**
   * Mode used by the context "play" entry; STREAM until onStart reads the user's default from
   * PodcastPreferences.
   */
  PlaybackMode playMode = PlaybackMode.STREAM;
  /**
   * Created with the activity, so it posts to the main thread's looper; the cache receiver posts
   * its delayed deletion task here.
   */
  final Handler handler = new Handler();
  private EpisodePlayButtonListener playClickListener = new EpisodePlayButtonListener(this, (byte) 0);
  private EpisodePauseButtonListener pauseClickListener = new EpisodePauseButtonListener(this, (byte) 0);
  /**
   * Navigation entry for this screen, resolved once in onCreate. A negative value makes the action
   * bar show app_name instead.
   */
  int navigationIndex = -1;
  boolean audioBound;
  /**
   * Set as soon as bindService is requested, before the connection completes, so onStart does not
   * bind twice and onStop still unbinds a bind that is in flight.
   */
  private boolean audioBindPending;
  boolean cacheBound;
  /**
   * Same bind-in-flight flag for the cache service connection.
   */
  private boolean cacheBindPending;
  private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
  private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);

  /**
   * Non-null only between registration in onStart and unregistration in onStop; the null checks
   * stop a receiver from being registered twice.
   */
  private Podcast3583_Episode$AudioServiceReceiver audioServiceReceiver;
  private Podcast3583_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  private Podcast3583_Episode$AudioCacheServiceReceiver cacheReceiver;
  
  /**
   * Items shown here. It comes from Podcast3583_PlaylistManager in onStart and is replaced in
   * onNewIntent when the manager returns one.
   */
  Playlist playlist;
  
  /**
   * Resolves the seek bar once and caches it; onStop clears the cache so the next lookup finds the
   * current view.
   */
  final SeekBar getSeekBar() {
    if(this.seekBar == null) {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
    }

    return this.seekBar;
  }

  /**
   * The cache's state wins unless it is NONE. For example, if the cache reports DOWNLOADED, the
   * result is DOWNLOADED whatever the fallback; if the cache is unbound or reports NONE, the
   * fallback such as PLAYING is returned.
   */
  final CacheState resolveStatus(String fileUrl, CacheState fallbackStatus) {
    CacheState cacheStatus;
    if(this.audioCache != null) {
      cacheStatus = this.audioCache.getState(fileUrl);
    } else {
      cacheStatus = CacheState.NONE;
    }

    return cacheStatus == CacheState.NONE?fallbackStatus:cacheStatus;
  }

  /**
   * Renders item itemIndex and brings status, progress, menus and buttons in line with it. If the
   * playlist is missing or has no such item, nothing changes, not even trackIndex.
   */
  void showTrack(int itemIndex) {
    if(this.playlist != null) {
      AudioItem audioItem = this.playlist.getItem(itemIndex);
      if(audioItem != null) {
        // Assigned first because getCurrentFileUrl, the header and the status updates further down
        // all read trackIndex.
        this.trackIndex = itemIndex;
        String title = audioItem.getTitle();
        String description = audioItem.getDescription();
        String dateString = "";
        if(audioItem.getPubDate() != null && audioItem.getPubDate().length() > 0) {
          Date displayDate = DateParser.parse(audioItem.getPubDate());
          Date currentDate = new Date();
          if(displayDate != null) {
            // A parsable date becomes a relative span measured in minutes or larger, with
            // abbreviated month and relative forms. An unparsable date is shown as its raw text.
            dateString = DateUtils.getRelativeTimeSpanString(displayDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
          } else {
            dateString = audioItem.getPubDate();
          }
        }

        TextView infoText = (TextView)this.findViewById(R.id.title_text);
        if(infoText != null) {
          infoText.setText(title);
        }

        infoText = (TextView)this.findViewById(R.id.track_text);
        if(this.trackIndex != -1 && this.playlist != null) {
          // The header is 1-based. For example, trackIndex 0 in a playlist of 12 passes 1 and 12
          // to x_of_y.
          String header = this.getString(R.string.x_of_y, new Object[]{Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size())});
          if(infoText != null) {
            infoText.setText(header);
            infoText.setVisibility(View.VISIBLE);
          }
        } else if(infoText != null) {
          infoText.setVisibility(View.GONE);
        }

        infoText = (TextView)this.findViewById(R.id.date_text);
        if(dateString != null && dateString.length() > 0) {
          if(infoText != null) {
            infoText.setText(dateString);
            infoText.setVisibility(View.VISIBLE);
          }
        } else if(infoText != null) {
          infoText.setVisibility(View.GONE);
        }

        infoText = (TextView)this.findViewById(R.id.description_text);
        if(infoText != null) {
          if(description != null) {
            infoText.setText(description);
          } else {
            // A null description shows the no_description text, whereas an empty one is set as is.
            infoText.setText(this.getString(R.string.no_description));
          }
        }

        TextView artistHeader = (TextView)this.findViewById(R.id.artist_heading);
        View artistDivider = this.findViewById(R.id.artist_line);
        infoText = (TextView)this.findViewById(R.id.artist_text);
        String artistLabel = audioItem.getArtist();

        // getArtist is expected to be non-null here. An empty artist hides the heading, the
        // divider and the text together.
        if(artistLabel.length() > 0) {
          if(artistHeader != null) {
            artistHeader.setVisibility(View.VISIBLE);
          }

          if(artistDivider != null) {
            artistDivider.setVisibility(View.VISIBLE);
          }

          if(infoText != null) {
            infoText.setText(artistLabel);
            infoText.setVisibility(View.VISIBLE);
          }
        } else {
          if(artistHeader != null) {
            artistHeader.setVisibility(View.GONE);
          }

          if(artistDivider != null) {
            artistDivider.setVisibility(View.GONE);
          }

          if(infoText != null) {
            infoText.setVisibility(View.GONE);
          }
        }

        // Status and saved position come from the cache before the duration, so a resumed track
        // shows where it stopped.
        this.updateStatusForFile(audioItem.getUrl());
        this.updateProgressForFile(audioItem.getUrl());
        if(audioItem.getDuration() > 0) {
          this.setTotalTime(TimeFormat.formatSeconds(audioItem.getDuration()));
          if(this.getSeekBar() != null) {
            // Durations are in seconds while seek positions are in milliseconds, hence the factor.
            // For example, 90 s gives a max of 90000, matching the millisecond positions from the
            // service and the cache.
            this.seekBar.setMax(audioItem.getDuration() * 1000);
          }
        }

        this.updateGotoMenuItem();
        this.updateDownloadMenuItems();
        // Uses the same state-to-screen mapping as the STATE_CHANGED handler, here driven by the
        // bound service's current state.
        if(this.audioService != null) {
          this.updatePlayPauseButtons(this.audioService.isPlaying());
          PlaybackState trackStatus = this.audioService.getState();
          if(trackStatus == PlaybackState.Playing) {
            this.updateSeekBar();
            this.stopIndicator();
            this.updateStatus(this.resolveStatus(this.getCurrentFileUrl(), CacheState.PLAYING));
          } else if(trackStatus == PlaybackState.Paused) {
            this.startIndicator();
            this.updateStatus(CacheState.PAUSED);
          } else if(trackStatus == PlaybackState.Stopped) {
            this.resetProgress();
            this.stopIndicator();
            this.updateStatus(this.resolveStatus(this.getCurrentFileUrl(), CacheState.STOPPED));
          } else if(trackStatus == PlaybackState.Preparing) {
            this.stopIndicator();
            if(this.playlist != null) {
              AudioItem currentItem = this.playlist.getItem(this.trackIndex);
              if(currentItem != null && currentItem.isRemote() && (this.audioCache == null || !this.audioCache.isCached(currentItem.getUrl()))) {
                this.showStatus(this.getString(R.string.buffering));
              }
            }
          }
        }

        String pageTitle = "Podcast (" + ActionBarHelper.getTitle(this, this.navigationIndex) + ")";
      }
    }
  }

  void startAudioIntent(Intent playbackIntent) {
    // The service is started before binding, so it keeps running after onStop unbinds. A bind is
    // requested only when none exists, and the pending flag lets onStop release it.
    this.startService(playbackIntent);
    if(!this.audioBound) {
      this.audioBindPending = true;
      this.bindService(playbackIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
    } else {
      this.updateSeekBar();
    }
  }

  /**
   * Adds the entry only if no item with that id exists, so one id never appears twice in the menu.
   */
  private static void addMenuItem(ContextMenu menu, int itemId, int itemLabel) {
    android.view.MenuItem menuItem = menu.findItem(itemId);
    if(menuItem == null) {
      menu.add(0, itemId, 0, itemLabel);
    }
  }

  /**
   * STOPPED and READY clear the status line; every other state shows its label from CacheState.
   */
  void updateStatus(CacheState cacheStatus) {
    if(this.statusText == null) {
      this.statusText = (TextView)this.findViewById(R.id.status_text);
    }

    if(this.statusText != null) {
      if(cacheStatus != CacheState.STOPPED && cacheStatus != CacheState.READY) {
        this.statusText.setText(cacheStatus.getLabel(this));
      } else {
        this.statusText.setText("");
      }
    }

  }

  /**
   * Starts the shown track. Local files and assets play directly. For remote non-live items it
   * plays from the cache if cached, streams in STREAM mode, or else starts a download. Requires a
   * playlist with a valid trackIndex.
   */
  void playTrack(PlaybackMode mode) {
    if(this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
      if(this.audioService != null) {
        // The service gets this playlist and is reset before every play request, so the
        // TRACK_INDEX sent below refers to this playlist.
        this.audioService.setPlaylist(this.playlist);
        this.audioService.reset();
        this.audioService.setActive(true);
      }

      AudioItem currentItem = this.playlist.getItem(this.trackIndex);
      if(currentItem != null) {
        if(!currentItem.isLocalFile() && !currentItem.isAsset()) {
          if(!currentItem.isLiveStream() && currentItem.isRemote()) {
            if(this.audioCache != null) {
              if(this.audioCache.isCached(currentItem.getUrl())) {
                Intent playCachedIntent = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                playCachedIntent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", this.trackIndex);
                playCachedIntent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
                // The seek bar's progress, in milliseconds, becomes the start position and is also
                // stored as the item's cached progress.
                int playCachedSeekPos = this.getSeekPosition();
                playCachedIntent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", playCachedSeekPos);
                this.audioCache.setProgress(currentItem.getUrl(), playCachedSeekPos);
                // If the service is already streaming this same item, the label stays STREAMING;
                // otherwise a cached play shows PLAYING.
                if(this.audioService != null && this.isCurrentTrack(this.audioService.getCurrentItem().getUrl()) && this.audioService.isStreaming()) {
                  this.updateStatus(CacheState.STREAMING);
                } else {
                  this.updateStatus(CacheState.PLAYING);
                }

                this.startAudioIntent(playCachedIntent);
              } else if(mode == PlaybackMode.STREAM) {
                Intent streamIntent = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                streamIntent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", this.trackIndex);
                streamIntent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
                int streamSeekPos = this.getSeekPosition();
                streamIntent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", streamSeekPos);
                this.audioCache.setProgress(currentItem.getUrl(), streamSeekPos);
                // Mirror of the cached case: an item the service is already playing from the cache
                // keeps PLAYING, and any other stream shows STREAMING.
                if(this.audioService != null && this.isCurrentTrack(this.audioService.getCurrentItem().getUrl()) && this.audioService.isPlayingFromCache()) {
                  this.updateStatus(CacheState.PLAYING);
                } else {
                  this.updateStatus(CacheState.STREAMING);
                }

                this.startAudioIntent(streamIntent);
              } else if(this.canDownload(currentItem.getUrl())) {
                String downloadUri = currentItem.getUrl();
                if(downloadUri != null && downloadUri.length() > 0) {
                  if(ConnectivityChecker.isExternalStorageAvailable()) {
                    this.audioCache.setProgress(currentItem.getUrl(), this.getSeekPosition());
                    // The third argument matches the AUTOPLAY extra of the intent fallbacks in the
                    // menus: true here, so the cache receiver starts playback when the download
                    // finishes.
                    boolean success = this.audioCache.download(downloadUri, false, true);
                    if(!success) {
                      Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                  } else {
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                  }
                }
              }
            } else {
              Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
          }
        } else {
          Intent playIntent = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
          playIntent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", this.trackIndex);
          playIntent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
          int seekPosition = this.getSeekPosition();
          playIntent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", seekPosition);
          if(this.audioCache != null) {
            this.audioCache.setProgress(currentItem.getUrl(), seekPosition);
          }
          this.updateStatus(CacheState.PLAYING);
          this.startAudioIntent(playIntent);
        }
      }
    }

  }

  /**
   * true shows pause and hides play. The whole buttons area gets the
   * matching listener.
   */
  void updatePlayPauseButtons(boolean enabled) {
    if(this.playButton == null) {
      this.playButton = (ImageButton)this.findViewById(R.id.play);
    }

    if(this.pauseButton == null) {
      this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
    }

    if(this.buttonsView == null) {
      this.buttonsView = this.findViewById(R.id.buttons);
    }

    if(this.buttonsView != null) {
      // The tap handler of the whole buttons area is swapped together with the visible button, so
      // a tap there does the opposite of the current state.
      this.buttonsView.setOnClickListener(enabled?this.pauseClickListener:this.playClickListener);
    }

    if(this.playButton != null) {
      this.playButton.setVisibility(enabled?View.GONE:View.VISIBLE);
    }

    if(this.pauseButton != null) {
      this.pauseButton.setVisibility(enabled?View.VISIBLE:View.GONE);
    }

  }

  /**
   * Allows a download unless the cache reports QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. States
   * such as NONE or PAUSED allow it, and an unbound cache gives false.
   */
  private boolean canDownload(String itemName) {
    boolean canDownload = false;
    if(this.audioCache != null) {
      CacheState trackStatus = this.audioCache.getState(itemName);
      if(trackStatus != CacheState.QUEUED && trackStatus != CacheState.DOWNLOADING && trackStatus != CacheState.DOWNLOADED && trackStatus != CacheState.PLAYING) {
        canDownload = true;
      }
    }

    return canDownload;
  }

  /**
   * True when the service's playlist is this one, regardless of which track it is on;
   * isPlayingCurrentTrack additionally requires the service's index to equal trackIndex.
   */
  private boolean isServicePlayingTrack() {
    return this.audioService != null && this.playlist != null && this.playlist.hasId(this.audioService.getPlaylistId());
  }

  /**
   * True only for QUEUED or DOWNLOADING; false while the cache is unbound.
   */
  private boolean isQueuedOrDownloading(String itemName) {
    boolean queuedOrDownloading = false;
    if(this.audioCache != null) {
      CacheState trackStatus = this.audioCache.getState(itemName);
      if(trackStatus == CacheState.QUEUED || trackStatus == CacheState.DOWNLOADING) {
        queuedOrDownloading = true;
      }
    }

    return queuedOrDownloading;
  }

  private boolean isPlayingCurrentTrack() {
    return this.audioService != null && this.playlist != null && this.playlist.hasId(this.audioService.getPlaylistId()) && this.audioService.getCurrentIndex() == this.trackIndex;
  }

  /**
   * Null and empty names never match, even though getCurrentFileUrl returns "" when no track is
   * shown.
   */
  final boolean isCurrentTrack(String itemName) {
    return itemName != null && itemName.length() > 0 && itemName.equals(this.getCurrentFileUrl());
  }

  final void pauseCurrentTrack() {
    if(this.audioService != null && this.playlist != null) {
      // Pauses only when the service is on this playlist and on the shown track. The cache state
      // is set to PAUSED before the pause intent goes out.
      boolean isCurrentTrack = this.playlist.hasId(this.audioService.getPlaylistId()) && this.audioService.getCurrentIndex() == this.trackIndex;
      if(isCurrentTrack) {
        if(this.audioCache != null) {
          this.audioCache.setState(this.getCurrentFileUrl(), CacheState.PAUSED);
        }

        Intent pauseIntent = new Intent("net.mivorio.dev9576.app166775.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
        this.startService(pauseIntent);
      }
    }

  }

  final void showStatus(String text) {
    if(this.statusText == null) {
      this.statusText = (TextView)this.findViewById(R.id.status_text);
    }

    if(this.statusText != null) {
      this.statusText.setText(text);
    }

  }

  /**
   * Position in milliseconds taken from the seek bar, or 0 if there is none.
   */
  private int getSeekPosition() {
    int seekPosition = 0;
    if(this.getSeekBar() != null) {
      seekPosition = this.seekBar.getProgress();
    }

    return seekPosition;
  }

  final void updateStatusForFile(String fileName) {
    if(this.audioCache != null) {
      CacheState cacheStatus = this.audioCache.getState(fileName);
      this.updateStatus(cacheStatus);
    }

  }

  /**
   * Returns "" when there is no playlist or no item at trackIndex, e.g. -1 before a track is shown.
   */
  final String getCurrentFileUrl() {
    AudioItem currentItem = this.playlist != null?this.playlist.getItem(this.trackIndex):null;
    return currentItem != null?currentItem.getUrl():"";
  }

  /**
   * Only a positive saved position is applied. A position of 0 leaves the seek bar and time text
   * as they are.
   */
  final void updateProgressForFile(String itemName) {
    if(this.audioCache != null) {
      int seekPosition = this.audioCache.getProgress(itemName);
      if(seekPosition > 0 && this.getSeekBar() != null) {
        this.seekBar.setProgress(seekPosition);
        this.setCurrentTime(TimeFormat.formatMillis(seekPosition));
      }
    }

  }

  final void updateGotoMenuItem() {
    if(this.gotoTrackItem != null) {
      boolean currentTrackVisible = this.gotoTrackItem.isVisible();
      // The goto item is shown when the service is playing this playlist and the playlist's
      // current index differs from the shown track. The menu is invalidated only when the
      // visibility actually changes.
      boolean isServicePlayingTrack = this.audioService != null && this.trackIndex != -1 && this.isServicePlayingTrack() && (this.playlist == null || this.playlist.getCurrentIndex() != this.trackIndex);
      if(currentTrackVisible != isServicePlayingTrack) {
        this.gotoTrackItem.setVisible(isServicePlayingTrack);
        this.invalidateOptionsMenu();
      }
    }

  }

  private void setTotalTime(String timeString) {
    if(this.totalTimeText == null) {
      this.totalTimeText = (TextView)this.findViewById(R.id.time_total);
    }

    if(this.totalTimeText != null) {
      this.totalTimeText.setText(timeString);
    }

  }

  /**
   * Download is offered for remote, uncached items that canDownload allows; cancel while the state
   * is DOWNLOADING; delete for remote cached items. All three are hidden when the cache or the
   * playlist is missing.
   */
  final void updateDownloadMenuItems() {
    boolean menuChanged = false;
    if(this.audioCache != null && this.playlist != null) {
      String currentFileUrl = this.getCurrentFileUrl();
      AudioItem currentItem = this.playlist.getItem(this.trackIndex);
      boolean canDownload = currentItem != null && currentItem.isRemote() && !this.audioCache.isCached(currentFileUrl);
      boolean visible;
      if(this.downloadItem != null) {
        visible = this.downloadItem.isVisible();
        boolean downloadEnabled = canDownload && this.canDownload(currentFileUrl);
        if(visible != downloadEnabled) {
          this.downloadItem.setVisible(downloadEnabled);
          menuChanged = true;
        }
      }

      if(this.cancelDownloadItem != null) {
        visible = this.cancelDownloadItem.isVisible();
        boolean showCancel = canDownload && this.audioCache.getState(currentFileUrl) == CacheState.DOWNLOADING;
        if(visible != showCancel) {
          this.cancelDownloadItem.setVisible(showCancel);
          menuChanged = true;
        }
      }

      if(this.deleteItem != null) {
        visible = this.deleteItem.isVisible();
        boolean showDelete = currentItem != null && currentItem.isRemote() && this.audioCache.isCached(currentFileUrl);
        if(visible != showDelete) {
          this.deleteItem.setVisible(showDelete);
          menuChanged = true;
        }
      }
    } else {
      if(this.downloadItem != null && this.downloadItem.isVisible()) {
        this.downloadItem.setVisible(false);
        menuChanged = true;
      }

      if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
        this.cancelDownloadItem.setVisible(false);
        menuChanged = true;
      }

      if(this.deleteItem != null && this.deleteItem.isVisible()) {
        this.deleteItem.setVisible(false);
        menuChanged = true;
      }
    }

    // invalidateOptionsMenu leads to onPrepareOptionsMenu, which recomputes these items and also
    // shows cancel for QUEUED and applies downloadsEnabled.
    if(menuChanged) {
      this.invalidateOptionsMenu();
    }

  }

  final void setCurrentTime(String timeString) {
    if(this.currentTimeText == null) {
      this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
    }

    if(this.currentTimeText != null) {
      this.currentTimeText.setText(timeString);
    }

  }

  /**
   * Moves progress to 0 and the time text to "0:00", used when playback stops or the broadcast
   * concerns another track.
   */
  final void resetProgress() {
    if(this.seekBar == null) {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
    }

    if(this.seekBar != null) {
      this.seekBar.setProgress(0);
    }

    this.setCurrentTime("0:00");
  }

  final void updateSeekBar() {
    // Always looked up again rather than using the cached field.
    this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
    if(this.seekBar != null && this.audioService != null) {
      boolean isCurrentTrack = this.playlist != null && this.playlist.hasId(this.audioService.getPlaylistId()) && this.audioService.getCurrentIndex() == this.trackIndex;
      // Live values are used only when the service has prepared the shown track. For example, a
      // position of 65000 sets progress 65000 and its formatted time; a position of 0 or less
      // shows "0:00".
      if(this.audioService.isPrepared() && isCurrentTrack) {
        this.seekBar.setMax(this.audioService.getDuration());
        int timeMillis = this.audioService.getPosition();
        if(timeMillis > 0) {
          this.seekBar.setProgress(timeMillis);
          this.setCurrentTime(TimeFormat.formatMillis(timeMillis));
        } else {
          this.seekBar.setProgress(0);
          this.setCurrentTime("0:00");
        }

        timeMillis = this.audioService.getDuration();
        if(timeMillis > 0) {
          this.setTotalTime(TimeFormat.formatMillis(timeMillis));
        } else {
          this.setTotalTime("0:00");
        }

        if(this.audioService.isPlaying()) {
          // While playing, the progress updater is scheduled 1000 ms ahead on the seek bar.
          this.seekBar.postDelayed(this.seekUpdater, 1000L);
        }
      } else {
        // When the service is not on this track, the position saved in the cache is shown instead;
        // with no cache or item, the bar goes back to 0 and the time text is left as it was.
        AudioItem item = this.playlist != null?this.playlist.getItem(this.trackIndex):null;
        if(this.audioCache != null && item != null) {
          int playedMillis = this.audioCache.getProgress(item.getUrl());
          if(playedMillis > 0) {
            this.seekBar.setProgress(playedMillis);
            this.setCurrentTime(TimeFormat.formatMillis(playedMillis));
          } else {
            this.seekBar.setProgress(0);
            this.setCurrentTime("0:00");
          }
        } else {
          this.seekBar.setProgress(0);
        }
      }

      // The listener is attached again on every call, and the buttons show pause only when the
      // service plays this exact track.
      this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
      this.updatePlayPauseButtons(this.audioService.isPlaying() && isCurrentTrack);
    }

  }

  final void startIndicator() {
    if(this.indicatorTimer != null) {
      this.indicatorTimer.start();
    }

  }

  final void stopIndicator() {
    // Stopping forces the time text visible, since the blink task may have left it hidden. Nothing
    // happens while the text view has not been looked up.
    if(this.indicatorTimer != null && this.currentTimeText != null) {
      this.indicatorTimer.stop();
      this.currentTimeText.setVisibility(View.VISIBLE);
    }

  }

  public void onBackPressed() {
    LifecycleHooks.onBackPressed(this);
    this.finish();
  }

  /**
   * Handles entries added in onCreateContextMenu: 11 download and play, 12 download, 13 cancel, 14
   * stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Without the cache service, download
   * and delete become intents to AudioCacheService, and cancel does nothing.
   */
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = true;
    Intent intent;
    switch(item.getItemId()) {
      case 11:
        if(this.audioCache != null) {
          this.audioCache.download(this.getCurrentFileUrl(), false, true);
        } else {
          intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
          intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", this.getCurrentFileUrl());
          intent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", true);
          this.startService(intent);
        }
        break;
      case 12:
        if(this.audioCache != null) {
          this.audioCache.download(this.getCurrentFileUrl(), false, false);
        } else {
          intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
          intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", this.getCurrentFileUrl());
          intent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);
          this.startService(intent);
        }
        break;
      case 13:
        if(this.audioCache != null) {
          this.audioCache.cancelDownload(this.getCurrentFileUrl());
        }
        break;
      case 14:
        this.playTrack(PlaybackMode.STREAM);
        break;
      case 15:
        // Play follows the preferred mode, while entry 14 always streams.
        this.playTrack(this.playMode);
        break;
      case 16:
        if(this.isPlayingCurrentTrack()) {
          this.pauseCurrentTrack();
        }
        break;
      case 17:
        if(this.isServicePlayingTrack()) {
          intent = new Intent("net.mivorio.dev9576.app166775.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
          this.startService(intent);
        }
        break;
      case 18:
        if(this.isServicePlayingTrack()) {
          this.audioService.seekTo(0);
          if(this.audioCache != null && this.playlist != null) {
            // Rewind clears the saved progress of the playlist's current item, the one being
            // played. The seek bar is reset only if that is also the shown track.
            AudioItem playingItem = this.playlist.getCurrentItem();
            if(playingItem != null) {
              this.audioCache.setProgress(playingItem.getUrl(), 0);
            }
          }

          if(this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
            this.seekBar.setProgress(0);
            this.setCurrentTime("0:00");
          }
        }
        break;
      case 19:
        if(this.audioCache != null) {
          this.audioCache.deleteItem(this.getCurrentFileUrl());
        } else {
          intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
          intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", this.getCurrentFileUrl());
          this.startService(intent);
        }
        break;
      default:
        handled = super.onContextItemSelected(item);
    }

    return handled;
  }

  /**
   * Builds the screen: layout, status color, play/pause listeners with long-press menus, action
   * bar title, background and frosting, and the track index restored from saved state.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.podcast_episode_podcast3583);
    final TextView statusText = (TextView)this.findViewById(R.id.status_text);
    if(statusText != null) {
      try {
        statusText.setTextColor(ColorUtil.parseColor("#bebebe"));
      } catch (IllegalArgumentException e) {
        // keep the default text color
      }
    }

    if(this.playButton == null) {
      this.playButton = (ImageButton)this.findViewById(R.id.play);
    }

    if(this.playButton != null) {
      this.playButton.setOnClickListener(this.playClickListener);
      // Registered for a context menu, so a long press on the play button, the pause button or the
      // buttons area opens the playback menu from onCreateContextMenu.
      this.registerForContextMenu(this.playButton);
    }

    if(this.pauseButton == null) {
      this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
    }

    if(this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this.pauseClickListener);
      this.registerForContextMenu(this.pauseButton);
    }

    if(this.buttonsView == null) {
      this.buttonsView = this.findViewById(R.id.buttons);
    }

    if(this.buttonsView != null) {
      this.registerForContextMenu(this.buttonsView);
    }

    // The lookup runs only while navigationIndex is still -1.
    if(this.navigationIndex == -1) {
      this.navigationIndex = ActionBarHelper.getIndex(this, "net.mivorio.dev9576.app166775.Podcast3583");
    }

    ActionBar actionBar = this.getSupportActionBar();
    if(actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, true, themeHelper.shouldUseHomeAsUp(this, "gallery"));

      if(this.navigationIndex >= 0) {
        ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, this.navigationIndex));
      } else {
        ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
      }
    }

    this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
    if(this.backgroundImage != null) {
      ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.podcast3583_background_image);
    }

    View frosting = this.findViewById(R.id.background_frosting);
    if(frosting != null) {
      frosting.setBackgroundColor(2134061875);
    }

    if(savedInstanceState != null) {
      // Bundle.getInt gives 0 when "Track" is absent. The restored index is rendered by onStart
      // once the playlist is loaded.
      this.trackIndex = savedInstanceState.getInt("Track");
      if(this.playlist != null && this.trackIndex != -1) {
        this.showTrack(this.trackIndex);
      }
    }

    if(this.playlist != null && this.trackIndex == -1) {
      Intent i = this.getIntent();
      if(i != null) {
        int index = i.getIntExtra("TRACK_INDEX", -1);
        this.playlist = Podcast3583_PlaylistManager.getCurrentPlaylist();
        this.showTrack(index);
      }
    }
    
    LifecycleHooks.isDisabled();

    // The volume keys change media volume on this screen.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  /**
   * Builds the long-press menu for the shown item. Nothing is added unless the cache service is
   * bound and a playlist exists. Remote uncached items get download, cancel, stream, pause and
   * stop entries; other items get play, pause and stop. Rewind and delete depend on seek progress
   * and cache state.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    if(menu != null) {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if(this.audioCache != null && this.playlist != null) {
        AudioItem currentItem = this.playlist.getItem(this.trackIndex);
        if(currentItem != null && currentItem.isRemote() && !this.audioCache.isCached(this.getCurrentFileUrl())) {
          if(Podcast3583_Episode.downloadsEnabled && this.canDownload(this.getCurrentFileUrl())) {
            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12, R.string.audio_context_menu_download);
          }

          if(this.isQueuedOrDownloading(this.getCurrentFileUrl())) {
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
          }

          String fileUrl = this.getCurrentFileUrl();
          boolean canStream = false;
          if(this.audioCache != null) {
            CacheState trackStatus = this.audioCache.getState(fileUrl);
            // Streaming is offered only when the item is not already streaming, downloading,
            // downloaded, playing or paused.
            if(trackStatus != CacheState.STREAMING && trackStatus != CacheState.DOWNLOADING && trackStatus != CacheState.DOWNLOADED && trackStatus != CacheState.PLAYING && trackStatus != CacheState.PAUSED) {
              canStream = true;
            } else {
              canStream = false;
            }
          }

          if(canStream) {
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
          }

          if(this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }

          if(this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        } else if(this.audioService != null) {
          if(!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }

          if(this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }

          if(this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        } else if(!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
          addMenuItem(menu, 15, R.string.audio_context_menu_play);
        }

        // Rewind appears only after playback has advanced, with any progress above 0 ms.
        if(this.seekBar != null && this.seekBar.getProgress() > 0) {
          addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }

        if(this.audioCache.isCached(this.getCurrentFileUrl())) {
          addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
      }
    }

  }

  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch(id) {
      case 0:
        // Dialog id 0 is built by DialogFactory; any other id goes to the superclass.
        dialog = DialogFactory.create(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = this.getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    // These references are what updateGotoMenuItem, updateDownloadMenuItems and
    // onPrepareOptionsMenu toggle later.
    this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
    this.downloadItem = menu.findItem(R.id.download);
    this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
    this.deleteItem = menu.findItem(R.id.delete);
    if(this.shareEnabled) {
      MenuItem mi = menu.findItem(R.id.share);
      if(mi != null) {
        ShareActionProvider sap = (ShareActionProvider)mi.getActionProvider();
        sap.setShareHistoryFileName("share_history.xml");
        String shareMessage = "";
        // The activity title is the share text only when no playlist is loaded.
        String title = this.getTitle().toString();
        if(this.playlist != null) {
          AudioItem currentItem = this.playlist.getItem(this.trackIndex);
          if(currentItem != null) {
            shareMessage = currentItem.getTitle();
            String artist = currentItem.getArtist();
            String albumName = currentItem.getAlbum();
            String dateString = currentItem.getPubDate();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbumName = albumName != null && albumName.length() > 0;
            boolean hasDate = dateString != null && dateString.length() > 0;
            // With title "Ep 1", artist "A" and no album or date, the text is "Ep 1 (A) "
            // followed by the item URL.
            if(hasArtist || hasAlbumName || hasDate) {
              shareMessage = shareMessage + " (";
              if(hasArtist) {
                shareMessage = shareMessage + artist;
                if(hasAlbumName) {
                  shareMessage = shareMessage + ", " + albumName;
                }

                if(hasDate) {
                  Date sd = DateParser.parse(dateString);
                  if(sd != null) {
                    // Parts are joined with ", " inside the parentheses. For example, with only
                    // album "B" and a parsable date, the text is "Ep (B, <formatted date>) " plus
                    // the URL. If the only part is a date that cannot be parsed, the result is "Ep
                    // () " plus the URL.
                    shareMessage = shareMessage + ", " + DateUtils.formatDateTime(this, sd.getTime(), Podcast3583.DATE_FORMATTER_FLAGS);
                  }
                }
              } else if(hasAlbumName) {
                shareMessage = shareMessage + albumName;
                if(hasDate) {
                  Date sd = DateParser.parse(dateString);
                  if(sd != null) {
                    shareMessage = shareMessage + ", " + DateUtils.formatDateTime(this, sd.getTime(), Podcast3583.DATE_FORMATTER_FLAGS);
                  }
                }
              } else if(hasDate) {
                Date d = DateParser.parse(dateString);
                if(d != null) {
                  shareMessage = shareMessage + DateUtils.formatDateTime(this, d.getTime(), Podcast3583.DATE_FORMATTER_FLAGS);
                }
              }

              shareMessage = shareMessage + ")";
            }

            shareMessage = shareMessage + " ";
            shareMessage = shareMessage + currentItem.getUrl();
          }
        } else {
          shareMessage = title;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The built text is wrapped in the listening_to string before it becomes the shared
        // EXTRA_TEXT.
        shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, new Object[]{shareMessage}));
        sap.setShareIntent(shareIntent);
      }
    } else {
      menu.removeItem(R.id.share);
    }
    
    ActionBarHelper.addMenuItems(inflater, menu, true);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Clears the background drawables and the view reference after the superclass teardown.
   */
  protected void onDestroy() {
    LifecycleHooks.start();
    super.onDestroy();
    if(this.backgroundImage != null) {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }

  }

  /**
   * Called when the activity is reused for a new request. The playlist is replaced only when the
   * manager has one, and a missing TRACK_INDEX (-1) keeps the shown track.
   */
  protected void onNewIntent(Intent intent) {
    if(intent != null) {
      this.setIntent(intent);
      Playlist newPlaylist = Podcast3583_PlaylistManager.getCurrentPlaylist();
      if(newPlaylist != null) {
        this.playlist = newPlaylist;
      }

      int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
      if(newIndex != -1) {
        this.showTrack(newIndex);
      }
    }

  }

  /**
   * Action bar counterpart of the context menu: the download here does not autoplay, and unknown
   * ids go to ActionBarHelper first, then to the superclass.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    Intent intent;
    switch(item.getItemId()) {
      case R.id.stop:
        if(this.isServicePlayingTrack()) {
          intent = new Intent("net.mivorio.dev9576.app166775.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
          this.startService(intent);
        }
        break;
      case R.id.preferences:
        this.startActivity(new Intent(this, PodcastPreferences.class));
        break;
      case R.id.download:
        if(this.audioCache != null) {
          this.audioCache.download(this.getCurrentFileUrl(), false, false);
        } else {
          intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
          intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", this.getCurrentFileUrl());
          intent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);
          this.startService(intent);
        }
        break;
      case R.id.cancel_download:
        if(this.audioCache != null) {
          this.audioCache.cancelDownload(this.getCurrentFileUrl());
        }
        break;
      case R.id.goto_current_track:
        if(this.playlist != null) {
          int currentTrackIndex = this.playlist.getCurrentIndex();
          if(currentTrackIndex != -1) {
            this.showTrack(currentTrackIndex);
          } else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.rewind:
        if(this.isServicePlayingTrack()) {
          this.audioService.seekTo(0);
          if(this.audioCache != null && this.playlist != null) {
            AudioItem playingItem = this.playlist.getCurrentItem();
            if(playingItem != null) {
              this.audioCache.setProgress(playingItem.getUrl(), 0);
            }
          }

          if(this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
            this.seekBar.setProgress(0);
            this.setCurrentTime("0:00");
          }
        }
        break;
      case R.id.delete:
        if(this.audioCache != null) {
          this.audioCache.deleteItem(this.getCurrentFileUrl());
        } else {
          intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
          intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", this.getCurrentFileUrl());
          this.startService(intent);
        }
        break;
      default:
        if(!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
          handled = false;
        }
    }

    return handled;
  }

  protected void onPause() {
    LifecycleHooks.release();
    LifecycleHooks.stop();
    super.onPause();
  }

  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
  }

  /**
   * Recomputes goto and download item visibility on every invalidation; showMenu is reused as
   * scratch space and the superclass result is returned.
   */
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean showMenu = true;
    if(this.gotoTrackItem != null) {
      if(this.playlist != null && this.audioService != null) {
        boolean isServicePlayingTrack = this.playlist.hasId(this.audioService.getPlaylistId());
        int currentTrackIndex = this.playlist.getCurrentIndex();
        // The goto item shows only when the service is on this playlist, the playlist has a
        // current index and that index is not the shown track.
        showMenu = isServicePlayingTrack && currentTrackIndex != -1 && currentTrackIndex != this.trackIndex;
        this.gotoTrackItem.setVisible(showMenu);
      } else {
        this.gotoTrackItem.setVisible(false);
      }
    }

    if(Podcast3583_Episode.downloadsEnabled && this.audioCache != null && this.playlist != null) {
      String currentFileUrl = this.getCurrentFileUrl();
      AudioItem currentItem = this.playlist.getItem(this.trackIndex);
      boolean canDownload = currentItem != null && currentItem.isRemote() && !this.audioCache.isCached(currentFileUrl);
      if(this.downloadItem != null) {
        showMenu = canDownload && this.canDownload(currentFileUrl);
        this.downloadItem.setVisible(showMenu);
      }

      if(this.cancelDownloadItem != null) {
        showMenu = canDownload && this.isQueuedOrDownloading(currentFileUrl);
        this.cancelDownloadItem.setVisible(showMenu);
      }

      if(this.deleteItem != null) {
        showMenu = currentItem != null && currentItem.isRemote() && this.audioCache.isCached(currentFileUrl);
        this.deleteItem.setVisible(showMenu);
      }
    } else {
      if(this.downloadItem != null) {
        this.downloadItem.setVisible(false);
      }

      if(this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(false);
      }

      if(this.deleteItem != null) {
        this.deleteItem.setVisible(false);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  protected void onResume() {
    super.onResume();
    LifecycleHooks.onActivityResumed(this);
  }

  public Object onRetainNonConfigurationInstance() {
    return super.onRetainNonConfigurationInstance();
  }

  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // trackIndex is stored so that onCreate can restore it after the activity is recreated.
    outState.putInt("Track", this.trackIndex);
  }

  /**
   * Loads the playlist if needed, renders the track from state or from the launching intent's
   * TRACK_INDEX, reads the play mode, binds both services and registers the three receivers.
   */
  protected void onStart() {
    super.onStart();
    LifecycleHooks.isReady();
    if(this.playlist == null) {
      this.playlist = Podcast3583_PlaylistManager.getCurrentPlaylist();
      this.playlist = Podcast3583_PlaylistManager.getCurrentPlaylist();
    }

    if(this.playlist != null) {
      if(this.trackIndex != -1) {
        this.showTrack(this.trackIndex);
      } else {
        Intent i = this.getIntent();
        if(i != null) {
          int newTrackIndex = i.getIntExtra("TRACK_INDEX", -1);
          if(newTrackIndex != -1) {
            this.showTrack(newTrackIndex);
          }
        }
      }
    }

    this.playMode = PodcastPreferences.getDefaultPlayMode(this);
    // Both flags are cleared by onStop, so each start issues at most one bind per service.
    if(!this.audioBound && !this.audioBindPending) {
      this.audioBindPending = true;
      Intent audioIntent = new Intent("net.mivorio.dev9576.app166775.audio.action.START", null, this.getApplicationContext(), AudioService.class);
      audioIntent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
      this.bindService(audioIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
    }

    if(!this.cacheBound && !this.cacheBindPending) {
      this.cacheBindPending = true;
      Intent cacheIntent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
      this.bindService(cacheIntent, this.cacheConnection, Context.BIND_AUTO_CREATE);
    }

    IntentFilter filter;
    // The audio service receiver listens for state, now-playing text, position, track and error
    // broadcasts, all with the default category.
    if(this.audioServiceReceiver == null) {
      filter = new IntentFilter("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED");
      filter.addAction("net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED");
      filter.addAction("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED");
      filter.addAction("net.mivorio.dev9576.app166775.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioServiceReceiver = new Podcast3583_Episode$AudioServiceReceiver(this);
      if(this.audioServiceReceiver != null) {
        this.registerReceiver(this.audioServiceReceiver, filter);
      }
    }

    if(this.fileDownloaderReceiver == null) {
      filter = new IntentFilter("net.mivorio.dev9576.app166775.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.PROGRESS");
      filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.CANCELLED");
      filter.addAction("net.mivorio.dev9576.app166775.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.fileDownloaderReceiver = new Podcast3583_Episode$FileDownloaderReceiver(this);
      if(this.fileDownloaderReceiver != null) {
        this.registerReceiver(this.fileDownloaderReceiver, filter);
      }
    }

    if(this.cacheReceiver == null) {
      // The cache receiver's filter covers every cache action its onReceive tests, including
      // DOWNLOADED and ALREADY_IN_CACHE, which finish a download.
      filter = new IntentFilter("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADING");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED");
      filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.cacheReceiver = new Podcast3583_Episode$AudioCacheServiceReceiver(this);
      if(this.cacheReceiver != null) {
        this.registerReceiver(this.cacheReceiver, filter);
      }
    }

    this.updateSeekBar();
  }

  protected void onStop() {
    super.onStop();
    if(this.audioCache != null) {
      // Saved under the same file name that the cache receiver's LOADED branch checks for.
      this.audioCache.saveCache("Podcast3583_cache.dat");
    } else {
      Intent saveCacheIntent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
      saveCacheIntent.putExtra("net.mivorio.dev9576.app166775.extra.FILENAME", "Podcast3583_cache.dat");
      this.startService(saveCacheIntent);
    }

    // Unbinds when a bind is done or only pending, then clears both flags and the service
    // reference so onStart binds again.
    if(this.audioBound || this.audioBindPending) {
      this.unbindService(this.audioConnection);
      this.audioBound = false;
      this.audioBindPending = false;
      this.audioService = null;
    }

    if(this.cacheBound || this.cacheBindPending) {
      this.unbindService(this.cacheConnection);
      this.cacheBound = false;
      this.cacheBindPending = false;
      this.audioCache = null;
    }

    if(this.audioServiceReceiver != null) {
      this.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }

    if(this.fileDownloaderReceiver != null) {
      this.unregisterReceiver(this.fileDownloaderReceiver);
      this.fileDownloaderReceiver = null;
    }

    if(this.cacheReceiver != null) {
      this.unregisterReceiver(this.cacheReceiver);
      this.cacheReceiver = null;
    }

    // The service connection starts the indicator again after the next onStart.
    this.stopIndicator();
    // Cleared so the next lookups find the current views after a restart.
    this.statusText = null;
    this.seekBar = null;
    LifecycleHooks.clearState();
  }
  
  /**
   * Posted by updateSeekBar every 1000 ms while the service is playing this track.
   */
  Runnable seekUpdater = new EpisodeProgressUpdater(this);
  
}
