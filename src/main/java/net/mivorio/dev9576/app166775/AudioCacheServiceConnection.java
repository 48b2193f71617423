package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, switches to this page's cache file, shows the episode item's cache status, and restores
 * its saved progress unless the audio service already plays it.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
    final net.mivorio.dev9576.app166775.Podcast5390_Episode episode;


    AudioCacheServiceConnection(net.mivorio.dev9576.app166775.Podcast5390_Episode episode) {
        this.episode = episode;
    }
    public void onServiceConnected(ComponentName name, IBinder service) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.switchCache("Podcast5390_cache.dat");

            if (episode.playlist != null) {
                AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
                if (currentItem != null) {
                    episode.updateStatusFor(currentItem.getUrl());
                    boolean playlistIsPlaying = false;
                    boolean itemIsPlaying = false;
                    if (episode.audioService != null) {
                        playlistIsPlaying = episode.playlist.isSameAs(episode.audioService.getPlaylist());
                        itemIsPlaying = playlistIsPlaying && episode.audioService.getCurrentIndex() == episode.trackIndex;
                    }
                    // itemIsPlaying is also false while no audio service is bound yet, so the progress
                    // is restored in that case too.
                    if (!itemIsPlaying) {
                        episode.restoreProgress(currentItem.getUrl());
                    }
                }
                // Runs whenever a playlist exists, even if trackIndex has no item.
                episode.updateDownloadMenu();
            }
        }
    }
    public void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
