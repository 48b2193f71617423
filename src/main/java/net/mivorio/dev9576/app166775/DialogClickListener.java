package net.mivorio.dev9576.app166775;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press. The which argument is not checked.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;

    DialogClickListener(net.mivorio.dev9576.app166775.Podcast5390 podcast) {
        this.podcast = podcast;
    }
    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
