package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * Forwards any click to pausePlayback. The clicked view is not used.
 */
final class EpisodePauseClickListener implements View.OnClickListener {
    final Podcast5390_Episode episode;


    private EpisodePauseClickListener(Podcast5390_Episode episode) {
        super();
        this.episode = episode;
    }

    EpisodePauseClickListener(Podcast5390_Episode episode, byte marker) {
        this(episode);
    }

    public void onClick(View v) {
        episode.pausePlayback();
    }
}
