package net.mivorio.dev9576.app166775;

import android.view.MotionEvent;

/**
 * Stand-in for the pinch detector of the outside image-zoom library: reports pinches to its listener.
 */
abstract class ScaleDetector {
	ScaleListener listener;

	public abstract boolean isInProgress();

	public abstract boolean onTouchEvent(MotionEvent event);
}
