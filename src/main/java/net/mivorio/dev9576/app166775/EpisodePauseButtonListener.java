package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * Pauses the current track of the episode screen.
 */
final class EpisodePauseButtonListener 
		implements View.OnClickListener 
{
	
	final Podcast3583_Episode episode;
	
	/**
	 * Constructs the listener.
	 * @param episode Instance of Episode that owns the callback.
	 */
	private EpisodePauseButtonListener(Podcast3583_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Constructs the listener.
	 * @param episode Instance of Episode that owns the callback.
	 * @param ignored Unused argument.
	 */
	EpisodePauseButtonListener(Podcast3583_Episode episode, byte ignored) {
		// The byte argument only selects this package-visible constructor; its value is never
		// used.
		this(episode);
	}
	
	// Runs on the UI thread.
	@Override
	public void onClick(View v) {
		// Clicking always pauses; it never starts playback.
		episode.pauseCurrentTrack();
	}
}
