package com.galnetra.yip.utils;

/**
 * 
 * Interface allowing users to be notified of animation and drag updates.
 * 
 */
public interface OnUpdateListener {
    /**
     * Called after each touch event, pinch step, fling frame and zoom animation frame.
     */
    public void onUpdate();
}
