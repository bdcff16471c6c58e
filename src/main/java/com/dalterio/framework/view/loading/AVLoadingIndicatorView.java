package com.dalterio.framework.view.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: three dots that grow and shrink one after another while the view is shown.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /**
     * Makes the view visible and starts the dots moving.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, DOTS);
            animator.setDuration(900);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) DOTS;
        float maxRadius = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < DOTS; i++) {
            // The dot whose turn it is is full size; the others shrink with their distance from it.
            float distance = Math.abs(phase - i - 0.5f);
            float scale = Math.max(0.4f, 1f - distance / DOTS);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, maxRadius * scale * 0.8f, paint);
        }
    }
}
