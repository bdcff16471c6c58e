/*
 * Provides two enter animations for a view that fade it in while it moves vertically past its
 * resting place and settles. Each class adds an alpha animator and a translationY animator to
 * animatorSet, played together for 700 ms. BaseAnimatorSet.playOn first resets the view, creates a
 * fresh set and calls setAnimation, then applies the duration and starts the set.
 */
package com.dalterio.framework.view.dialog;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * Enter animations that overshoot and settle, with a fade in.
 */
public final class BounceEnter {

    private BounceEnter() {
    }

    /**
     * Rises from below, overshoots upwards and settles.
     */
    public static class BounceBottomEnter extends BaseAnimatorSet {
        public BounceBottomEnter() {
            // This replaces the base default of 500 ms. A later duration(...) call still overrides
            // it, because playOn reads the field only when it runs.
            duration = 700;
        }

        @Override
        public void setAnimation(View view) {
            // With four evenly spaced keyframes, alpha is 1 by a third of the run. The view starts
            // 250dp below, overshoots 30dp above and dips 10dp below before resting. At density 2
            // that is 500, -60, 20 and then 0 px.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                    ObjectAnimator.ofFloat(view, "translationY", dp(view, 250), dp(view, -30), dp(view, 10), 0));
        }
    }

    /**
     * Drops from above, overshoots downwards and settles.
     */
    public static class BounceTopEnter extends BaseAnimatorSet {
        public BounceTopEnter() {
            duration = 700;
        }

        @Override
        public void setAnimation(View view) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                    ObjectAnimator.ofFloat(view, "translationY", dp(view, -250), dp(view, 30), dp(view, -10), 0));
        }
    }
}
