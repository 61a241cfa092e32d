package com.ralvibex.digitalis.ui.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Busy indicator: while spinning it draws an arc that turns a little further on every frame.
 */
public class ProgressWheel extends View {

    private static final int ARC_LENGTH = 60;
    private static final int STEP = 10;
    private static final int DELAY_MS = 16;

    private final Paint barPaint = new Paint();
    private final Paint rimPaint = new Paint();
    private final RectF bounds = new RectF();

    // Start angle of the arc, in degrees.
    private int progress = 0;
    private boolean spinning = false;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.parseColor("#3399CC"));
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * density);
        rimPaint.setColor(Color.parseColor("#33000000"));
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(4 * density);
    }

    /** Puts the arc back at its starting angle. */
    public void resetCount() {
        progress = 0;
        invalidate();
    }

    /** Starts turning the arc. */
    public void spin() {
        spinning = true;
        invalidate();
    }

    /** Stops turning the arc. */
    public void stopSpinning() {
        spinning = false;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = barPaint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 360, 360, false, rimPaint);
        if (spinning) {
            canvas.drawArc(bounds, progress - 90, ARC_LENGTH, false, barPaint);
            progress = (progress + STEP) % 360;
            postInvalidateDelayed(DELAY_MS);
        }
    }
}
