package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callback when the audio cache service is connected. 
 */
final class EpisodeCacheConnection 
		implements ServiceConnection 
{
	
	final Podcast3583_Episode episode;

	/**
	 * Constructs the callback.
	 * @param episode Instance of Episode that owns the callback.
	 */
	EpisodeCacheConnection(Podcast3583_Episode episode) {
		this.episode = episode;
	}

	// Runs on the UI thread.
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		// Set before the null check, so the flag is true even when getService returned null.
		episode.cacheBound = true;
		if (episode.audioCache != null) {
			// Tell the cache to use the Podcast3583 cache data file.
			episode.audioCache.switchCache("Podcast3583_cache.dat");
			// Update the state of the current item indicators.
			if (episode.playlist != null) {
				AudioItem current = episode.playlist.getItem(episode.trackIndex);
				if (current != null) {
					String url = current.getUrl();
					episode.updateStatusForFile(url);
					// Finally, check if the file is currently playing.
					if (episode.audioService != null) {
						// Cached progress is loaded only when the service isn't on this track, so
						// it never overwrites the live position.
						boolean isCurrentList = episode.playlist.isSameAs(episode.audioService.getPlaylist());
						boolean isCurrentTrack = false;
						if (isCurrentList && episode.audioService.getCurrentIndex() == episode.trackIndex)
							isCurrentTrack = true;
						if (isCurrentTrack == false)
							episode.updateProgressForFile(url);
					} else {
						episode.updateProgressForFile(url);
					}
				}
				// Runs whenever a playlist exists, even if trackIndex yields no item.
				episode.updateDownloadMenuItems();
			}
		}
	}

	// Runs on the UI thread.
	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		episode.cacheBound = false;
		episode.audioCache = null;
	}

}
