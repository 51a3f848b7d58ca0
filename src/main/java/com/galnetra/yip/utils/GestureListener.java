/*
 * Maps GestureDetector callbacks onto TouchImageView. Taps and double taps are offered first to
 * view.doubleTapListener when set, a fling replaces any running FlingRunnable, and a double tap
 * while the view is idle toggles zoom through ZoomAnimation.
 */
package com.galnetra.yip.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final TouchImageView view;
    
    GestureListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // When a listener is set its result is used and performClick is not called.
        if (view.doubleTapListener != null) {
            return view.doubleTapListener.onSingleTapConfirmed(e);
        }
        return view.performClick();
    }

    @Override
    public void onLongPress(MotionEvent e) {
        view.performLongClick();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The previous fling is stopped first so two runnables never move the matrix at once.
        if (view.fling != null) {
            view.fling.stop();
        }
        view.fling = new FlingRunnable(view, (int) velocityX, (int) velocityY);
        view.postOnAnimationCompat(view.fling);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean consumed = false;
        if (view.doubleTapListener != null) {
            consumed = view.doubleTapListener.onDoubleTap(e);
        }
        // Zoom toggling happens only in state NONE; otherwise the result is whatever the listener
        // returned.
        if (view.state == State.NONE) {
            // Exactly at minScale it zooms to maxScale, any other zoom returns to minScale: with
            // limits 1 and 3, a zoom of 1.5 animates back to 1, focused on the tap point.
            float targetZoom = (view.currentZoom == view.minScale) ? view.maxScale : view.minScale;
            ZoomAnimation zoomAnimation = new ZoomAnimation(view, targetZoom, e.getX(),
                    e.getY(), false);
            view.postOnAnimationCompat(zoomAnimation);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (view.doubleTapListener != null) {
            return view.doubleTapListener.onDoubleTapEvent(e);
        }
        return false;
    }
}
