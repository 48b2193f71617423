/*
 * On dialog cancel, stops a pending track info task, resets and clears the track info fields and
 * removes dialog 3; with no task it does nothing.
 */
package net.mivorio.dev9576.app166775;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    final Podcast3626 podcast;

    CancelTaskListener(Podcast3626 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.resetTrackInfo();
            podcast.clearTrackInfo();
            podcast.removeDialog(3);
        }
    }
}
