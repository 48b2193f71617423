package net.mivorio.dev9576.app166775;

import android.content.DialogInterface;

/**
 * CancelFlagListener3626 - resets the track info flag when the dialog is canceled.
 */
final class CancelFlagListener3626 implements DialogInterface.OnCancelListener {

    final Podcast3626 podcast;

    CancelFlagListener3626(Podcast3626 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel by back key or outside touch clears showingTrackInfo, as the button does.
        podcast.showingTrackInfo = false;
    }
}
