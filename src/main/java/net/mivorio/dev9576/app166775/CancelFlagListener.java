package net.mivorio.dev9576.app166775;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the metadata dialog is cancelled.
 */
final class CancelFlagListener implements DialogInterface.OnCancelListener 
{
	
	final Podcast3583 podcast;

	/**
	 * Constructs the listener.
	 * @param podcast Instance of Podcast3583 that owns the task.
	 */
	CancelFlagListener(Podcast3583 podcast) {
		this.podcast = podcast;
	}
	
	// Runs on the UI thread.
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling counts as closing the dialog, so it is no longer treated as showing.
		podcast.trackInfoShowing = false;
	}

}
