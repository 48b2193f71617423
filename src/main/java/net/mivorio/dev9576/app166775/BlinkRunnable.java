package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, with blinkVisible as the phase, so
 * repeated runs make it blink.
 */
final class BlinkRunnable implements Runnable {
    final Podcast3626 podcast;

    BlinkRunnable(Podcast3626 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.blinkVisible) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
