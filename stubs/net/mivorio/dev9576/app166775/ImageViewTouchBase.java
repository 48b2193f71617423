package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for ImageViewTouchBase of the outside image-zoom library: an ImageView drawn through a matrix that
 * fits the image into the view and then applies the user's zoom and pan. Scale 1 is the fitted image.
 */
public class ImageViewTouchBase extends ImageView {
	private final Matrix userMatrix = new Matrix();
	private final float[] values = new float[9];
	private final Handler handler = new Handler();

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		setScaleType(ScaleType.MATRIX);
	}

	/** Called after each change of the scale. */
	protected void onScaleChanged(float scale) {
	}

	public float getScale() {
		userMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return 3f;
	}

	/** Zooms to scale around the view's centre, easing out over durationMs. */
	public void zoomTo(final float scale, final float durationMs) {
		final long start = SystemClock.uptimeMillis();
		final float from = getScale();
		final float cx = getWidth() / 2f, cy = getHeight() / 2f;
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {
			public void run() {
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - start);
				zoomTo(from + EasingUtil.easeOut(t, scale - from, durationMs), cx, cy);
				if (t < durationMs) handler.postDelayed(this, 16);
			}
		});
	}

	/** Zooms to scale at once, keeping the image point under (focusX, focusY) in place. */
	public void zoomTo(float scale, float focusX, float focusY) {
		float factor = scale / getScale();
		userMatrix.postScale(factor, factor, focusX, focusY);
		apply();
		onScaleChanged(getScale());
	}

	public void panBy(float dx, float dy) {
		userMatrix.postTranslate(dx, dy);
		apply();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (userMatrix != null) { // null while ImageView's constructor sets android:src
			userMatrix.reset();
			apply();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	/** Shows the image through fit * user matrix, first moving the user matrix so no gap opens at an edge. */
	private void apply() {
		Drawable d = getDrawable();
		Matrix m = new Matrix();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
			float fit = Math.min(getWidth() / w, getHeight() / h);
			m.setScale(fit, fit);
			m.postTranslate((getWidth() - w * fit) / 2f, (getHeight() - h * fit) / 2f);
			RectF r = new RectF(0, 0, w, h);
			m.mapRect(r);
			userMatrix.mapRect(r);
			userMatrix.postTranslate(edge(r.left, r.right, getWidth()), edge(r.top, r.bottom, getHeight()));
			m.postConcat(userMatrix);
		}
		setImageMatrix(m);
	}

	/** Shift that centres a span smaller than the view, or closes a gap at either side of a larger one. */
	private static float edge(float from, float to, int size) {
		if (to - from <= size) return (size - (to - from)) / 2f - from;
		if (from > 0) return -from;
		return to < size ? size - to : 0;
	}
}
