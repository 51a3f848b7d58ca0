package com.galnetra.yip.utils;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Animates zoom over 500 ms from the current value to targetZoom. The focus pixel slides toward
 * the view centre, and the animation reposts itself each frame until done.
 */
class ZoomAnimation implements Runnable {
	final TouchImageView view;

	private AccelerateDecelerateInterpolator interpolator;

	private long startTime;

	private float startZoom;
	private float targetZoom;
	private boolean stretch;
	private float focusX;
	private float focusY;
	private PointF startPoint;
	private PointF endPoint;

	ZoomAnimation(TouchImageView view, float targetZoom, float focusX, float focusY,
			boolean stretch) {
		this.view = view;
		interpolator = new AccelerateDecelerateInterpolator();
		// The state is set on construction, so GestureListener's NONE check blocks a second double
		// tap mid-animation.
		view.setState(State.ANIMATE_ZOOM);
		startTime = System.currentTimeMillis();
		this.startZoom = view.currentZoom;
		this.targetZoom = targetZoom;
		this.stretch = stretch;
		// The focus is kept in bitmap coordinates, so it stays on the same image pixel as the
		// scale changes.
		PointF coordinate = view.touchToBitmap(focusX, focusY, false);
		this.focusX = coordinate.x;
		this.focusY = coordinate.y;
		startPoint = view.bitmapToTouch(this.focusX, this.focusY);
		// Integer division: a 1080x1920 view gives (540, 960).
		endPoint = new PointF(view.viewWidth / 2, view.viewHeight / 2);
	}

	@Override
	public void run() {
		float t = elapsedFraction();
		// This is a ratio to the current zoom, because scaleImage multiplies the existing scale.
		double scale = interpolateZoom(t);
		view.scaleImage(scale, focusX, focusY, stretch);
		translateToFocus(t);
		view.fixScaleTranslation();
		view.setImageMatrix(view.matrix);

		if (view.updateListener != null)
			view.updateListener.onUpdate();

		// The frame with t at 1 is the last one and returns the state to NONE.
		if (t < 1f) {
			view.postOnAnimationCompat(this);
		} else {
			view.setState(State.NONE);
		}
	}

	/**
	 * Gets the interpolated fraction of the animation which has elapsed,
	 * capped at 1.0 once the animation has ended.
	 * 
	 * @return the fraction of the animation
	 */
	private float elapsedFraction() {
		long currentTime = System.currentTimeMillis();
		// With 500 ms duration, 250 ms elapsed gives 0.5. The accelerate-decelerate curve maps 0.5
		// to 0.5, and anything past 500 ms is capped at 1.
		float elapsed = (currentTime - startTime) / 500.0F;
		return interpolator.getInterpolation(Math.min(1f, elapsed));
	}

	private void translateToFocus(float t) {
		float targetX = startPoint.x + (endPoint.x - startPoint.x) * t;
		float targetY = startPoint.y + (endPoint.y - startPoint.y) * t;
		PointF curr = view.bitmapToTouch(focusX, focusY);
		view.matrix.postTranslate(targetX - curr.x, targetY - curr.y);
	}

	/**
	 * 
	 * For the linear interpolation of zoom
	 * 
	 * @param t
	 *            progress in time from 0 to 1 inclusive
	 * @return the ratio of the interpolated zoom to the current zoom
	 */
	private double interpolateZoom(float t) {
		// Start 1, target 3 and t 0.5 give 2. With a current zoom of 1.5 this returns about 1.333.
		double curr = startZoom + (targetZoom - startZoom) * t;
		return curr / view.currentZoom;
	}

}
