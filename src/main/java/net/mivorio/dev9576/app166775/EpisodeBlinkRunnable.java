package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * Each run toggles timeCurrent visibility, with blinkVisible as the phase. The flag flips only
 * while the view exists.
 */
final class EpisodeBlinkRunnable implements Runnable {
        final Podcast3626_Episode episode;

        EpisodeBlinkRunnable(Podcast3626_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void run() {
            if (episode.timeCurrent != null) {
                if (episode.blinkVisible) {
                    episode.timeCurrent.setVisibility(View.VISIBLE);
                } else {
                    episode.timeCurrent.setVisibility(View.INVISIBLE);
                }

                episode.blinkVisible = !episode.blinkVisible;
            }
        }

    }
