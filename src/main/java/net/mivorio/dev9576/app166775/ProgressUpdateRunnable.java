/*
 * Moves the episode's seek bar and time label to the audio service's position while this page's
 * track is the one playing or paused, and posts progressUpdater again every second while playback
 * runs.
 */
package net.mivorio.dev9576.app166775;

final class ProgressUpdateRunnable implements Runnable {
    final net.mivorio.dev9576.app166775.Podcast5390_Episode episode;

    ProgressUpdateRunnable(net.mivorio.dev9576.app166775.Podcast5390_Episode episode) {
        this.episode = episode;
    }
    public void run() {
        // With no seek bar, no service, or a service neither playing nor paused, nothing updates
        // and nothing is reposted, so another caller must post it again.
        if (episode.seekBar != null &&
                episode.audioService != null &&
                (episode.audioService.isPlaying() || episode.audioService.isPaused()))
        {
            boolean playlistIsPlaying = (episode.playlist != null &&
                    episode.playlist.isSameAs(episode.audioService.getPlaylist()));
            boolean itemIsPlaying =
                    (playlistIsPlaying && episode.audioService.getCurrentIndex() == episode.trackIndex);
            if (itemIsPlaying) {
                int position = episode.audioService.getPosition();
                // A zero or negative position shows 0:00.
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormat.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // Reposting depends only on the service playing, so it continues even while another
            // track plays; pausing stops the loop.
            if (episode.audioService.isPlaying())
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
        }
    }
}
