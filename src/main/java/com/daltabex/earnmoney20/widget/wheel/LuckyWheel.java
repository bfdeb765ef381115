/*
 * Draws a square wheel of equal slices, one per WheelPrize, each in the prize's colour with its
 * bitmap and text, plus a fixed red pointer at the top. addWheelItems supplies the slices, and
 * rotateTo animates the shared angle field over four seconds. onDraw turns the whole wheel by that
 * angle on every frame. When a spin ends, the listener set through setLuckyWheelReachTheTarget
 * receives the prize now under the pointer. Items must be present before rotateTo is called.
 */
package com.daltabex.earnmoney20.widget.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import unnamed.WheelPrize;
import unnamed.WheelTargetListener;

/**
 * A wheel of prizes, one coloured slice each with its picture and text. rotateTo spins it and
 * stops the given slice (1..size) under the pointer at the top.
 */
public class LuckyWheel extends View {

    /**
     * addWheelItems replaces this reference without copying, and each onDraw draws whatever the
     * list holds at that moment.
     */
    public List<WheelPrize> items = new ArrayList<>();
    public WheelTargetListener targetListener;
    /**
     * Current clockwise rotation in degrees. A spin pushes it past 1800, and the end listener
     * folds it back into the 0 to 360 range.
     */
    public float angle;
    /**
     * Paints and shapes are kept as fields and reused on every frame, so onDraw allocates nothing.
     */
    public Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF box = new RectF();
    public Rect picture = new Rect();
    public Path pointer = new Path();

    public LuckyWheel(Context context) {
        super(context);
    }

    public LuckyWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addWheelItems(List<WheelPrize> prizes) {
        items = prizes;
        invalidate();
    }

    public void setLuckyWheelReachTheTarget(WheelTargetListener listener) {
        targetListener = listener;
    }

    public void rotateTo(final int index) {
        // Worked example with 8 items: sweep is 45, and index 3 has its middle 112.5 degrees
        // clockwise from the top. The target is 2160 - 112.5 = 2047.5, which leaves 247.5 past
        // five turns, and 112.5 + 247.5 = 360 puts that middle under the pointer.
        float sweep = 360f / items.size();
        // the slice's middle goes to the top after five full turns
        float target = 360f * 5 + 360f - ((index - 1) * sweep + sweep / 2);
        // The start is below 360 and the target is always above 1800 (the smallest case, index
        // equal to size, gives 1800 + sweep/2), so every spin turns forward by at least four full
        // turns.
        ValueAnimator animator = ValueAnimator.ofFloat(angle % 360f, target);
        animator.setDuration(4000);
        // The decelerating easing makes the wheel slow to a stop rather than halt abruptly.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Folding to 0 to 360 keeps the visible position unchanged and gives the next spin
                // a small starting value.
                angle = angle % 360f;
                if (targetListener != null) {
                    // index - 1 turns the 1-based index into a list position; an index outside
                    // 1..size throws here, when the spin ends.
                    targetListener.onTargetReached(items.get(index - 1));
                }
            }
        });
        animator.start();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square. A 1080 by 1920 measure becomes 1080 by 1080, and if one side measured 0
        // the other side is used, so 1080 by 0 also becomes 1080 by 1080.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until items exist, not even the pointer.
        if (items.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Using 0.9 of the half side leaves room for the pointer base at 1.1 radius above the
        // centre. On a 1000-pixel view the radius is 450, and the base sits at 495, inside the 500
        // half side.
        float radius = Math.min(cx, cy) * 0.9f;
        float sweep = 360f / items.size();
        box.set(cx - radius, cy - radius, cx + radius, cy + radius);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(radius / 8);
        textPaint.setFakeBoldText(true);

        canvas.save();
        // Everything until the matching restore turns with the wheel; the pointer is drawn after
        // the restore, so it stays fixed.
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < items.size(); i++) {
            WheelPrize prize = items.get(i);
            slicePaint.setColor(prize.color);
            // Canvas angles run clockwise from three o'clock. -90 therefore starts slice 0 at the
            // top, and slice i spans i*sweep to (i+1)*sweep clockwise from there, which rotateTo's
            // target arithmetic depends on.
            canvas.drawArc(box, -90 + i * sweep, sweep, true, slicePaint);

            // the slice's middle line pointing up, then its picture near the rim and text below
            canvas.save();
            canvas.rotate(i * sweep + sweep / 2, cx, cy);
            // The picture is a square twice half wide, half being a tenth of the radius, with its
            // top edge 0.85 radius above the centre; a null bitmap leaves only the text.
            int half = (int) (radius / 10);
            if (prize.bitmap != null) {
                picture.set((int) cx - half, (int) (cy - radius * 0.85f), (int) cx + half, (int) (cy - radius * 0.85f) + 2 * half);
                canvas.drawBitmap(prize.bitmap, null, picture, null);
            }
            // Text is black on white or on the #ebd80f slice colour, and white on every other
            // colour.
            textPaint.setColor(prize.color == Color.WHITE || prize.color == Color.parseColor("#ebd80f") ? Color.BLACK : Color.WHITE);
            canvas.drawText(prize.getText(), cx, cy - radius * 0.45f, textPaint);
            canvas.restore();
        }
        canvas.restore();

        slicePaint.setColor(Color.RED);
        pointer.reset();
        pointer.moveTo(cx - radius / 12, cy - radius - radius / 10);
        pointer.lineTo(cx + radius / 12, cy - radius - radius / 10);
        // The base lies at 1.1 radius above the centre, outside the rim, and the tip at 0.9 radius
        // reaches into the wheel.
        pointer.lineTo(cx, cy - radius + radius / 10);
        pointer.close();
        canvas.drawPath(pointer, slicePaint);
    }
}
