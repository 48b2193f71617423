/*
 * Turns audio-cache broadcasts into updates of the episode screen it was built with. Each branch
 * first checks that the broadcast is about the track the screen shows, by comparing a URI extra
 * with getCurrentUri. It then updates the status text, the download progress bar and the download
 * menu items. When a download finishes or the file is already cached, it also stores the new state
 * in the bound cache service, and starts playback through launchService if the AUTOPLAY extra is
 * set.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/** Broadcast receiver for audio cache broadcasts. */
public class Podcast5390_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen whose fields and methods every branch reads and writes; onStart creates and registers
	 * this receiver and onStop unregisters it.
	 */
	final Podcast5390_Episode episode;
	
	public Podcast5390_Episode$AudioCacheServiceReceiver(Podcast5390_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
			// The name must equal the file name onStop passes to saveCache, so only this screen's
			// cache file refreshes the menu.
			if (filename != null && filename.equals("Podcast5390_cache.dat")) {
				episode.updateDownloadMenu();
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			final String uriString = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			// The length check matters because getCurrentUri returns "" when no item is shown, and
			// an empty extra would otherwise match it.
			if (uriString != null && uriString.length() > 0
					&& uriString.equals(episode.getCurrentUri()))
				episode.updateDownloadMenu();
		} else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String uriString = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			if (uriString != null && uriString.length() > 0
					&& uriString.equals(episode.getCurrentUri())) {
				// The bar is looked up lazily and kept in the screen's field; a layout without it
				// leaves the field null and hiding is skipped.
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode
							.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);
				episode.updateDownloadMenu();
				final boolean autoplay = intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY",
						false);
				if (autoplay) {
					// auto-start playback after downloaded or already cached
					final Intent playRequest = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null,
							episode.getApplicationContext(), AudioService.class);
					episode.setStatus(CacheState.PLAYING);
					if (uriString != null && episode.cacheService != null
							&& episode.playlist != null) {
						// The position from the bound audio service is stored with the state; -1,
						// which also covers no bound service, means only the state is stored.
						final int position = episode.audioService != null
								? episode.audioService.getPosition()
								: -1;
						if (position != -1)
							episode.cacheService.updateItem(uriString, position,
									CacheState.PLAYING);
						else
							episode.cacheService.setState(uriString, CacheState.PLAYING);
					}
					// PLAYER_TYPE 2 is the value the audio-service receiver requires before acting
					// on STATE_CHANGED, so playback started here updates this screen.
					playRequest.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", episode.trackIndex);
					playRequest.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
					episode.launchService(playRequest);
				} else {
					// downloaded only
					episode.setStatus(CacheState.DOWNLOADED);
					if (uriString != null && episode.cacheService != null
							&& episode.playlist != null) {
						final int position = episode.audioService != null
								? episode.audioService.getPosition()
								: -1;
						if (position != -1)
							episode.cacheService.updateItem(uriString, position,
									CacheState.DOWNLOADED);
						else
							episode.cacheService.setState(uriString, CacheState.DOWNLOADED);
					}
				}
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED".equals(action)) {
			final String uriString = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			if (uriString != null && uriString.length() > 0
					&& uriString.equals(episode.getCurrentUri())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null)
					episode.handler.postDelayed(new CacheStateRefreshRunnable(this), 4500);
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String uriString = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
			if (uriString != null && uriString.length() > 0
					&& uriString.equals(episode.getCurrentUri())) {
				episode.setStatus(CacheState.CANCELLED);
				episode.updateDownloadMenu();
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR".equals(action)) {
			// ERROR and STATUS_CHANGE name the track in the FILE extra, not in FROM_URI as the
			// other broadcasts do.
			final String uriString = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILE");
			if (uriString != null && uriString.length() > 0
					&& uriString.equals(episode.getCurrentUri())) {
				final String message = intent
						.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
				// A non-empty message is shown inside the error_message string; a missing or empty
				// one shows the generic ERROR label.
				if (message != null && message.length() > 0)
					episode.setStatusText(context.getString(R.string.error_message, message));
				else
					episode.setStatus(CacheState.ERROR);
				episode.updateDownloadMenu();
			}
		} else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			final String uri = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILE");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				final String state = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.STATUS");
				// A missing STATUS extra leaves the status text and menu unchanged.
				if (state != null) {
					final CacheState cacheState = CacheState.valueOf(state);
					episode.setStatus(cacheState);
					episode.updateDownloadMenu();
				}
			}
		}
	}
}
