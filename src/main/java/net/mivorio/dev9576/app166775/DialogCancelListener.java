package net.mivorio.dev9576.app166775;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, the same flag DialogClickListener clears.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;

    DialogCancelListener(net.mivorio.dev9576.app166775.Podcast5390 podcast) {
        this.podcast = podcast;
    }
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
