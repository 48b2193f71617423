package net.mivorio.dev9576.app166775;

/**
 * Stand-in for the image-zoom library's pinch listener: scales the view's image by each pinch step around the
 * pinch's centre.
 */
class ScaleListener {
	private final ImageViewTouch view;

	ScaleListener(ImageViewTouch view) {
		this.view = view;
	}

	boolean onScale(float factor, float focusX, float focusY) {
		view.zoomTo(view.getScale() * factor, focusX, focusY);
		return true;
	}
}
