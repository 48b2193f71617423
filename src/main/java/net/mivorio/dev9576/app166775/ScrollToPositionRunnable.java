package net.mivorio.dev9576.app166775;

import android.widget.ScrollView;

/**
 * Scrolls to the stored podcast.trackInfoScrollY offset. The horizontal position is always 0.
 */
final class ScrollToPositionRunnable implements Runnable {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;
    final ScrollView scrollView;

    ScrollToPositionRunnable(net.mivorio.dev9576.app166775.Podcast5390 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }
    public void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
