/*
 * Adds pinch-zoom and gestures to ImageViewTouchBase: each touch goes to a scale detector, and to
 * a GestureDetector only while no pinch is in progress. When a finger lifts, the scale is brought
 * back between 1 and getMaxZoom. init chooses the scale detector by API level and sets the zoom
 * step that computeZoom cycles through.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Extends ImageViewTouchBase to implement higher level touch, drag and zoom operations. Handles touch events by either panning, dragging, or zooming the image.
 */
public class ImageViewTouch extends ImageViewTouchBase {
	protected float scale;
	protected boolean dragging;
	protected int touchSlop;
	protected float zoomStep;
	protected int zoomDirection;

	ScaleDetector scaleDetector;
	
	protected GestureDetector gestureDetector;
	protected GestureListener gestureListener;
	protected ScaleListener scaleListener;

	public ImageViewTouch(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Steps up by zoomStep until the next step would pass the limit, then jumps to the limit and
	 * resets to 1 on the following call; with a limit of 3 and a step of 1, s=1 gives 2, s=2 gives
	 * 3 because 4 is over 3, and the next call gives 1.
	 */
	protected final float computeZoom(final float s, final float upperLimit) {
		float scale;

		if (zoomDirection == 1) {
			if (s + zoomStep * 2 <= upperLimit) {
				scale = s + zoomStep;
			} else {
				// reverse the zooming direction
				scale = upperLimit;
				zoomDirection = -1;
			}
		} else {
			// reverse the zooming direction
			scale = 1;
			zoomDirection = 1;
		}

		return scale;
	}

	@Override
	protected final void init() {
		super.init();
		
		touchSlop = ViewConfiguration.getTouchSlop();
		gestureListener = new GestureListener(this);
		scaleListener = new ScaleListener(this);
		Context context = getContext();
		ScaleDetector sd;
		// Build.VERSION.SDK is parsed as an integer; below FROYO (API 8) the legacy detector is
		// used.
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO){
		    sd = new ScaleDetectorLegacy(context);
		} else {
		    sd = new ScaleDetectorModern(context); 
		}
		// The listener must be set before onTouchEvent passes events to the detector.
		sd.listener = scaleListener;
		scaleDetector = sd;
		
		
		// On FROYO and later, the four-argument constructor is built with ignoreMultitouch set to
		// true.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) 
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		else 
			gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);

		scale = 1.0f;
		zoomDirection = 1;
		// A third of the max zoom, read once here, so later changes to getMaxZoom do not change
		// the step.
		zoomStep = getMaxZoom() / 3;
	}

	@Override
	protected final void onScaleChanged(final float s) {
		super.onScaleChanged(s);
		// During a pinch the field keeps its value from before the pinch.
		if(scaleDetector.isInProgress()) return;
		scale = s;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		scaleDetector.onTouchEvent(event);

		if(!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				dragging = false;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Below 1 the image zooms back to 1 with 50f; above the max it zooms back with
				// 500f.
				if (getScale() < 1f) zoomTo(1f, 50f);

				if (getScale() > getMaxZoom()) zoomTo(getMaxZoom(), 500f);
				break;
		}

		// Always returns true, so the view keeps getting the rest of each gesture.
		return true;
	}
}
