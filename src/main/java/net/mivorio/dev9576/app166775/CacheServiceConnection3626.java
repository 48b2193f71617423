package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Podcast3626 and hands it to the playlist adapter.
 */
final class CacheServiceConnection3626 implements ServiceConnection {
    final Podcast3626 podcast;

    CacheServiceConnection3626(Podcast3626 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other IBinder makes this cast throw
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        podcast.cacheService = (AudioCacheService) binder.getService();
        podcast.cacheServiceBound = true;
        
        // Selects this podcast's own cache file before the adapter or the refresh reads any cache
        // state.
        podcast.cacheService.switchCache("Podcast3626_cache.dat");
        podcast.getPlayOrder();
        
        // Only when the audio service holds this podcast's playlist
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
        }
        
        // Pass cache reference to playlist adapter
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheSource(podcast.cacheService);
        }
        
        // Refreshes last, so the new state already sees the cache source set on the adapter.
        podcast.refreshState();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.cacheServiceBound = false;
        podcast.resetState();
        podcast.getPlayOrder();
        
        // Clear cache reference from adapter
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // The adapter gets null so it no longer reads from a disconnected service.
            adapter.setCacheSource(null);
        }
    }
}
