// Small working replacement for the SeekArc control, which is not served here: a circle from the
// top, clockwise, whose filled part up to the progress (0 to 100) is drawn in another colour.
// Touching it reports the progress under the finger.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {
    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekArcChangeListener listener;
    private int progress;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(12);
        arcPaint.setColor(Color.GRAY);
        progressPaint.set(arcPaint);
        progressPaint.setColor(Color.rgb(255, 160, 0));
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF oval = new RectF(12, 12, getWidth() - 12, getHeight() - 12);
        canvas.drawArc(oval, 0, 360, false, arcPaint);
        canvas.drawArc(oval, -90, progress * 3.6f, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener this control ignores touches and keeps its progress; the library's
        // SeekArc still updates progress on touch and only skips the callbacks.
        if (listener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStartTrackingTouch(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // Angle from the top, clockwise, in degrees from 0 to 360.
                double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                        getHeight() / 2f - event.getY()));
                // Progress here spans a fixed 0 to 100 over a full circle, where the library reads
                // its maximum and sweep from attributes.
                progress = (int) Math.round((angle + 360) % 360 / 3.6);
                listener.onProgressChanged(this, progress, true);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }
}
