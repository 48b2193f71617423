/*
 * Copies the audio service's position into Podcast5390's seek bar and current time text. A
 * position of -1 sets the bar to -1 and the text to "0:00". With no seek bar it hides the refresh
 * indicator instead. With no audio service it returns without rescheduling.
 */
package net.mivorio.dev9576.app166775;

final class ProgressRunnable implements Runnable {

    final Podcast5390 podcast;

    ProgressRunnable(Podcast5390 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService == null) {
            return;
        }
        
        if (podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            
            if (position != -1) {
                podcast.seekBar.setProgress(position);
                podcast.setTimeCurrent(Podcast5390.formatTime(position));
            } else {
                podcast.seekBar.setProgress(position);
                podcast.setTimeCurrent("0:00");
            }
            
            // Reposts progressRunnable every 1000 ms only while playing; pausing or stopping ends
            // the cycle.
            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.progressRunnable, 1000);
            }
        } else {
            podcast.hideRefreshIndicator();
        }
    }
}
