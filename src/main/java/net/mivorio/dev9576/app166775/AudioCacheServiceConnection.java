package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, loads the cache file, selects this episode's item, and plays it unless the audio
 * service already plays it.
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
            episode.cacheService.loadCacheFile("Podcast5390_cache.dat");

            if (episode.playlist != null) {
                AudioItem currentItem = episode.playlist.getItem(episode.episodeIndex);
                if (currentItem != null) {
                    episode.setCurrentItem(currentItem.getId());
                    boolean playlistIsPlaying = false;
                    boolean itemIsPlaying = false;
                    if (episode.audioService != null) {
                        playlistIsPlaying = episode.playlist.isSameAs(episode.audioService.getPlaylist());
                        itemIsPlaying = playlistIsPlaying && episode.audioService.getCurrentIndex() == episode.episodeIndex;
                    }
                    // itemIsPlaying is also false while no audio service is bound yet, so playItem
                    // runs in that case too.
                    if (!itemIsPlaying) {
                        episode.playItem(currentItem.getId());
                    }
                }
                // Runs whenever a playlist exists, even if episodeIndex has no item.
                episode.refreshCacheState();
            }
        }
    }
    public void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
