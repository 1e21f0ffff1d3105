// Stand-in for the AVLoadingIndicatorView library, which no registry here serves: one drawn style,
// a turning arc, whatever indicator is named; show() starts it.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean started;

    /**
     * XML attributes such as the indicator name and color are ignored, unlike the library; the arc
     * is always white with an 8-pixel stroke.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void setIndicator(String indicatorName) {
    }

    public void show() {
        started = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        float angle = SystemClock.uptimeMillis() % 1000 * 0.36f;
        float inset = paint.getStrokeWidth();
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, angle, 270, false, paint);
        postInvalidateOnAnimation();
    }
}
