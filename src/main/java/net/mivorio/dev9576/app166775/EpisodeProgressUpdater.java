package net.mivorio.dev9576.app166775;

/**
 * Updates the progress indicator for the episode's track while it is
 * being played or paused by {@link AudioService}.
 */
final class EpisodeProgressUpdater 
		implements Runnable 
{

	final Podcast3583_Episode episode;
	
	/**
	 * Constructs the updater.
	 * @param episode Instance of Episode that owns the updater.
	 */
	EpisodeProgressUpdater(Podcast3583_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {	        	
		if (episode.seekBar != null && episode.audioService != null) {
			// When playback is stopped, nothing is updated and nothing is rescheduled.
			if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
				// Get the current playing position.
				boolean isCurrentPlaylist = false;
	    		if (episode.playlist != null)
	    			isCurrentPlaylist = episode.playlist.isSameAs(episode.audioService.getPlaylist());
	    		boolean isCurrentTrack = false;
	    		if (isCurrentPlaylist && episode.audioService.getCurrentIndex() == episode.trackIndex)
					isCurrentTrack = true;
				if (isCurrentTrack) {
					// Positions of 0 or below show as progress 0 and 0:00.
					int position = episode.audioService.getPosition();
	    	    	// Refresh the progress bar indicator.
					if (position > 0) {
						episode.seekBar.setProgress(position);
	    	    		episode.setCurrentTime(TimeFormat.formatMillis(position));
					} else {
						episode.seekBar.setProgress(0);
	    	    		episode.setCurrentTime("0:00");
					}
				}
				// Keep updating while playing.
				if (episode.audioService.isPlaying()) {
		        	// Reposted every 1000 ms while playing, even if the service is on another
		        	// track; a paused service gets one update and then stops.
		        	episode.seekBar.postDelayed(episode.seekUpdater, 1000);
		        }
			}
		}
	}
	
}
