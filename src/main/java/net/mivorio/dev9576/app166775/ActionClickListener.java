package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * Starts playback of the episode in its current playback mode.
 */
final class ActionClickListener implements View.OnClickListener {

    final Podcast3626_Episode podcast;

    ActionClickListener(Podcast3626_Episode podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(View v) {
        // playbackMode is read at click time, not when the listener is created.
        Podcast3626_Episode.playWithMode(podcast, podcast.playbackMode);
    }

}
