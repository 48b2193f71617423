package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the image-zoom library's pinch detector below API 8: follows the distance of the first two
 * pointers itself.
 */
class ScaleDetectorLegacy extends ScaleDetector {
	private boolean inProgress;
	private float span;

	ScaleDetectorLegacy(Context context) {
	}

	@Override
	public boolean isInProgress() {
		return inProgress;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				span = span(event);
				inProgress = event.getPointerCount() == 2 && span > 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float s = span(event);
				if (inProgress && s > 0) {
					listener.onScale(s / span, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					span = s;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				inProgress = false;
				break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		if (event.getPointerCount() < 2) return 0;
		float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
