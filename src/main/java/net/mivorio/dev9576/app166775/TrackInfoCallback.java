/*
 * Fills Podcast3626's track info fields once metadata loading finishes, then removes dialog 3 and
 * shows dialog 2. Title and description always come from the audio item. Artist, album and year
 * come from the result, or are empty strings when it is null. The stream field is always empty.
 */
package net.mivorio.dev9576.app166775;

final class TrackInfoCallback implements MetadataListener {

    final Podcast3626 podcast;
    final AudioItem item;

    TrackInfoCallback(Podcast3626 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(MetadataResult info) {
        podcast.removeDialog(3);
        podcast.clearTrackInfo();
        podcast.trackInfoTitle = item.getTitle();
        
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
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
