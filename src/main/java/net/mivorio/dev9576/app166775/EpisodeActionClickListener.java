package net.mivorio.dev9576.app166775;

import android.view.View;

/**
 * Passes the episode's action field, read at click time, to access$3500 on every click.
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
        Podcast5390_Episode.access$3500(episode, episode.action);
    }
}
