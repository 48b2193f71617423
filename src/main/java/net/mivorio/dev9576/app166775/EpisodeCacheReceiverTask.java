package net.mivorio.dev9576.app166775;

/**
 * Updates the play indicator of the episode from the state
 * of the audio service or the audio cache.
 */
final class EpisodeCacheReceiverTask 
		implements Runnable 
{
	
    final Podcast3583_Episode$AudioCacheServiceReceiver receiver;

	/**
     * Stores the containing receiver.
     * @param receiver Receiver instance that created this action.
     */
	EpisodeCacheReceiverTask(Podcast3583_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

    /**
     * Runs on the UI thread to update playlist
     * states.
     */
	@Override
	public void run() {
		if (receiver.episode.audioService != null) {
			// A playing or paused service decides the indicator without checking which track it is
			// on; otherwise the cache's state for the current file is used.
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.updateStatus(CacheState.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.updateStatus(CacheState.PAUSED);
			} else if (receiver.episode.audioCache != null) {
				CacheState state = receiver.episode.audioCache.getState(
						receiver.episode.getCurrentFileUrl());
				receiver.episode.updateStatus(state);
			}
		} else if (receiver.episode.audioCache != null) {
			// Without a bound service, the cache alone decides.
			CacheState state = receiver.episode.audioCache.getState(
					receiver.episode.getCurrentFileUrl());
			receiver.episode.updateStatus(state);
		}
		// The track download menu items need to be refreshed.
		receiver.episode.updateDownloadMenuItems();
	}

}
