/*
 * Keeps the episode screen in step with broadcasts from the audio cache service, acting only on
 * events for the file the Podcast3583_Episode currently shows. Most branches compare a URL extra
 * with the episode's getCurrentFileUrl, so events for other tracks leave the screen unchanged.
 * When a download finishes or the item is already cached, it hides the download bar and refreshes
 * the menu items. It then either starts playback through startAudioIntent (autoplay) or marks the
 * item DOWNLOADED, saving the service's playback position in the cache when one is available.
 * Deletion, cancellation, errors and state changes become status text through showStatus or
 * updateStatus.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3583_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
  /**
   * Activity whose package-private fields (handler, downloadProgress, audioCache, audioService,
   * playlist, trackIndex) this receiver reads and writes directly; set once by the constructor.
   */
  final Podcast3583_Episode episode;

  public Podcast3583_Episode$AudioCacheServiceReceiver(Podcast3583_Episode episode) {
    this.episode = episode;
  }

  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // LOADED is matched by cache file name, not by URL: only the file the activity writes in
    // onStop, "Podcast3583_cache.dat", refreshes the menu, and any other cache file is ignored.
    if("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED".equals(action)) {
      String fileName = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
      if(fileName != null && fileName.equals("Podcast3583_cache.dat")) {
        this.episode.updateDownloadMenuItems();
      }
    } else if("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADING".equals(action)) {
      String downloadUrl = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
      // getCurrentFileUrl returns "" when no track is shown, so the length check keeps an empty
      // extra from matching the "no track" case.
      if(downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(this.episode.getCurrentFileUrl())) {
        this.episode.updateDownloadMenuItems();
      }
    } else if(!"net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED".equals(action) && !"net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      if("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED".equals(action)) {
        String downloadedUrl = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
        if(downloadedUrl != null && downloadedUrl.length() > 0 && downloadedUrl.equals(this.episode.getCurrentFileUrl())) {
          // The deleted status shows at once and the toast follows. The runnable posted on the
          // episode's handler runs 4500 ms later on the same thread.
          this.episode.showStatus(context.getString(R.string.status_deleted));
          if(this.episode.handler != null) {
            this.episode.handler.postDelayed(new EpisodeCacheReceiverTask(this), 4500L);
          }

          Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      } else if("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED".equals(action)) {
        String downloadedUrl = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
        if(downloadedUrl != null && downloadedUrl.length() > 0 && downloadedUrl.equals(this.episode.getCurrentFileUrl())) {
          this.episode.updateStatus(CacheState.CANCELLED);
          this.episode.updateDownloadMenuItems();
        }
      } else if("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR".equals(action)) {
        // ERROR and STATUS_CHANGE take the URL from the FILE extra, while DOWNLOADING, DELETED and
        // CANCELLED use FROM_URI; a sender has to use the matching key or the event is dropped.
        String downloadedUrl = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILE");
        if(downloadedUrl != null && downloadedUrl.length() > 0 && downloadedUrl.equals(this.episode.getCurrentFileUrl())) {
          String errorMessage = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
          // A non-empty message is formatted into the error_message string; with no message, the
          // generic ERROR label from CacheState is shown instead.
          if(errorMessage != null && errorMessage.length() > 0) {
            this.episode.showStatus(context.getString(R.string.error_message, new Object[]{errorMessage}));
          } else {
            this.episode.updateStatus(CacheState.ERROR);
          }

          this.episode.updateDownloadMenuItems();
        }
      } else if("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        String downloadedUrl = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILE");
        if(downloadedUrl != null && downloadedUrl.length() > 0 && downloadedUrl.equals(this.episode.getCurrentFileUrl())) {
          String status = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.STATUS");
          if(status != null) {
            // The STATUS extra must be the exact name of a CacheState constant, for example
            // "DOWNLOADING"; Enum.valueOf throws IllegalArgumentException for any other text.
            CacheState cacheStatus = CacheState.valueOf(status);
            this.episode.updateStatus(cacheStatus);
            this.episode.updateDownloadMenuItems();
          }
        }
      }
    } else {
      String downloadUrl = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
      if(downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(this.episode.getCurrentFileUrl())) {
        // The bar is looked up lazily and cached in the episode field. It stays null if the layout
        // has no download_progress view, and then the hide step is skipped.
        if(this.episode.downloadProgress == null) {
          this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
        }

        if(this.episode.downloadProgress != null) {
          this.episode.downloadProgress.setVisibility(View.GONE);
        }

        this.episode.updateDownloadMenuItems();
        // With no AUTOPLAY extra the default is false, so the item is only marked DOWNLOADED.
        boolean autoplay = intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);
        if(autoplay) {
          // Built like the play intents in playTrack: same action, TRACK_INDEX of the shown track
          // and PLAYER_TYPE 2, so the audio service plays the item from the playlist it already
          // holds.
          Intent playIntent = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
          this.episode.updateStatus(CacheState.PLAYING);
          if(downloadUrl != null && this.episode.audioCache != null && this.episode.playlist != null) {
            // -1 stands for "no audio service bound". In that case only the cache state changes
            // and the stored progress is kept; otherwise the live position is saved together with
            // the new state.
            int seekPosition = this.episode.audioService != null?this.episode.audioService.getPosition():-1;
            if(seekPosition != -1) {
              this.episode.audioCache.updateItem(downloadUrl, seekPosition, CacheState.PLAYING);
            } else {
              this.episode.audioCache.setState(downloadUrl, CacheState.PLAYING);
            }
          }

          playIntent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", this.episode.trackIndex);
          playIntent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
          // startAudioIntent starts the service and binds to it if no binding exists yet; if it is
          // already bound, it refreshes the seek bar instead.
          this.episode.startAudioIntent(playIntent);
        } else {
          // Without autoplay, the same cache bookkeeping runs as above but with DOWNLOADED, so a
          // later showTrack restores both the state and the position.
          this.episode.updateStatus(CacheState.DOWNLOADED);
          if(downloadUrl != null && this.episode.audioCache != null && this.episode.playlist != null) {
            int seekPosition = this.episode.audioService != null?this.episode.audioService.getPosition():-1;
            if(seekPosition != -1) {
              this.episode.audioCache.updateItem(downloadUrl, seekPosition, CacheState.DOWNLOADED);
            } else {
              this.episode.audioCache.setState(downloadUrl, CacheState.DOWNLOADED);
            }
          }
        }
      }
    }

  }
}
