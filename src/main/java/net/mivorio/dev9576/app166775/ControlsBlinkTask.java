package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * Blinks the current time view by toggling its visibility.
 */
final class ControlsBlinkTask implements Runnable 
{
	
	final Podcast3583 podcast;

	/**
	 * Constructs the task.
	 * @param podcast Instance of Podcast3583 that owns the task.
	 */
	ControlsBlinkTask(Podcast3583 podcast) {
		this.podcast = podcast;
	}

	// Runs on the UI thread.
	@Override
	public void run() {
		// blinkVisible serves here as the blink phase: each run shows or hides the view, then flips it.
		if(podcast.timeCurrentView != null) {
			if(podcast.blinkVisible) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}

}
