/*
 * Stand-in for dinuscxj's CircleProgressBar (com.dinuscxj.progressbar), which no registry serves:
 * a ProgressBar drawn as a ring whose arc grows with the progress, shaded from the start colour
 * to the end colour.
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int startColor = Color.DKGRAY;
    private int endColor = Color.DKGRAY;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Reads none of the library's own XML attributes, such as colours or stroke width, from attrs,
     * unlike the dinuscxj widget.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgressStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        endColor = color;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), startColor, endColor));
        // Draws no progress text, unlike the dinuscxj widget, which shows the percentage by
        // default.
        canvas.drawArc(oval, -90, 360f * getProgress() / Math.max(1, getMax()), false, paint);
    }
}
