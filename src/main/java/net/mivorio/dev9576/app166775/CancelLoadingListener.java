package net.mivorio.dev9576.app166775;

import android.content.DialogInterface;

/**
 * Makes a cancel request to the track info screen while 
 * it is in the loading state.
 */
final class CancelLoadingListener implements DialogInterface.OnCancelListener 
{
	
	final Podcast3583 podcast;

	/**
	 * Constructs the listener.
	 * @param podcast Instance of Podcast3583 that owns the task.
	 */
	CancelLoadingListener(Podcast3583 podcast) {
		this.podcast = podcast;
	}
	
	// Runs on the UI thread.
	@Override
	public void onCancel(DialogInterface dialog) {
		// Acts only when a track info task exists; cancel(true) allows its thread to be
		// interrupted before dialog 3 is removed.
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.resetTrackInfo();
			podcast.clearTrackInfo();
			podcast.removeDialog(Podcast3583.GETTING_TRACK_INFO_DIALOG_TYPE);
		}
	}

}
