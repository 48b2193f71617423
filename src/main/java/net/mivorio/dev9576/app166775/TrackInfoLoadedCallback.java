package net.mivorio.dev9576.app166775;

/**
 * Fills the podcast's info fields from the loaded track and shows dialog 2. A null trackInfo still
 * shows the dialog, but artist, album and year are empty.
 */
final class TrackInfoLoadedCallback implements MetadataListener {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;
    final AudioItem item;


    TrackInfoLoadedCallback(net.mivorio.dev9576.app166775.Podcast5390 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    @Override
    public void onMetadataLoaded(MetadataResult trackInfo) {
        podcast.removeDialog(3);
        podcast.clearTrackInfo();
        podcast.trackInfoTitle = item.getTitle();
        // Empty strings rather than skipping the assignments, so no field keeps a value from an
        // earlier item.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.getArtist();
            podcast.trackInfoAlbum = trackInfo.getAlbum();
            podcast.trackInfoYear = trackInfo.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.prepareTrackInfo();
        podcast.showingTrackInfo = true;
        podcast.resetTrackInfo();
        podcast.showDialog(2);
    }
}
