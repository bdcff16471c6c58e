package com.dalterio.framework.view.dialog;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * Exit animations that slide the view out over one edge.
 */
public final class SlideExit {

    private SlideExit() {
    }

    /**
     * Slides out over the left edge.
     */
    public static class SlideLeftExit extends BaseAnimatorSet {
        @Override
        public void setAnimation(View view) {
            float to = -Math.max(view.getRight(), dp(view, 250));
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "translationX", 0, to),
                    ObjectAnimator.ofFloat(view, "alpha", 1, 0.2f));
        }
    }

    /**
     * Slides up over the top edge.
     */
    public static class SlideTopExit extends BaseAnimatorSet {
        @Override
        public void setAnimation(View view) {
            float to = -Math.max(view.getBottom(), dp(view, 250));
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "translationY", 0, to),
                    ObjectAnimator.ofFloat(view, "alpha", 1, 0.2f));
        }
    }
}
