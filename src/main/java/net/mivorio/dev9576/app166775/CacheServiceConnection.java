package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of Podcast3583 to the AudioCacheService.
 */
final class CacheServiceConnection implements ServiceConnection 
{
	final Podcast3583 podcast;

	/**
	 * Constructs the callback.
	 * @param podcast Instance of Podcast3583 that owns the callback.
	 */
	CacheServiceConnection(Podcast3583 podcast) {
		this.podcast = podcast;
	}
	
	/**
	 * Invoked when the AudioCacheService is connected.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioCacheBound = true;
	    // Tell the cache to use the Podcast3583 cache data file.
	    podcast.audioCacheService.switchCache("Podcast3583_cache.dat");
		// Caching is switched on only when the service holds this same playlist, and only after
		// the cache file has been selected above.
		if (podcast.audioService != null && podcast.playlist != null
				&& podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
			podcast.audioService.setCacheEnabled(true);
		}
		// On startup/resume, the list probably doesn't know about the cache.
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			// Make sure the adapter is querying cache state.
			adapter.setCacheSource(podcast.audioCacheService);
		}
		// Runs after the adapter has its cache source, so the indicators can show the cached
		// state.
		podcast.startCacheLoadTask();
	}
	
	/**
	 * Invoked when the AudioCacheService is disconnected.
	 */
	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		podcast.audioCacheBound = false;
		// Stops any pending cache refresh before the adapter loses its cache source.
		podcast.cancelCacheRefresh();
		// The list shouldn't keep using the cache when it's disconnected.
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			// Stop querying the now disconnected cache.
			adapter.setCacheSource(null);
		}
	}

}
