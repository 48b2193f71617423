/*
 * Receives cache-service broadcasts for one episode screen and turns each one into status text,
 * download-menu updates, a stored cache state or the start of playback. Every branch except LOADED
 * first checks that a URL extra equals the screen's current file URL, so events for other episodes
 * change nothing. LOADED is matched instead on the cache file name that the screen saves in
 * onStop. DOWNLOADED and ALREADY_IN_CACHE share one branch, and that branch starts audio through
 * the screen when the intent asks for autoplay.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3626_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
  /**
   * Screen that every branch updates. It is set once, by the constructor.
   */
  final Podcast3626_Episode episode;
  
  public Podcast3626_Episode$AudioCacheServiceReceiver(Podcast3626_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED".equals(action))
    {
      String fileName = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
      // Only a reload of this screen's own cache file counts. The name is the one that onStop
      // passes to saveCache.
      if ((fileName != null) && (fileName.equals("Podcast3626_cache.dat"))) {
        this.episode.updateDownloadMenuItems();
      }
    }
    else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADING".equals(action))
    {
      String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
      // A null or empty URL never matches. getCurrentFileUrl returns an empty string when no track
      // is shown, so this check keeps that case out.
      if ((url != null) && (url.length() > 0) && (url.equals(this.episode.getCurrentFileUrl()))) {
        this.episode.updateDownloadMenuItems();
      }
    }
    else if ((!"net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED".equals(action)) && (!"net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
    {
      if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED".equals(action))
      {
        String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
        if ((url != null) && (url.length() > 0) && (url.equals(this.episode.getCurrentFileUrl())))
        {
          this.episode.setStatusText(context.getString(R.string.status_deleted));
          if (this.episode.handler != null) {
            // Posts a ReceiverStateRunnable on the screen's handler to run 4500 ms later. The
            // deleted status stays on screen until then.
            this.episode.handler.postDelayed(new ReceiverStateRunnable(this), 4500L);
          }
          Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      }
      else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED".equals(action))
      {
        String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
        if ((url != null) && (url.length() > 0) && (url.equals(this.episode.getCurrentFileUrl())))
        {
          Podcast3626_Episode.showCacheState(this.episode, CacheState.CANCELLED);
          this.episode.updateDownloadMenuItems();
        }
      }
      else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR".equals(action))
      {
        // ERROR and STATUS_CHANGE read the URL from the FILE extra, not from FROM_URI as the other
        // branches do.
        String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILE");
        if ((url != null) && (url.length() > 0) && (url.equals(this.episode.getCurrentFileUrl())))
        {
          String errorMessage = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
          // A non-empty message is placed inside the error string. A null or empty one falls back
          // to the ERROR label.
          if ((errorMessage != null) && (errorMessage.length() > 0)) {
            this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
          } else {
            Podcast3626_Episode.showCacheState(this.episode, CacheState.ERROR);
          }
          this.episode.updateDownloadMenuItems();
        }
      }
      else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE".equals(action))
      {
        String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILE");
        if ((url != null) && (url.length() > 0) && (url.equals(this.episode.getCurrentFileUrl())))
        {
          String status = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.STATUS");
          if (status != null)
          {
            // valueOf throws IllegalArgumentException for any name that is not a CacheState
            // constant.
            CacheState state = CacheState.valueOf(status);
            Podcast3626_Episode.showCacheState(this.episode, state);
            this.episode.updateDownloadMenuItems();
          }
        }
      }
    }
    else
    {
      // downloaded or already in the cache
      String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
      if ((url != null) && (url.length() > 0) && (url.equals(this.episode.getCurrentFileUrl())))
      {
        Podcast3626_Episode.hideDownloadProgress(this.episode);
        this.episode.updateDownloadMenuItems();
        // With autoplay, the state is shown and stored as PLAYING before the play intent goes out.
        // The intent carries the screen's track index and player type 2, the same extras that
        // startPlayback sends.
        if (intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false))
        {
          Intent playIntent = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
          Podcast3626_Episode.showCacheState(this.episode, CacheState.PLAYING);
          Podcast3626_Episode.storeCacheState(this.episode, url, CacheState.PLAYING);
          playIntent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", this.episode.trackIndex);
          playIntent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
          Podcast3626_Episode.startAudio(this.episode, playIntent);
        }
        else
        {
          // Without autoplay, the file is recorded as DOWNLOADED. The current playback position is
          // stored with it when the audio service is bound.
          Podcast3626_Episode.showCacheState(this.episode, CacheState.DOWNLOADED);
          Podcast3626_Episode.storeCacheState(this.episode, url, CacheState.DOWNLOADED);
        }
      }
    }
  }
}
