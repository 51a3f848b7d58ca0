/*
 * Draws a line of text centred over a standard progress bar: setText stores the text and asks for
 * a redraw, which postInvalidate allows from any thread, and onDraw paints the text after the bar.
 */
package com.galnetra.yip.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar with a line of text drawn over its middle, e.g. "40%". Used from layouts with
 * style="?android:attr/progressBarStyleHorizontal".
 */
public class TextProgressBar extends ProgressBar {

    private String text = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Twelve scaled pixels, so the size follows the user's font scale.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // drawText takes the baseline as y, so subtracting centerY centres the glyphs; e.g. bounds
        // from -12 to 0 put the baseline 6 pixels below the middle.
        canvas.drawText(text, getWidth() / 2, getHeight() / 2 - bounds.centerY(), textPaint);
    }

    public synchronized void setText(String text) {
        this.text = text;
        postInvalidate();
    }
}
