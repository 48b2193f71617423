package net.mivorio.dev9576.app166775;

/**
 * Runs on the UI thread to show the track information dialog
 * with the data of the given item.
 */
final class ShowInfoDialogTask implements Runnable 
{
	
	final Podcast3583 podcast;
	final AudioItem item;

	/**
	 * Constructs the task.
	 * @param podcast Instance of Podcast3583 that owns the task.
	 * @param item Item to show data for.
	 */
	ShowInfoDialogTask(Podcast3583 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	// Runs on the UI thread.
	@Override
	public void run() {
		podcast.removeDialog(Podcast3583.GETTING_TRACK_INFO_DIALOG_TYPE);
		// Unlike the metadata listener, this clears the track info item before the fields are
		// filled.
		podcast.clearTrackInfo();
		podcast.resetTrackInfo();
		podcast.trackInfoTitle = item.getTitle();
		// No tag lookup here: only the title and description come from the item, and every tag
		// field is blank.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription(); 
		podcast.prepareTrackInfo();
		podcast.trackInfoShowing = true;
		podcast.showDialog(Podcast3583.TRACK_INFO_DIALOG_TYPE);
	}

}
