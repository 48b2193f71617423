package net.mivorio.dev9576.app166775;

import android.content.DialogInterface;

/**
 * On cancel, stops the running track info fetch (currentTask) and removes dialog 3. Does nothing
 * while currentTask is null.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;

    TaskCancelListener(net.mivorio.dev9576.app166775.Podcast5390 podcast) {
        this.podcast = podcast;
    }
    public void onCancel(DialogInterface dialog) {
        if (podcast.currentTask != null) {
            podcast.currentTask.cancel(true);
            podcast.resetTrackInfo();
            podcast.clearTrackInfo();
            podcast.removeDialog(3);
        }
    }
}
