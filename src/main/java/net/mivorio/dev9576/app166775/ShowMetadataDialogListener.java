package net.mivorio.dev9576.app166775;

/**
 * Listener for metadata. 
 */
final class ShowMetadataDialogListener implements MetadataListener 
{
	
	final Podcast3583 podcast;
	final AudioItem item;

	/**
	 * Constructs the task.
	 * @param podcast Instance of Podcast3583 that owns the task.
	 * @param item Item to check metadata for.
	 */
	ShowMetadataDialogListener(Podcast3583 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	// Runs on the UI thread.
	@Override
	public void onMetadataLoaded(MetadataResult metadata) {
		podcast.removeDialog(Podcast3583.GETTING_TRACK_INFO_DIALOG_TYPE);
		// The track info task is cleared before the fields are filled and the scroll is reset, and
		// the track info item just before dialog 2 replaces dialog 3.
		podcast.clearTrackInfo();
		podcast.trackInfoTitle = item.getTitle();
		if (metadata != null) {
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		} else {
			// Null metadata shows blank tag fields rather than failing.
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription(); 
		podcast.prepareTrackInfo();
		podcast.trackInfoShowing = true;
		podcast.resetTrackInfo();
		podcast.showDialog(Podcast3583.TRACK_INFO_DIALOG_TYPE);
	}

}
