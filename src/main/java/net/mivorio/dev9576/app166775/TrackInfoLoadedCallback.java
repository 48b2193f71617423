package net.mivorio.dev9576.app166775;

/**
 * Fills the podcast's info fields from the loaded track and shows dialog 2. A null trackInfo still
 * shows the dialog, but headline, subtitle and details are empty.
 */
final class TrackInfoLoadedCallback implements MetadataListener {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;
    final AudioItem item;


    TrackInfoLoadedCallback(net.mivorio.dev9576.app166775.Podcast5390 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        podcast.removeDialog(3);
        net.mivorio.dev9576.app166775.Podcast5390.access$4300(podcast);
        podcast.infoTitle = item.getTitle();
        // Empty strings rather than skipping the assignments, so no field keeps a value from an
        // earlier item.
        if (trackInfo != null) {
            podcast.infoHeadline = trackInfo.getHeadline();
            podcast.infoSubtitle = trackInfo.getSubtitle();
            podcast.infoDetails = trackInfo.getDetails();
        } else {
            podcast.infoHeadline = "";
            podcast.infoSubtitle = "";
            podcast.infoDetails = "";
        }
        podcast.infoExtra = "";
        podcast.infoDescription = item.getDescription();
        net.mivorio.dev9576.app166775.Podcast5390.access$4600(podcast);
        podcast.dialogPending = true;
        net.mivorio.dev9576.app166775.Podcast5390.access$5000(podcast);
        podcast.showDialog(2);
    }
}
