/*
 * Drives pinch zoom on a TouchImageView. During the gesture the state is ZOOM and each step scales
 * the image with stretch enabled, so the zoom can pass its limits. When the pinch ends the state
 * returns to NONE, and a zoom outside minScale to maxScale is animated back to the nearest limit.
 */
package com.galnetra.yip.utils;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final TouchImageView view;

    ScaleListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.setState(State.ZOOM);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        view.scaleImage(detector.getScaleFactor(), detector.getFocusX(),
                detector.getFocusY(), true);
        if (view.updateListener != null)
            view.updateListener.onUpdate();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        view.setState(State.NONE);
        boolean animateToZoomBoundary = false;
        float targetZoom = view.currentZoom;
        if (view.currentZoom > view.maxScale) {
            targetZoom = view.maxScale;
            animateToZoomBoundary = true;

        } else if (view.currentZoom < view.minScale) {
            targetZoom = view.minScale;
            animateToZoomBoundary = true;
        }

        if (animateToZoomBoundary) {
            // The snap-back is focused on the view center: with maxScale 3 and a release at 3.4,
            // the zoom animates to 3 around the middle of the view.
            ZoomAnimation anim = new ZoomAnimation(view, targetZoom, view.viewWidth / 2, view.viewHeight / 2, true);
            view.postOnAnimationCompat(anim);
        }
    }
}
