/*
 * Closes dialog 3 and opens dialog 2 with only the item's title and description; artist, album,
 * year and the shoutcast field are empty.
 */
package net.mivorio.dev9576.app166775;

final class TrackInfoReadyRunnable implements Runnable {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;
    final AudioItem item;

    TrackInfoReadyRunnable(net.mivorio.dev9576.app166775.Podcast5390 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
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
        // The flag is set before showDialog; the dialog's click and cancel listeners clear it
        // again.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
