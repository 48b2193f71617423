package net.mivorio.dev9576.app166775;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a button of the metadata dialog is clicked.
 */
final class ClearFlagClickListener implements DialogInterface.OnClickListener 
{
	
	final Podcast3583 podcast;

	/**
	 * Constructs the listener.
	 * @param podcast Instance of Podcast3583 that owns the task.
	 */
	ClearFlagClickListener(Podcast3583 podcast) {
		this.podcast = podcast;
	}

	// Runs on the UI thread.
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Every button clears the flag; which button was pressed (arg1) is ignored.
		podcast.trackInfoShowing = false;
	}

}
