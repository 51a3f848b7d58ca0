/*
 * Handles raw touches on a TouchImageView. Every event goes first to the scale and gesture
 * detectors; then, in NONE, DRAG or FLING, a press stops any fling and enters DRAG, moves pan the
 * matrix and a lift returns to NONE. The matrix is applied after every event, the user touch
 * listener and update listener are notified, and the event is always reported as handled.
 */
package com.galnetra.yip.utils;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
    final TouchImageView view;

    TouchListener(TouchImageView view) {
        this.view = view;
    }

    /**
     * Previous touch point of the drag; each move is measured against it.
     */
    PointF last = new PointF();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handle touch events here...

        view.scaleDetector.onTouchEvent(event);
        view.gestureDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());

        // During ZOOM or ANIMATE_ZOOM, one-finger panning is skipped so it does not act on the
        // matrix alongside the scaling.
        if (view.state == State.NONE || view.state == State.DRAG || view.state == State.FLING) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    last.set(curr);
                    if (view.fling != null) {
                        view.fling.stop();
                    }
                    view.setState(State.DRAG);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (view.state == State.DRAG) {
                        float deltaX = curr.x - last.x;
                        float deltaY = curr.y - last.y;
                        // A finger moving from x 100 to 130 gives a raw deltaX of 30, which is
                        // passed through fixDragTranslation with the view and image sizes before
                        // the move; fixTranslation then adjusts the whole matrix.
                        float fixTransX = view.fixDragTranslation(deltaX, view.viewWidth, view.getImageWidth());
                        float fixTransY = view.fixDragTranslation(deltaY, view.viewHeight, view.getImageHeight());
                        view.matrix.postTranslate(fixTransX, fixTransY);
                        view.fixTranslation();
                        last.set(curr.x, curr.y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                // Lifting a finger ends the drag, so panning resumes only after a new ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    view.setState(State.NONE);
                    break;
            }
        }

        view.setImageMatrix(view.matrix);

        // User-defined OnTouchListener
        if (view.userTouchListener != null) {
            view.userTouchListener.onTouch(v, event);
        }
        if (view.updateListener != null) {
            view.updateListener.onUpdate();
        }
        // indicate event was handled
        return true;
    }
}
