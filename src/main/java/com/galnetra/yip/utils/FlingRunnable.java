/*
 * Animates a fling on a TouchImageView. The constructor sets state FLING and starts a
 * FlingScroller bounded by how far the image can move inside the view; each run applies the scroll
 * step since the previous frame to the view matrix, clamps it with fixTranslation and reposts
 * itself while the scroller is still moving. stop resets the state to NONE and ends the scroller.
 */
package com.galnetra.yip.utils;

import android.graphics.Matrix;

class FlingRunnable implements Runnable {
    final TouchImageView view;

    FlingScroller scroller;
    int lastX;
    int lastY;

    FlingRunnable(TouchImageView view, int velocityX, int velocityY) {
        this.view = view;
        view.setState(State.FLING);
        scroller = new FlingScroller(view, view.context);
        view.matrix.getValues(view.matrixValues);// get the values and store them in
                                                         // view.matrixValues so they can
                                                         // be used in the fling
        int startX = (int) view.matrixValues[Matrix.MTRANS_X];
        int startY = (int) view.matrixValues[Matrix.MTRANS_Y];
        int minX, maxX, minY, maxY;

        // An image wider than the view may slide from viewWidth minus imageWidth up to 0, so its
        // edges stay covering the view; a 400 pixel view and 1000 pixel image give -600 to 0. A
        // narrower image is pinned at its start position.
        if (view.getImageWidth() > view.viewWidth) {
            minX = view.viewWidth - (int) view.getImageWidth();
            maxX = 0;
        } else {
            minX = maxX = startX;
        }

        if (view.getImageHeight() > view.viewHeight) {
            minY = view.viewHeight - (int) view.getImageHeight();
            maxY = 0;
        } else {
            minY = maxY = startY;
        }

        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        // run adds only the change from these previous positions to the matrix, not an absolute
        // position.
        lastX = startX;
        lastY = startY;
    }

    public void stop() {
        if (scroller != null) {
            view.setState(State.NONE);
            scroller.forceFinished(true);
        }
    }

    @Override
    public void run() {
        if (view.updateListener != null)
            view.updateListener.onUpdate();

        // Once finished, the scroller is dropped, so a later stop call does nothing.
        if (scroller.isFinished()) {
            scroller = null;
            return;
        }

        // When computeScroll reports no more movement, the runnable is not reposted.
        if (scroller.computeScroll()) {
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            int transX = newX - lastX;
            int transY = newY - lastY;
            lastX = newX;
            lastY = newY;
            view.matrix.postTranslate(transX, transY);
            view.fixTranslation();
            view.setImageMatrix(view.matrix);

            view.postOnAnimationCompat(this);
        }
    }
}
