package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * Passes the episode's playMode field, read at click time, to playTrack on every click.
 */
final class EpisodeActionClickListener implements View.OnClickListener {
    final Podcast5390_Episode episode;


    private EpisodeActionClickListener(Podcast5390_Episode episode) {
        super();
        this.episode = episode;
    }

    EpisodeActionClickListener(Podcast5390_Episode episode, byte marker) {
        this(episode);
    }

    public void onClick(View v) {
        episode.playTrack(episode.playMode);
    }
}
