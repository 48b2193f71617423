package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * Blinks the current time view of the episode screen.
 */
final class EpisodeControlsBlinkTask 
		implements Runnable 
{

	final Podcast3583_Episode episode;
	
	/**
	 * Constructs the task with a reference to its owning activity.
	 * @param episode Instance of Episode that owns the task.
	 */
	EpisodeControlsBlinkTask(Podcast3583_Episode episode) {
		this.episode = episode;
	}

	// Runs on the UI thread.
	@Override
	public void run() {
		// blinkVisible serves here as the blink phase: each run shows or hides the time text,
		// then flips it.
		if(episode.currentTimeText != null) {
			if(episode.blinkVisible) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
