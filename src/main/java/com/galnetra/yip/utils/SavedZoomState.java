/*
 * Holds a zoom level, focus point and scale type for a TouchImageView, together with a reference
 * to that view; all values are public and mutable.
 */
package com.galnetra.yip.utils;

import android.widget.ImageView;

class SavedZoomState {
    final TouchImageView view;

    public float zoom;
    public float focusX;
    public float focusY;
    public ImageView.ScaleType scaleType;

    public SavedZoomState(TouchImageView touchImageView, float zoom, float focusX, float focusY, ImageView.ScaleType scaleType) {
        this.view = touchImageView;
        this.zoom = zoom;
        this.focusX = focusX;
        this.focusY = focusY;
        this.scaleType = scaleType;
    }
}
