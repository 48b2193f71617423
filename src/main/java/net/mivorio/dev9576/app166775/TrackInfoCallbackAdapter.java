/*
 * Runs when a stream status read finishes. It swaps the pending dialog on Podcast3583 for the
 * track info dialog. The podcast's trackInfo fields are all written before prepareTrackInfo,
 * resetTrackInfo and showDialog run, so those calls see this item's values.
 */
package net.mivorio.dev9576.app166775;

/**
 * Fills Podcast3583's track info dialog with what TrackInfoAsyncTask read of a live stream's
 * status: the title (and the song playing) and lines for status, listeners and bitrate.
 */
final class TrackInfoCallbackAdapter implements ShoutcastInfoCallback {
	final Podcast3583 podcast;
	final AudioItem item;

	TrackInfoCallbackAdapter(Podcast3583 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	// Runs on the UI thread.
	@Override
	public void onInfoReceived(StreamMetadata metadata) {
		podcast.removeDialog(Podcast3583.GETTING_TRACK_INFO_DIALOG_TYPE);
		podcast.clearTrackInfo();
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoShoutcast = "";
		// Null, or the shared empty() instance matched by identity, keeps just the item title and
		// an empty status text. Any other metadata appends the song, when there is one, and five
		// status lines.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				podcast.trackInfoTitle += separator + separator + metadata.getSongTitle();
			}
			podcast.trackInfoShoutcast = podcast.getString(metadata.isOnline() ? R.string.metadata_status_online
					: R.string.metadata_status_offline) + separator
					+ podcast.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
							metadata.getUniqueListeners()) + separator
					+ podcast.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator
					+ podcast.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator
					+ podcast.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		// Stream status carries no artist, album or year, so these are set empty on both paths.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.prepareTrackInfo();
		podcast.trackInfoShowing = true;
		podcast.resetTrackInfo();
		podcast.showDialog(Podcast3583.TRACK_INFO_DIALOG_TYPE);
	}
}
