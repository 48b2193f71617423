/*
 * Fills Podcast3626's track info from the audio item alone, with artist, album, year and stream
 * fields empty, and shows dialog 2 after removing dialog 3. Unlike TrackInfoCallback,
 * resetTrackInfo is called before the fields are filled rather than after.
 */
package net.mivorio.dev9576.app166775;

/**
 * TrackInfoRunnable - Runnable for showing fallback track info.
 */
final class TrackInfoRunnable implements Runnable {
    final Podcast3626 podcast;
    final AudioItem item;

    TrackInfoRunnable(Podcast3626 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.clearTrackInfo();
        podcast.resetTrackInfo();
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.prepareTrackInfo();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
