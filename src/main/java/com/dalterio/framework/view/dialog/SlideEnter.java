package com.dalterio.framework.view.dialog;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * Enter animations that slide the view in from one edge.
 */
public final class SlideEnter {

    private SlideEnter() {
    }

    /**
     * Slides in from the left edge.
     */
    public static class SlideLeftEnter extends BaseAnimatorSet {
        @Override
        public void setAnimation(View view) {
            float from = -Math.max(view.getRight(), dp(view, 250));
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "translationX", from, 0),
                    ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1));
        }
    }

    /**
     * Slides down from the top edge.
     */
    public static class SlideTopEnter extends BaseAnimatorSet {
        @Override
        public void setAnimation(View view) {
            float from = -Math.max(view.getBottom(), dp(view, 250));
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "translationY", from, 0),
                    ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1));
        }
    }
}
