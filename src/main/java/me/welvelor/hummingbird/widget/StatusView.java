/*
 * Draws a pie-style progress indicator. A coloured wedge starts at the top and runs clockwise for
 * sweepAngle degrees, and a gray wedge fills the rest of the circle. onSizeChanged fits the
 * circle's bounding square inside the padded area, and onDraw paints both wedges into it. setAngle
 * is the only way to change the progress, and it triggers a redraw.
 */
package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.SkinHelper;

public class StatusView extends View {
    private static final String TAG = "StatusView";
    private RectF mRectF;
    private Paint grayPaint;
    private Paint processPaint;
    /**
     * Size of the coloured wedge in degrees, measured clockwise from the top; the gray wedge
     * covers the remaining 360 - sweepAngle.
     */
    private float sweepAngle;
    private Point mCenterPoint;

    public StatusView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mRectF = new RectF();
        grayPaint = new Paint();
        mCenterPoint = new Point();
        grayPaint.setColor(ContextCompat.getColor(context,R.color.config_status_gray));
        grayPaint.setAntiAlias(true);

        processPaint = new Paint();
        // The progress colour is read from the current skin once, here; the paint keeps this
        // colour for the life of the view.
        processPaint.setColor(ContextCompat.getColor(context, SkinHelper.getTextColor()));
        processPaint.setAntiAlias(true);

        // Initial value, shown until setAngle is first called.
        sweepAngle = 20f;
    }

    public StatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        Log.d(TAG, "onSizeChanged: w = " + w + "; h = " + h + "; oldw = " + oldW + "; oldh = " + oldH);
        // The diameter is the smaller padded side, so the circle fits both ways. Radius uses
        // integer division: w=200, h=151 with no padding gives a diameter of 151 and a radius of
        // 75.
        int maxDiameter = Math.min((w - getPaddingLeft() - getPaddingRight()), (h - getPaddingTop() - getPaddingBottom()));
        float radius = maxDiameter / 2;
        // The centre uses the full size rather than the padded area, so unequal padding shifts the
        // circle off the padded centre.
        mCenterPoint.x = w / 2;
        mCenterPoint.y = h / 2;
        mRectF.left = mCenterPoint.x - radius;
        mRectF.top = mCenterPoint.y - radius;
        mRectF.right = mCenterPoint.x + radius;
        mRectF.bottom = mCenterPoint.y + radius;
        Log.d(TAG,"onSizeChanged: 控件大小 = (" + w + ", " + h + ")" + "圆心坐标 = " + mCenterPoint.toString() + ";" +
                "圆半径 = " + radius + ";" + "圆的外接矩形 = " + mRectF.toString());
    }


    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArc(canvas);
    }

    private void drawArc(Canvas canvas) {
        // The gray wedge starts where the coloured one ends. With sweepAngle 90, it starts at 360
        // (three o'clock) and runs 270 degrees back to the top. Passing useCenter true draws
        // filled wedges rather than rings.
        canvas.drawArc(mRectF, 270 + sweepAngle, 360 - sweepAngle, true, grayPaint);
        canvas.drawArc(mRectF, 270, sweepAngle, true, processPaint);
    }

    /**
     * The angle is in degrees; invalidate schedules onDraw with the new value.
     */
    public void setAngle(float angle) {
        this.sweepAngle = angle;
        invalidate();
    }
}
