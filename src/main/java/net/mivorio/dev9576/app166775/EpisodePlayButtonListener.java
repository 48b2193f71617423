package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * The play button's listener: plays the episode's track in the current play mode.
 */
final class EpisodePlayButtonListener 
		implements View.OnClickListener 
{

	final Podcast3583_Episode episode;
	
	/**
	 * Constructs the listener.
	 * @param episode Instance of Episode that owns the callback.
	 */
	private EpisodePlayButtonListener(Podcast3583_Episode episode) {
		this.episode = episode;
	}
	
	/**
	 * Constructs the listener.
	 * @param episode Instance of Episode that owns the callback.
	 * @param ignored Unused argument.
	 */
	EpisodePlayButtonListener(Podcast3583_Episode episode, byte ignored) {
		// The byte argument only selects this package-visible constructor; its value is never
		// used.
		this(episode);
	}

	// Runs on the UI thread.
	@Override
	public void onClick(View v) {
		// playMode is read at click time, so later changes to it apply.
		episode.playTrack(episode.playMode);
	}
	
}
