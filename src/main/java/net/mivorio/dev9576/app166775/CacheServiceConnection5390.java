/*
 * Tracks the binding of the cache service for a Podcast5390 screen. On connect it stores the
 * service, switches it to this screen's cache file, and enables caching in the audio service only
 * when that service holds the same playlist. It then hands the service to the list adapter and
 * starts the cache state task. On disconnect it clears the bound flag, cancels any running cache
 * state task and detaches the adapter.
 */
package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Podcast5390 and hands it to the playlist adapter.
 */
final class CacheServiceConnection5390 implements ServiceConnection {
    final Podcast5390 podcast;

    CacheServiceConnection5390(Podcast5390 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.cacheBound = true;
        
        // Done before anything else reads the service, so the adapter and the cache state task
        // look up entries in this screen's cache file.
        podcast.audioCacheService.switchCache("Podcast5390_cache.dat");
        podcast.getPlayOrder();
        
        // Only when the audio service holds this podcast's playlist
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
        }
        
        // Pass cache reference to playlist adapter
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheSource(podcast.audioCacheService);
        }
        
        podcast.startCacheStateTask();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.cacheBound = false;
        // The task may be absent if it never started; after cancel(true) the field is nulled so it
        // no longer refers to the stopped task.
        if (podcast.cacheStateTask != null) {
            podcast.cacheStateTask.cancel(true);
            podcast.cacheStateTask = null;
        }
        podcast.getPlayOrder();
        
        // Clear cache reference from adapter
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheSource(null);
        }
    }
}
