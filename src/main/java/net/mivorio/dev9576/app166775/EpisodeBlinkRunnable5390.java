package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * Toggles currentTimeText between visible and invisible on each run. The flag flips after it is applied,
 * so it holds the next state.
 */
final class EpisodeBlinkRunnable5390 implements Runnable {
    final net.mivorio.dev9576.app166775.Podcast5390_Episode episode;

    EpisodeBlinkRunnable5390(net.mivorio.dev9576.app166775.Podcast5390_Episode episode) {
        this.episode = episode;
    }
    public void run() {
        if (episode.currentTimeText != null) {

            if (episode.blinkVisible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
