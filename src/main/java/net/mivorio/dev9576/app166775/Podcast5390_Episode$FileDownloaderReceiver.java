/*
 * Turns file-downloader broadcasts into updates of the episode screen: status text, download
 * progress bar and download menu. Each branch acts only when the FROM_URI extra equals the URI of
 * the shown track. Progress broadcasts fill and show the bar, while cancel and error broadcasts
 * hide it.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/** Broadcast receiver for file downloader broadcasts. */
public class Podcast5390_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Screen whose status, bar and menu are updated; onStart creates and registers this receiver
	 * and onStop unregisters it.
	 */
	final Podcast5390_Episode episode;
	
	public Podcast5390_Episode$FileDownloaderReceiver(Podcast5390_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("net.mivorio.dev9576.app166775.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String uri = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// Both counts default to 0 when absent, so a total of 0 or less means the size is
				// unknown.
				long progressBytes = intent.getLongExtra("net.mivorio.dev9576.app166775.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("net.mivorio.dev9576.app166775.extra.TOTAL_BYTES", 0);
				// With a known total the text shows both sizes and the bar is updated; otherwise
				// only the downloaded size is shown and the bar stays as it was.
				if (totalBytes > 0) {
					episode.setStatusText(TimeFormat.formatDownloadProgress(context, progressBytes, totalBytes,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					// Progress and max both go through toProgressValue so that they share one unit.
					// The bar hides once progress reaches the total.
					int progressK = TimeFormat.toProgressValue(progressBytes);
					int totalK = TimeFormat.toProgressValue(totalBytes);
					// Looked up lazily and kept in the screen's field; without this view in the
					// layout the bar steps are skipped.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode
								.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(totalK);
						episode.downloadProgress.setProgress(progressK);
						episode.downloadProgress.setVisibility(progressK < totalK ? View.VISIBLE
								: View.GONE);
					}
				} else
					episode.setStatusText(TimeFormat.formatDownloadSize(context, progressBytes,
							context.getString(R.string.downloading_x_bytesize)));
				// Runs on every progress broadcast, but updateDownloadMenu invalidates the options
				// menu only when an item's visibility changes.
				episode.updateDownloadMenu();
			}
		} else if ("net.mivorio.dev9576.app166775.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String uri = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// Cancelling hides the bar so a partial fill is not left on screen.
				episode.setStatus(CacheState.CANCELLED);
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode
							.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);
				episode.updateDownloadMenu();
			}
		} else if ("net.mivorio.dev9576.app166775.FileDownloader.broadcast.ERROR".equals(action)) {
			final String uri = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				final String message = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0)
					episode.setStatusText(context.getString(R.string.error_message, message));
				else
					episode.setStatus(CacheState.ERROR);
				// An error likewise hides the bar, whatever progress it showed.
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode
							.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);
				episode.updateDownloadMenu();
			}
		}
	}
}
