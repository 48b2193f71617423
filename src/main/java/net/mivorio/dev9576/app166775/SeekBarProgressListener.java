/*
 * Turns user drags on the episode seek bar into seeks on the audio service and saved progress in
 * the cache service.
 */
package net.mivorio.dev9576.app166775;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final net.mivorio.dev9576.app166775.Podcast5390_Episode episode;

    SeekBarProgressListener(net.mivorio.dev9576.app166775.Podcast5390_Episode episode) {
        this.episode = episode;
    }
    public void onProgressChanged(SeekBar seekBar, int progress,
                                     boolean isUser) {
        // isUser filters out progress set by code, such as ProgressUpdateRunnable's setProgress
        // calls, so those updates do not seek.
        if (isUser && episode.audioService != null) {
            boolean playlistIsPlaying = (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist()));
            boolean itemIsPlaying =
                    (playlistIsPlaying && episode.audioService.getCurrentIndex() == episode.trackIndex);
            // If another track is playing, only the label and saved progress change, not playback.
            if (itemIsPlaying) episode.audioService.seekTo(progress);

            episode.setCurrentTime(TimeFormat.formatMillis(progress));
            // progress is saved in milliseconds for the current URI.
            if (episode.cacheService != null)
                episode.cacheService.setProgress(episode.getCurrentUri(), progress);
        }
    }
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
