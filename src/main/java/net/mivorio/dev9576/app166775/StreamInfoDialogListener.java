/*
 * Turns a live stream's status into the track-info dialog of Podcast5390. It closes dialog 3,
 * fills the podcast's trackInfo fields from the item and the status, and then opens dialog 2.
 * Every field is set before prepareTrackInfo, resetTrackInfo and showDialog(2) run.
 */
package net.mivorio.dev9576.app166775;

final class StreamInfoDialogListener implements ShoutcastInfoCallback {

    final Podcast5390 podcast;
    final AudioItem item;

    StreamInfoDialogListener(Podcast5390 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onInfoReceived(StreamMetadata metadata) {
        podcast.removeDialog(3);
        podcast.clearTrackInfo();
        
        // StreamMetadata has no equals of its own, so only the shared empty() instance takes this
        // branch; a parsed all-zero status goes below and shows as offline.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            // Simple fallback for empty metadata
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            // Format shoutcast data
            String lineSep = System.getProperty("line.separator");
            
            if (metadata.getSongTitle().length() > 0) {
                // A blank line separates the two, so "Live" and "Some Song" become "Live", an
                // empty line, then "Some Song".
                podcast.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            
            // Any non-zero status counts as online, not just 1.
            String status = podcast.getString(metadata.getStatus() != 0 
                ? R.string.metadata_status_online 
                : R.string.metadata_status_offline);
            int listeners = metadata.getCurrentListeners();
            int uniqueListeners = metadata.getUniqueListeners();
            int peakListeners = metadata.getPeakListeners();
            int maxListeners = metadata.getMaxListeners();
            int bitrate = metadata.getBitrate();
            
            // Five lines with no trailing separator; 3 current and 2 unique listeners fill the
            // first format's two arguments.
            podcast.trackInfoShoutcast = status + lineSep 
                + podcast.getString(R.string.metadata_current_listeners, listeners, uniqueListeners) + lineSep
                + podcast.getString(R.string.metadata_peak_listeners, peakListeners) + lineSep
                + podcast.getString(R.string.metadata_max_listeners, maxListeners) + lineSep
                + podcast.getString(R.string.metadata_bitrate, bitrate);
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
