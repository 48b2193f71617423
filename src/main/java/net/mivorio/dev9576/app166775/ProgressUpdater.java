/*
 * Copies the audio service's position into Podcast3626's position bar and current time text; a
 * position of -1 sets the bar to -1 and the text to "0:00". It reposts podcast.refreshRunnable,
 * not itself. With no bar it hides the progress. With no service it returns without rescheduling.
 */
package net.mivorio.dev9576.app166775;

/**
 * ProgressUpdater
 *
 * Runnable for updating progress bar and time display.
 * Reschedules itself while playing.
 */
final class ProgressUpdater implements Runnable {
    final Podcast3626 podcast;

    ProgressUpdater(Podcast3626 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService == null) {
            return;
        }
        
        if (podcast.positionBar != null) {
            int position = podcast.audioService.getPosition();
            if (position != -1) {
                podcast.positionBar.setProgress(position);
                podcast.setCurrentTime(TimeFormat.formatMillis(position));
            } else {
                podcast.positionBar.setProgress(position);
                podcast.setCurrentTime("0:00");
            }
            
            // Continue update cycle if playing
            if (podcast.audioService.isPlaying()) {
                podcast.positionBar.postDelayed(podcast.refreshRunnable, 1000);
            }
        } else {
            podcast.hideProgress();
        }
    }
}
