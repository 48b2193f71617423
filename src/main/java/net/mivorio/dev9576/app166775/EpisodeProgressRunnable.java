/*
 * Copies the audio service's position into the episode screen's seek bar and current time, then
 * reposts episode.progressUpdater after 1000 ms while playing. The bar and time change only when
 * the service holds this episode's playlist and its current index is trackIndex. Otherwise the
 * loop keeps running without touching them. Paused or stopped playback ends the cycle, and so does
 * a missing seek bar or service.
 */
package net.mivorio.dev9576.app166775;

final class EpisodeProgressRunnable implements Runnable {
        final Podcast3626_Episode episode;

        EpisodeProgressRunnable(Podcast3626_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void run() {
            if (episode.seekBar != null && episode.audioService != null) {
                boolean isPlayingOrPaused = episode.audioService.isPlaying() 
                    || episode.audioService.isPaused();

                if (isPlayingOrPaused) {
                    boolean isCurrentItem = false;
                    
                    if (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist())) {
                        int currentIndex = episode.audioService.getCurrentIndex();
                        isCurrentItem = currentIndex == episode.trackIndex;
                    }

                    if (isCurrentItem) {
                        int position = episode.audioService.getPosition();

                        // A zero or negative position shows as 0 on the bar and "0:00" as text.
                        if (position > 0) {
                            episode.seekBar.setProgress(position);
                            episode.setCurrentTime(TimeFormat.formatMillis(position));
                        } else {
                            episode.seekBar.setProgress(0);
                            episode.setCurrentTime("0:00");
                        }
                    }
                    
                    if (episode.audioService.isPlaying()) {
                        episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                    }
                }
            }
        }
    }
