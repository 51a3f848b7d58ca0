/*
 * Interaction modes of a TouchImageView; its listeners check it to choose which gestures apply.
 */
package com.galnetra.yip.utils;

enum State {
    NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM
}
