package net.mivorio.dev9576.app166775;

import android.widget.ScrollView;

/**
 * Scrolls the track information view to a certain position.
 */
final class ScrollToPositionTask implements Runnable 
{
	
	final Podcast3583 podcast;
	final ScrollView view;

	/**
	 * Constructs the task.
	 * @param podcast Instance of Podcast3583 that owns the task.
	 * @param view View to scroll.
	 */
	ScrollToPositionTask(Podcast3583 podcast, ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}

	// Runs on the UI thread.
	@Override
	public void run() {
		// x is always 0; y is read from trackInfoScrollY when the task runs, not when it is
		// created.
		view.scrollTo(0, podcast.trackInfoScrollY);
	}

}
