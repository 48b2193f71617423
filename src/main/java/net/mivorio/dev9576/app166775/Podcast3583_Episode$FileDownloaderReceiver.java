/*
 * Turns file-downloader broadcasts into status text and the download progress bar on the episode
 * screen, for the file the episode currently shows. Each handled action compares its FROM_URI
 * extra with getCurrentFileUrl and ends by refreshing the download menu items. Progress with a
 * known total drives the bar; progress without one only shows the byte count. Cancel and error
 * hide the bar and set a status. Actions not matched below pass through with no effect.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3583_Episode$FileDownloaderReceiver extends BroadcastReceiver {
  /**
   * Activity whose status text, progress bar field and menu items this receiver updates; set once
   * by the constructor.
   */
  final Podcast3583_Episode episode;

  public Podcast3583_Episode$FileDownloaderReceiver(Podcast3583_Episode episode) {
    this.episode = episode;
  }

  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if("net.mivorio.dev9576.app166775.FileDownloader.broadcast.PROGRESS".equals(action)) {
      String downloadUrl = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
      if(downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(this.episode.getCurrentFileUrl())) {
        long progressLong = intent.getLongExtra("net.mivorio.dev9576.app166775.extra.PROGRESS_BYTES", 0L);
        long totalLong = intent.getLongExtra("net.mivorio.dev9576.app166775.extra.TOTAL_BYTES", 0L);
        // A total of 0, which is also the default when the extra is missing, means the size is
        // unknown. In that case only the downloaded byte count is shown and the bar is not
        // touched.
        if(totalLong > 0L) {
          this.episode.showStatus(TimeFormat.formatDownloadProgress(context, progressLong, totalLong, context.getString(R.string.downloading_x_of_y_bytesize)));
          // Both counts go through the same conversion, so the bar's max and its progress share
          // one scale.
          int progress = TimeFormat.toProgressValue(progressLong);
          int total = TimeFormat.toProgressValue(totalLong);
          if(this.episode.downloadProgress == null) {
            this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
          }

          if(this.episode.downloadProgress != null) {
            this.episode.downloadProgress.setMax(total);
            this.episode.downloadProgress.setProgress(progress);
            // The bar stays visible while the converted progress is below the converted total.
            // Once they are equal, for example at the last progress event of a complete download,
            // it is hidden.
            this.episode.downloadProgress.setVisibility(progress < total?View.VISIBLE:View.GONE);
          }
        } else {
          this.episode.showStatus(TimeFormat.formatDownloadSize(context, progressLong, context.getString(R.string.downloading_x_bytesize)));
        }

        this.episode.updateDownloadMenuItems();
      }
    } else if("net.mivorio.dev9576.app166775.FileDownloader.broadcast.CANCELLED".equals(action)) {
      String downloadUrl = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
      if(downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(this.episode.getCurrentFileUrl())) {
        // The CANCELLED state gives the status label; the bar is hidden because no further
        // progress events are expected for this URL.
        this.episode.updateStatus(CacheState.CANCELLED);
        if(this.episode.downloadProgress == null) {
          this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
        }

        if(this.episode.downloadProgress != null) {
          this.episode.downloadProgress.setVisibility(View.GONE);
        }

        this.episode.updateDownloadMenuItems();
      }
    } else if("net.mivorio.dev9576.app166775.FileDownloader.broadcast.ERROR".equals(action)) {
      String downloadUrl = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
      if(downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(this.episode.getCurrentFileUrl())) {
        String errorMessageString = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
        // A non-empty message goes into the error_message string; otherwise the generic ERROR
        // label from CacheState is shown.
        if(errorMessageString != null && errorMessageString.length() > 0) {
          this.episode.showStatus(context.getString(R.string.error_message, new Object[]{errorMessageString}));
        } else {
          this.episode.updateStatus(CacheState.ERROR);
        }

        if(this.episode.downloadProgress == null) {
          this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
        }

        if(this.episode.downloadProgress != null) {
          this.episode.downloadProgress.setVisibility(View.GONE);
        }

        this.episode.updateDownloadMenuItems();
      }
    }

  }
}
