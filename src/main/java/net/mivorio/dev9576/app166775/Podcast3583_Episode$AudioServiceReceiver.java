/*
 * Mirrors broadcasts from the audio service onto the episode screen: play/pause buttons, seek bar,
 * status text, blink indicator and the goto menu item. STATE_CHANGED is applied only when it
 * concerns the shown track; otherwise the screen is reset to a stopped look. POSITION_CHANGED
 * moves the seek bar and stores the position in the audio cache so it survives a track switch.
 * TRACK_CHANGED re-renders the episode when the index differs, and ERROR sets the error status
 * only while the audio service is bound.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3583_Episode$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * Activity whose views and fields this receiver updates; set once by the constructor.
   */
  final Podcast3583_Episode episode;

  public Podcast3583_Episode$AudioServiceReceiver(Podcast3583_Episode episode) {
    this.episode = episode;
  }

  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED".equals(action)) {
      String statusString = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.STATE");
      int playerType = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 0);
      AudioItem currentItem = (AudioItem)intent.getParcelableExtra("net.mivorio.dev9576.app166775.extra.CURRENT_ITEM");
      // All five tests must pass. For example, if the service reports a state while the playlist's
      // current index is 3 and the episode shows track 5, the else branch resets progress and
      // shows the play button instead.
      if(playerType == 2 && this.episode.playlist != null && currentItem != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && currentItem.isSameAs(this.episode.playlist.getCurrentItem())) {
        // The STATE extra must name a PlaybackState constant; valueOf throws
        // IllegalArgumentException for any other text.
        PlaybackState trackStatus = PlaybackState.valueOf(statusString);
        this.episode.updatePlayPauseButtons(trackStatus == PlaybackState.Playing);
        if(trackStatus == PlaybackState.Playing) {
          this.episode.updateSeekBar();
          this.episode.stopIndicator();
          // resolveStatus prefers the cache's own state, so a cached item shows its cache label;
          // PLAYING is used only when the cache reports NONE or is unbound.
          this.episode.updateStatus(this.episode.resolveStatus(this.episode.getCurrentFileUrl(), CacheState.PLAYING));
        } else if(trackStatus == PlaybackState.Paused) {
          // While paused, the repeating timer blinks the current-time text; every other state
          // calls stopIndicator, which makes the text visible again.
          this.episode.startIndicator();
          this.episode.updateStatus(CacheState.PAUSED);
        } else if(trackStatus == PlaybackState.Stopped) {
          this.episode.resetProgress();
          this.episode.stopIndicator();
          this.episode.updateStatus(this.episode.resolveStatus(this.episode.getCurrentFileUrl(), CacheState.STOPPED));
        } else if(trackStatus == PlaybackState.Preparing) {
          this.episode.stopIndicator();
          if(this.episode.playlist != null) {
            AudioItem audioItem = this.episode.playlist.getItem(this.episode.trackIndex);
            // Buffering is shown only for remote items that are not in the cache. An unbound cache
            // counts as "not cached".
            if(audioItem != null && audioItem.isRemote() && (this.episode.audioCache == null || !this.episode.audioCache.isCached(audioItem.getUrl()))) {
              this.episode.showStatus(this.episode.getString(R.string.buffering));
            }
          }
        }

        // The goto item is refreshed only on Playing, because that is when the playlist's current
        // index can move away from the shown track.
        if(PlaybackState.valueOf(statusString) == PlaybackState.Playing) {
          this.episode.updateGotoMenuItem();
        }
      } else {
        this.episode.resetProgress();
        this.episode.updatePlayPauseButtons(false);
        this.episode.stopIndicator();
      }
    } else if("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED".equals(action)) {
      String audioFile = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILE");
      // isCurrentTrack rejects null and empty names, so a POSITION_CHANGED without a FILE extra is
      // ignored.
      if(this.episode.isCurrentTrack(audioFile)) {
        int seekPosition = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.SEEK_POSITION", 0);
        // getSeekBar resolves and caches the seek bar, which is why the field can be used directly
        // on the next line.
        if(this.episode.getSeekBar() != null) {
          this.episode.seekBar.setProgress(seekPosition);
          this.episode.setCurrentTime(TimeFormat.formatMillis(seekPosition));
        }

        if(this.episode.audioCache != null) {
          // Saving the position lets updateProgressForFile and updateSeekBar restore it when this
          // track is shown again or playback is not prepared.
          this.episode.audioCache.setProgress(audioFile, seekPosition);
        }
      }
    } else if(!"net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      if("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED".equals(action)) {
        int trackIndex = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", -1);
        // A missing extra gives -1. Only a change of index re-renders the screen, and showTrack
        // updates trackIndex itself when the item exists.
        if(trackIndex != this.episode.trackIndex) {
          this.episode.showTrack(trackIndex);
        }
      } else if("net.mivorio.dev9576.app166775.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
        this.episode.updateStatus(CacheState.ERROR);
      }
    }

  }
}
