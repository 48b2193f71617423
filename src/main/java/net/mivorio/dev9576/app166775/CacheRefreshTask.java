package net.mivorio.dev9576.app166775;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes the user interface elements associated with cache state.
 */
final class CacheRefreshTask 
		extends AsyncTask<Object, Object, Object> 
{
	
	final Podcast3583 podcast;

	/**
	 * Constructs the task with a reference to its owning activity.
	 * @param podcast Instance of Podcast3583 that owns the task.
	 */
	public CacheRefreshTask(Podcast3583 podcast) {
		this.podcast = podcast;
	}

	// In background thread.
	@Override
	protected Object doInBackground(Object... args) {
		// There is nothing to refresh without a playlist or a cache; false means the list needs no
		// redraw.
		if (podcast.playlist == null || podcast.audioCacheService == null)
			return new Boolean(false);
		// Connectivity is read once per run, so every item is judged against the same state.
		boolean isStorageReady = ConnectivityChecker.isExternalStorageAvailable();
		boolean isOnline = ConnectivityChecker.isConnected();
		boolean changed = false;
		if (podcast.audioService != null) {
			boolean isPlayingOrPaused = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
			// When the service is on another playlist, an empty item is compared instead of the
			// service's current item.
			AudioItem playing = isPlayingOrPaused ? podcast.audioService.getCurrentItem()
					: AudioItem.empty(); 
			int itemCount = podcast.playlist.size();
			for (int index = 0; index < itemCount; index++) {
				// Stop when the task has been cancelled.
				if(isCancelled())
					break;
				AudioItem item = podcast.playlist.getItem(index);
				// Lists can contain blank entries.
				if (item == null)
					continue;
				String url = item.getUrl();
				boolean itemPlaying = item.isSameAs(playing);
				if (podcast.audioCacheService.hasItem(url)) {
					CacheItem cacheItem = podcast.audioCacheService.getItem(url);
					// Clear the downloaded flag of files that are no longer cached.
					if (cacheItem.isDownloaded() && (isStorageReady && podcast.isDownloaded(url)) == false) {
						podcast.audioCacheService.setDownloaded(url, false);
						changed = true;
					}
					CacheState cacheState = cacheItem.getState();
					// Queued items start downloading only while online, and only if they are
					// playable and not busy.
					if (isOnline && cacheState == CacheState.QUEUED) {
						if (item.isRemote() && item.getTrackType().isLocal() == false) {
							podcast.audioCacheService.download(item.getUrl(), false, false);
						}
					} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
							&& (isPlayingOrPaused == false || itemPlaying == false)) {
						// The item is not the one being played, so mark it as stopped.
						podcast.audioCacheService.setState(url, CacheState.STOPPED);
						changed = true;
					}
				}
				// Update the playing/pause states of the playing or paused item.
				if (isPlayingOrPaused && itemPlaying) {
					// The current item's state is rewritten on every pass, so a playing or paused
					// item always reports a change.
					if (podcast.audioService.isPlaying()) {
						if (podcast.audioService.isStreaming()) {
							podcast.audioCacheService.setState(url, CacheState.STREAMING);
							changed = true;
						} else {
							podcast.audioCacheService.setState(url, CacheState.PLAYING);
							changed = true;
						}
					} else if (podcast.audioService.isPaused()) {
						podcast.audioCacheService.setState(url, CacheState.PAUSED);
						changed = true;
					} 
				}
			}
		} else {
			int itemCount = podcast.playlist.size();
			for (int index = 0; index < itemCount; index++) {
				// Stop when the task has been cancelled.
				if(isCancelled())
					break;
				AudioItem item = podcast.playlist.getItem(index);
				// Lists can contain blank entries.
				if (item == null)
					continue;
				String url = item.getUrl();
				if (podcast.audioCacheService.hasItem(url)) {
					CacheItem cacheItem = podcast.audioCacheService.getItem(url);
					// Clear the downloaded flag of files that are no longer cached.
					if (cacheItem.isDownloaded() && (isStorageReady && podcast.isDownloaded(url)) == false) {
						podcast.audioCacheService.setDownloaded(url, false);
						changed = true;
					}
				}
			}
		}
		return new Boolean(changed);
	}

	// In UI thread.
	@Override
	protected void onPostExecute(Object result) {
		boolean needsRender = ((Boolean) result).booleanValue();
		// A cancelled run skips the redraw, even though changes made before the cancel are kept.
		if(!isCancelled() && needsRender) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	// In UI thread.
	@Override
	protected void onCancelled () {
	}

}
