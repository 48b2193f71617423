package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Stand-in for the image-zoom library's pinch detector from API 8 on: the platform ScaleGestureDetector.
 */
class ScaleDetectorModern extends ScaleDetector implements ScaleGestureDetector.OnScaleGestureListener {
	private final ScaleGestureDetector detector;

	ScaleDetectorModern(Context context) {
		detector = new ScaleGestureDetector(context, this);
	}

	@Override
	public boolean isInProgress() {
		return detector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public boolean onScale(ScaleGestureDetector d) {
		return listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
	}

	public boolean onScaleBegin(ScaleGestureDetector d) {
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector d) {
	}
}
