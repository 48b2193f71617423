/*
 * Receives file-downloader broadcasts for the episode on screen and shows download progress,
 * cancellation and errors. Each branch first checks that the FROM_URI extra equals the screen's
 * current file URL, so a download of another episode changes nothing. Progress events update the
 * status line and the download bar. Cancel and error events set the status and hide the bar. All
 * three refresh the download menu items through the screen.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3626_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
  /**
   * Screen whose status text, progress bar and menu items this receiver updates.
   */
  final Podcast3626_Episode episode;
  
  public Podcast3626_Episode$FileDownloaderReceiver(Podcast3626_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("net.mivorio.dev9576.app166775.FileDownloader.broadcast.PROGRESS".equals(action))
    {
      String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
      if ((url != null) && (url.length() > 0) && (url.equals(this.episode.getCurrentFileUrl())))
      {
        // Missing extras read as 0. A progress event with no total therefore takes the size-only
        // path.
        long progressBytes = intent.getLongExtra("net.mivorio.dev9576.app166775.extra.PROGRESS_BYTES", 0L);
        long totalBytes = intent.getLongExtra("net.mivorio.dev9576.app166775.extra.TOTAL_BYTES", 0L);
        // With a known total, the status shows x of y and the bar uses toProgressValue of both
        // numbers. With a total of 0 or less, only the byte count is shown and the bar is left
        // unchanged.
        if (totalBytes > 0L)
        {
          this.episode.setStatusText(TimeFormat.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
          // updateDownloadProgress hides the bar once progress reaches the maximum. A final event
          // where both values are equal leaves the bar gone.
          Podcast3626_Episode.updateDownloadProgress(this.episode, TimeFormat.toProgressValue(progressBytes), TimeFormat.toProgressValue(totalBytes));
        }
        else
        {
          this.episode.setStatusText(TimeFormat.formatDownloadSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
        }
        this.episode.updateDownloadMenuItems();
      }
    }
    else if ("net.mivorio.dev9576.app166775.FileDownloader.broadcast.CANCELLED".equals(action))
    {
      String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
      if ((url != null) && (url.length() > 0) && (url.equals(this.episode.getCurrentFileUrl())))
      {
        Podcast3626_Episode.showCacheState(this.episode, CacheState.CANCELLED);
        Podcast3626_Episode.hideDownloadProgress(this.episode);
        this.episode.updateDownloadMenuItems();
      }
    }
    else if ("net.mivorio.dev9576.app166775.FileDownloader.broadcast.ERROR".equals(action))
    {
      String url = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
      if ((url != null) && (url.length() > 0) && (url.equals(this.episode.getCurrentFileUrl())))
      {
        String errorMessage = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
        // An empty or missing message falls back to the generic ERROR label.
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
          this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
        } else {
          Podcast3626_Episode.showCacheState(this.episode, CacheState.ERROR);
        }
        // The bar is hidden after the status is set, whichever text was chosen.
        Podcast3626_Episode.hideDownloadProgress(this.episode);
        this.episode.updateDownloadMenuItems();
      }
    }
  }
}
