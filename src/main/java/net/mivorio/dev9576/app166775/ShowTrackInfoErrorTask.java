package net.mivorio.dev9576.app166775;

import android.widget.Toast;

/**
 * Tells the user the track information could not be obtained.
 */
final class ShowTrackInfoErrorTask implements Runnable 
{
	
	final Podcast3583 podcast;

	/**
	 * Constructs the task.
	 * @param podcast Instance of Podcast3583 that owns the task.
	 */
	ShowTrackInfoErrorTask(Podcast3583 podcast) {
		this.podcast = podcast;
	}

	// Runs on the UI thread.
	@Override
	public void run() {
		// Dismisses dialog 3 before the toast; trackInfoShowing is not touched here.
		podcast.removeDialog(Podcast3583.GETTING_TRACK_INFO_DIALOG_TYPE);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
