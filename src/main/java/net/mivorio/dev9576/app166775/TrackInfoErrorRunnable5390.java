/*
 * Closes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package net.mivorio.dev9576.app166775;

import android.widget.Toast;

final class TrackInfoErrorRunnable5390 implements Runnable {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;

    TrackInfoErrorRunnable5390(net.mivorio.dev9576.app166775.Podcast5390 podcast) {
        this.podcast = podcast;
    }
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
