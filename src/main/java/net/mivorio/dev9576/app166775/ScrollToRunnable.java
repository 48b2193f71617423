/*
 * Scrolls the given ScrollView to podcast.trackInfoScrollY, read when the runnable runs, not when
 * it is built.
 */
package net.mivorio.dev9576.app166775;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {

    final Podcast3626 podcast;
    final ScrollView view;

    ScrollToRunnable(Podcast3626 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
