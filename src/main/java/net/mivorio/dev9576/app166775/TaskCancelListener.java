package net.mivorio.dev9576.app166775;

import android.content.DialogInterface;

/**
 * On cancel, stops the running cacheStateTask and removes dialog 3. Does nothing while
 * cacheStateTask is null.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;

    TaskCancelListener(net.mivorio.dev9576.app166775.Podcast5390 podcast) {
        this.podcast = podcast;
    }
    public void onCancel(DialogInterface dialog) {
        if (podcast.cacheStateTask != null) {
            podcast.cacheStateTask.cancel(true);
            net.mivorio.dev9576.app166775.Podcast5390.access$5000(podcast);
            net.mivorio.dev9576.app166775.Podcast5390.access$4300(podcast);
            podcast.removeDialog(3);
        }
    }
}
