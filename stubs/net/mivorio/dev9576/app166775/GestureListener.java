package net.mivorio.dev9576.app166775;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Stand-in for the image-zoom library's gesture listener: a double tap steps the zoom (ImageViewTouch.computeZoom)
 * and a drag pans the zoomed image.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private final ImageViewTouch view;

	GestureListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		view.zoomTo(view.computeZoom(view.getScale(), view.getMaxZoom()), 200f);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		view.panBy(-distanceX, -distanceY);
		return true;
	}
}
