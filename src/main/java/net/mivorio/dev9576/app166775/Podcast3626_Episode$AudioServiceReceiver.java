/*
 * Receives audio-service broadcasts and keeps the episode screen's play and pause buttons, seek
 * bar, blink indicator and status text in step with playback. A state change is applied only when
 * the service reports player type 2 for the same playlist index and item that the screen shows.
 * Otherwise the screen is reset to a stopped look. Position updates for the shown file move the
 * seek bar and are also written to the cache service as that file's progress.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3626_Episode$AudioServiceReceiver extends BroadcastReceiver
{
  final Podcast3626_Episode episode;
  
  public Podcast3626_Episode$AudioServiceReceiver(Podcast3626_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED".equals(action))
    {
      String state = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.STATE");
      int playerType = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 0);
      AudioItem currentItem = intent.getParcelableExtra("net.mivorio.dev9576.app166775.extra.CURRENT_ITEM");
      // All five conditions must hold. The playlist's current index must equal this screen's
      // trackIndex, and the broadcast item must match the playlist's current item.
      if ((playerType == 2) && (this.episode.playlist != null) && (currentItem != null) && (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) && (currentItem.isSameAs(this.episode.playlist.getCurrentItem())))
      {
        Podcast3626_Episode.applyPlaybackState(this.episode, PlaybackState.valueOf(state));
        if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
          this.episode.updateGotoMenuItem();
        }
      }
      else
      {
        // Any other state broadcast, such as one for another track or another player type, makes
        // this screen look idle.
        this.episode.resetProgress();
        Podcast3626_Episode.showPlayButton(this.episode);
        this.episode.stopIndicator();
      }
    }
    else if ("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED".equals(action))
    {
      String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILE");
      if (this.episode.isCurrentFile(url))
      {
        int position = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.SEEK_POSITION", 0);
        // getSeekBar looks the view up again if onStop cleared the field.
        if (this.episode.getSeekBar() != null)
        {
          this.episode.seekBar.setProgress(position);
          this.episode.setCurrentTime(TimeFormat.formatMillis(position));
        }
        if (this.episode.cacheService != null) {
          this.episode.cacheService.setProgress(url, position);
        }
      }
    }
    else if (!"net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      if ("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED".equals(action))
      {
        int index = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", -1);
        // Skips the redraw when the index is already the shown track. A missing extra reads as -1
        // and is passed to changeTrack like any other index.
        if (index != this.episode.trackIndex) {
          Podcast3626_Episode.changeTrack(this.episode, index);
        }
      }
      else if (("net.mivorio.dev9576.app166775.broadcast.ERROR".equals(action)) && (this.episode.audioService != null))
      {
        // An error is shown only while the audio service is bound.
        Podcast3626_Episode.showCacheState(this.episode, CacheState.ERROR);
      }
    }
  }
}
