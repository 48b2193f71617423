package net.mivorio.dev9576.app166775;

/**
 * Updates the playback progress indicator in the main activity.
 */
final class PlaybackProgressUpdater implements Runnable 
{
	
	final Podcast3583 podcast;

	/**
	 * Constructs the task.
	 * @param podcast Instance of Podcast3583 that owns the task.
	 */
	PlaybackProgressUpdater(Podcast3583 podcast) {
		this.podcast = podcast;
	}

	// Runs on the UI thread.
	@Override
	public void run() {	        	
		if (podcast.audioService != null) {
			if (podcast.progressSeekBar != null) {
				int position = podcast.audioService.getPosition();
				// -1 means the service has no position; the time text then shows 0:00.
				if (position != -1) {
					podcast.progressSeekBar.setProgress(position);
					podcast.setTimeCurrentText(TimeFormat.formatMillis(position));
				} else {
					podcast.progressSeekBar.setProgress(position);
					podcast.setTimeCurrentText("0:00");
				}
				// Reschedules playlistRunnable after 1000 ms only while playing; otherwise the
				// updates stop.
				if (podcast.audioService.isPlaying())
		        	podcast.progressSeekBar.postDelayed(podcast.playlistRunnable, 1000);
			}
		}
	}

}
