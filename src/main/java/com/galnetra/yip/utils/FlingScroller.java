/*
 * Gives FlingRunnable one fling API over two platform scrollers: Scroller below Gingerbread,
 * OverScroller otherwise. The choice is made once in the constructor and recorded in usingLegacy;
 * only the chosen scroller is created, the other field stays null, and every method forwards to
 * whichever one exists.
 */
package com.galnetra.yip.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class FlingScroller {
    final TouchImageView view;
    boolean usingLegacy;
    Scroller legacyScroller;
    OverScroller scroller;

    public FlingScroller(TouchImageView touchImageView, Context context) {
        this.view = touchImageView;
        // The version check is done only here, so usingLegacy must not change afterwards or the
        // methods would reach the null scroller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            usingLegacy = true;
            legacyScroller = new Scroller(context);
        } else {
            usingLegacy = false;
            scroller = new OverScroller(context);
        }
    }

    /**
     * Minimum and maximum bound the final position on each axis; equal bounds keep that axis from
     * moving.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY) {
        if (usingLegacy) {
            legacyScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        } else {
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }
    }

    public void forceFinished(boolean finished) {
        if (usingLegacy) {
            legacyScroller.forceFinished(finished);
        } else {
            scroller.forceFinished(finished);
        }
    }

    public boolean isFinished() {
        if (usingLegacy) {
            return legacyScroller.isFinished();
        } else {
            return scroller.isFinished();
        }
    }

    /**
     * True while the fling is still in progress and the current position has been updated; false
     * once it has ended.
     */
    public boolean computeScroll() {
        boolean more = false;
        if (usingLegacy) {
            more = legacyScroller.computeScrollOffset();
        } else {
            scroller.computeScrollOffset();
            more = scroller.computeScrollOffset();
        }
        return more;
    }

    public int getCurrX() {
        if (usingLegacy) {
            return legacyScroller.getCurrX();
        } else {
            return scroller.getCurrX();
        }
    }

    public int getCurrY() {
        if (usingLegacy) {
            return legacyScroller.getCurrY();
        } else {
            return scroller.getCurrY();
        }
    }
}
