/*
 * Provides one exit animation that fades a view out while scaling it down to nothing over 300 ms,
 * through BaseAnimatorSet.playOn.
 */
package com.dalterio.framework.view.dialog;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * Exit animations that shrink the view away.
 */
public final class ZoomExit {

    private ZoomExit() {
    }

    /**
     * Shrinks to nothing while fading out.
     */
    public static class ZoomOutExit extends BaseAnimatorSet {
        public ZoomOutExit() {
            duration = 300;
        }

        @Override
        public void setAnimation(View view) {
            // Both scales reach 0.3 at the halfway keyframe and 0 at the end, so most of the
            // shrinking happens early while alpha falls evenly.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(view, "scaleX", 1, 0.3f, 0),
                    ObjectAnimator.ofFloat(view, "scaleY", 1, 0.3f, 0));
        }
    }
}
