/*
 * Fills the track info fields of Podcast3626 from the stream metadata received for one item, then
 * swaps dialog 3 for dialog 2. The title, a multi-line status text and the item's description are
 * set, and the artist, album and year are blanked.
 */
package net.mivorio.dev9576.app166775;

/**
 * Listener for metadata. 
 */
final class PodcastMetadataListener implements ShoutcastInfoCallback 
{
	
	final Podcast3626 podcast;
	final AudioItem item;

	/**
	 * Constructs the task.
	 * @param podcast Instance of Podcast3626 that owns the task.
	 * @param item Item to check metadata for.
	 */
	PodcastMetadataListener(Podcast3626 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	// Runs on the UI thread.
	@Override
	public void onInfoReceived(StreamMetadata metadata) {
		podcast.removeDialog(3);
		podcast.clearTrackInfo();
		// The empty check compares references, so only null or the shared empty instance takes the
		// title-only branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With item title "News" and song "Live", the title is "News", two line
				// separators, then "Live", which leaves a blank line between them.
				podcast.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the line separator: online when the status is non-zero,
			// otherwise offline, then current and unique listeners, peak, maximum and bitrate.
			podcast.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online)
					: podcast.getString(R.string.metadata_status_offline)).append(separator)
					.append(podcast.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(podcast.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(podcast.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(podcast.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription(); 
		podcast.prepareTrackInfo();
		podcast.showingTrackInfo = true;
		podcast.resetTrackInfo();
		podcast.showDialog(2);
	}

}
