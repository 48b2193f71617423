package net.mivorio.dev9576.app166775;

/**
 * Shows dialog 2 with only the item's title and description. Every other info field is reset to
 * empty, so nothing carries over from a previous item.
 */
final class TrackInfoReadyRunnable implements Runnable {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;
    final AudioItem item;

    TrackInfoReadyRunnable(net.mivorio.dev9576.app166775.Podcast5390 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    public void run() {
        podcast.removeDialog(3);
        net.mivorio.dev9576.app166775.Podcast5390.access$4300(podcast);
        net.mivorio.dev9576.app166775.Podcast5390.access$5000(podcast);
        podcast.infoTitle = item.getTitle();
        podcast.infoHeadline = "";
        podcast.infoSubtitle = "";
        podcast.infoDetails = "";
        podcast.infoExtra = "";
        podcast.infoDescription = item.getDescription();
        net.mivorio.dev9576.app166775.Podcast5390.access$4600(podcast);
        podcast.dialogPending = true;
        podcast.showDialog(2);
    }
}
