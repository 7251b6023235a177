/*
 * Draws a round progress gauge: a full ring, an arc over part of it, and the progress as a whole
 * number in the centre. The setters only store a value and call invalidate, so onDraw reads
 * maxProgress and currentProgress afresh on each frame. The arc covers 360 * current / max
 * degrees.
 */
package com.quameza.ram.cleaner.wigets.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc over the share current/max of it, and the progress as text in its middle.
 */
public class CircularProgressIndicator extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private double maxProgress = 100;
    private double currentProgress;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 12 density-independent pixels converted to pixels. The ring and the arc
        // share it, so the arc lies exactly over the ring.
        float stroke = 12 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.BLACK);
    }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(double currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so insetting the oval by half the stroke keeps
        // the whole stroke inside the view.
        float inset = ringPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, ringPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise. For example, 45 of 60
        // sweeps 270 degrees.
        canvas.drawArc(oval, -90, (float) (360 * currentProgress / maxProgress), false, arcPaint);
        // ascent is negative, so subtracting half of descent plus ascent centres the glyphs
        // vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        // The cast truncates rather than rounds, so 89.9 is shown as 89.
        canvas.drawText(String.valueOf((int) currentProgress), getWidth() / 2f, y, textPaint);
    }
}
