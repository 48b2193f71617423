/*
 * Shows the episode's cache state, then updates the download menu items. When the audio service is
 * bound and playing or paused, that gives PLAYING or PAUSED. Otherwise the state the cache service
 * stores for the current file URL is used. With neither service bound, only the menu items are
 * updated.
 */
package net.mivorio.dev9576.app166775;

final class ReceiverStateRunnable implements Runnable {
        final Podcast3626_Episode$AudioCacheServiceReceiver receiver;

        ReceiverStateRunnable(Podcast3626_Episode$AudioCacheServiceReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public void run() {
            if (receiver.episode.audioService != null) {
                if (receiver.episode.audioService.isPlaying()) {
                    Podcast3626_Episode.showCacheState(receiver.episode, CacheState.PLAYING);
                } else if (receiver.episode.audioService.isPaused()) {
                    Podcast3626_Episode.showCacheState(receiver.episode, CacheState.PAUSED);
                } else if (receiver.episode.cacheService != null) {
                    String fileName = receiver.episode.getCurrentFileUrl();
                    CacheState state = receiver.episode.cacheService.getState(fileName);
                    Podcast3626_Episode.showCacheState(receiver.episode, state);
                }
            } else if (receiver.episode.cacheService != null) {
                String fileName = receiver.episode.getCurrentFileUrl();
                CacheState state = receiver.episode.cacheService.getState(fileName);
                Podcast3626_Episode.showCacheState(receiver.episode, state);
            }
            
            receiver.episode.updateDownloadMenuItems();
        }
    }
