/*
 * setProgress stores the value and invalidates the view. onDraw then strokes an arc starting at
 * the top, inside the view's bounds less the stroke width.
 */
package com.norrerex.uisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise with the progress of a download, 0 to 100.
 */
public class CircleProgressBar extends View {
    public int progress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        // Insetting by the stroke width keeps the 6-pixel stroke, centred on the oval's edge,
        // inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // An angle of -90 degrees is 12 o'clock; progress 25 sweeps 25 * 360 / 100 = 90 degrees, a
        // quarter ring.
        canvas.drawArc(bounds, -90, progress * 360 / 100f, false, paint);
    }
}
