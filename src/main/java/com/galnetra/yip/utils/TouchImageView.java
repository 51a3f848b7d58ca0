package com.galnetra.yip.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user pinch, double-tap, drag and fling
 * it. The gestures live in ScaleListener, GestureListener, TouchListener, FlingRunnable and
 * ZoomAnimation, which work on the fields below.
 */
public class TouchImageView extends ImageView {

    final Context context;
    Matrix matrix = new Matrix();
    float[] matrixValues = new float[9];
    State state = State.NONE;
    float currentZoom = 1f;
    float minScale = 1f;
    float maxScale = 3f;
    int viewWidth;
    int viewHeight;
    /** Size of the image at zoom 1, fitted inside the view. */
    float fitWidth;
    float fitHeight;
    private Drawable fitted;
    FlingRunnable fling;
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    GestureDetector.OnDoubleTapListener doubleTapListener;
    OnTouchListener userTouchListener;
    OnUpdateListener updateListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        super.setOnTouchListener(new TouchListener(this));
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        updateListener = listener;
    }

    void setState(State state) {
        this.state = state;
    }

    float getImageWidth() {
        return fitWidth * currentZoom;
    }

    float getImageHeight() {
        return fitHeight * currentZoom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The image is fitted again only when the view's size or the drawable changes, so a
        // layout pass keeps the user's zoom.
        if (viewWidth != getMeasuredWidth() || viewHeight != getMeasuredHeight() || fitted != getDrawable()) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            fitImageToView();
        }
    }

    /** Centres the drawable inside the view at zoom 1, keeping its aspect ratio. */
    void fitImageToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        fitted = drawable;
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
        fitWidth = drawableWidth * scale;
        fitHeight = drawableHeight * scale;
        currentZoom = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Multiplies the zoom by deltaScale around the focus point. Without stretch the zoom is kept
     * within minScale and maxScale; with it a pinch may pass them and is animated back later.
     */
    void scaleImage(double deltaScale, float focusX, float focusY, boolean stretch) {
        float lower = stretch ? minScale * 0.75f : minScale;
        float upper = stretch ? maxScale * 1.25f : maxScale;
        float origZoom = currentZoom;
        currentZoom *= deltaScale;
        if (currentZoom > upper) {
            currentZoom = upper;
            deltaScale = upper / origZoom;
        } else if (currentZoom < lower) {
            currentZoom = lower;
            deltaScale = lower / origZoom;
        }
        matrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
        fixScaleTranslation();
    }

    /** Keeps the image within the view: no empty margin on a side where the image is larger. */
    void fixTranslation() {
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float fixX = fixTranslation(transX, viewWidth, getImageWidth());
        float fixY = fixTranslation(transY, viewHeight, getImageHeight());
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    /** As fixTranslation, and an image smaller than the view is centred. */
    void fixScaleTranslation() {
        fixTranslation();
        matrix.getValues(matrixValues);
        if (getImageWidth() < viewWidth) {
            matrixValues[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2;
        }
        if (getImageHeight() < viewHeight) {
            matrixValues[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2;
        }
        matrix.setValues(matrixValues);
    }

    private float fixTranslation(float trans, float viewSize, float contentSize) {
        float minTrans;
        float maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > maxTrans) {
            return maxTrans - trans;
        }
        return 0;
    }

    /** A drag moves the image only along an axis where it is larger than the view. */
    float fixDragTranslation(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0 : delta;
    }

    /**
     * Maps a touch point to drawable coordinates; with clipToBitmap the result is kept inside the
     * drawable.
     */
    PointF touchToBitmap(float x, float y, boolean clipToBitmap) {
        matrix.getValues(matrixValues);
        Drawable drawable = getDrawable();
        float origWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
        float origHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
        float imageWidth = getImageWidth();
        float imageHeight = getImageHeight();
        float finalX = imageWidth == 0 ? 0 : (x - matrixValues[Matrix.MTRANS_X]) * origWidth / imageWidth;
        float finalY = imageHeight == 0 ? 0 : (y - matrixValues[Matrix.MTRANS_Y]) * origHeight / imageHeight;
        if (clipToBitmap) {
            finalX = Math.min(Math.max(finalX, 0), origWidth);
            finalY = Math.min(Math.max(finalY, 0), origHeight);
        }
        return new PointF(finalX, finalY);
    }

    /** Maps drawable coordinates to the point on the view where they are drawn. */
    PointF bitmapToTouch(float bx, float by) {
        matrix.getValues(matrixValues);
        Drawable drawable = getDrawable();
        float origWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
        float origHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
        float px = origWidth == 0 ? 0 : bx / origWidth;
        float py = origHeight == 0 ? 0 : by / origHeight;
        return new PointF(matrixValues[Matrix.MTRANS_X] + getImageWidth() * px,
                matrixValues[Matrix.MTRANS_Y] + getImageHeight() * py);
    }

    void postOnAnimationCompat(Runnable runnable) {
        postOnAnimation(runnable);
    }
}
