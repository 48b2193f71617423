/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package net.mivorio.dev9576.app166775;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Podcast3626 podcast;

    TrackInfoErrorRunnable(Podcast3626 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
