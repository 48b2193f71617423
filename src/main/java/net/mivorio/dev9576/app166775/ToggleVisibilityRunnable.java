package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, with blinkVisible as the phase, so
 * repeated runs make it blink.
 */
final class ToggleVisibilityRunnable implements Runnable {

    final Podcast5390 podcast;

    ToggleVisibilityRunnable(Podcast5390 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.blinkVisible) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
