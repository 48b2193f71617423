/*
 * Pauses playback on click by calling pausePlayback on the episode screen.
 */
package net.mivorio.dev9576.app166775;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {
    final Podcast3626_Episode podcast;

    PauseClickListener(Podcast3626_Episode podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(View v) {
        podcast.pausePlayback();
    }
}
