/*
 * Sets the episode page's shown cache status from the audio service's play state, or from the
 * cache service's stored state, and then refreshes the download menu.
 */
package net.mivorio.dev9576.app166775;

final class CacheStateRefreshRunnable implements Runnable{
    final net.mivorio.dev9576.app166775.Podcast5390_Episode$AudioCacheServiceReceiver receiver;

    CacheStateRefreshRunnable(net.mivorio.dev9576.app166775.Podcast5390_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }
    public void run() {
        // Playing comes before paused, and the cached state for the current URI is used only when
        // the audio service does neither; with both services null the status stays as it was, but
        // the menu is still refreshed.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatus(CacheState.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                receiver.episode.setStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentUri()));
            }
        } else if (receiver.episode.cacheService != null) {
            receiver.episode.setStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentUri()));
        }
        receiver.episode.updateDownloadMenu();
    }
}
