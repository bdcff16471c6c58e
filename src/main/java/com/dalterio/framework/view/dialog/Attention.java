package com.dalterio.framework.view.dialog;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * Animations that draw the eye to a view already in place.
 */
public final class Attention {

    private Attention() {
    }

    /**
     * Shakes up and down a few times, smaller each time, and comes to rest.
     */
    public static class ShakeVertical extends BaseAnimatorSet {
        public ShakeVertical() {
            duration = 1000;
        }

        @Override
        public void setAnimation(View view) {
            float d = dp(view, 10);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                    ObjectAnimator.ofFloat(view, "translationY", 0, -d, d, -d, d, -d * 0.6f, d * 0.6f, -d * 0.3f, 0));
        }
    }
}
