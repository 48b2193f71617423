/*
 * Handles the cache service binding for a Podcast3626_Episode screen. On connect it switches the
 * service to the Podcast3626 cache file, refreshes the shown cache status of the episode's track
 * and restores that track's cached progress. Restoring is skipped when the audio service holds the
 * same playlist and its current index equals trackIndex. The download menu items are then updated.
 * On disconnect both the flag and the service reference are cleared.
 */
package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
        final Podcast3626_Episode episode;

        EpisodeCacheServiceConnection(Podcast3626_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            episode.cacheService = (AudioCacheService) binder.getService();
            episode.cacheBound = true;
            
            if (episode.cacheService != null) {
                // Same file name that CacheServiceConnection3626 switches to, so this screen and
                // the list screen read the same cache entries.
                episode.cacheService.switchCache("Podcast3626_cache.dat");
                
                if (episode.playlist != null) {
                    // When no item comes back for trackIndex, status and progress are skipped, but
                    // the menu items are still updated.
                    AudioItem item = episode.playlist.getItem(episode.trackIndex);
                    
                    if (item != null) {
                        String fileName = item.getUrl();
                        episode.refreshCacheStatus(fileName);
                        
                        if (episode.audioService != null) {
                            boolean isCurrentItem = false;
                            
                            if (episode.playlist.isSameAs(episode.audioService.getPlaylist())) {
                                int currentIndex = episode.audioService.getCurrentIndex();
                                isCurrentItem = currentIndex == episode.trackIndex;
                            }
                            
                            // With the audio service bound but playing another playlist or another
                            // index, the cached progress is restored just as when no audio service
                            // is bound.
                            if (!isCurrentItem) {
                                episode.restoreCachedProgress(fileName);
                            }
                        } else {
                            episode.restoreCachedProgress(fileName);
                        }
                    }
                    
                    episode.updateDownloadMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            episode.cacheBound = false;
            episode.cacheService = null;
        }
    }
