package com.galnetra.yip.utils;

import android.widget.ImageView;

/**
 * Holds a zoom, focus point and scale type. The fields are public and mutable.
 */
class SavedZoomState {
    final TouchImageView view;

    public float zoom;
    public float focusX;
    public float focusY;
    public ImageView.ScaleType scaleType;

    public SavedZoomState(TouchImageView touchImageView, float zoom2, float focusX2, float focusY2, ImageView.ScaleType scaleType2) {
        this.view = touchImageView;
        this.zoom = zoom2;
        this.focusX = focusX2;
        this.focusY = focusY2;
        this.scaleType = scaleType2;
    }
}
