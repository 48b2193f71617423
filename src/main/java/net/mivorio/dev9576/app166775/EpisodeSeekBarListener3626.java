/*
 * Applies user drags on the episode seek bar. It seeks the audio service only when the service
 * holds this playlist at trackIndex. The shown time is updated, and the position is stored as the
 * file's cached progress, whether or not the track is loaded.
 */
package net.mivorio.dev9576.app166775;

import android.widget.SeekBar;

final class EpisodeSeekBarListener3626 implements SeekBar.OnSeekBarChangeListener {
        final Podcast3626_Episode episode;

        EpisodeSeekBarListener3626(Podcast3626_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from the progress runnable arrive with fromUser false and are
            // ignored, so they never seek the service back onto itself.
            if (!fromUser || episode.audioService == null) {
                return;
            }

            boolean isCurrentItem = false;
            if (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist())) {
                isCurrentItem = episode.audioService.getCurrentIndex() == episode.trackIndex;
            }

            if (isCurrentItem) {
                episode.audioService.seekTo(progress);
            }
            // Example: dragging to 65000 on a track that is not loaded shows the time formatted by
            // TimeFormat and stores 65000 without seeking.
            episode.setCurrentTime(TimeFormat.formatMillis(progress));

            if (episode.cacheService != null) {
                String fileName = episode.getCurrentFileUrl();
                episode.cacheService.setProgress(fileName, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }
