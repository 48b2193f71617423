package net.mivorio.dev9576.app166775;

import android.content.DialogInterface;

/**
 * ClearFlagClickListener3626 - resets the track info flag when the dialog button is clicked.
 */
final class ClearFlagClickListener3626 implements DialogInterface.OnClickListener {

    final Podcast3626 podcast;

    ClearFlagClickListener3626(Podcast3626 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clears the flag whichever button was pressed, since which is not checked.
        podcast.showingTrackInfo = false;
    }
}
