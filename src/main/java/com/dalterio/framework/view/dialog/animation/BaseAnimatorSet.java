package com.dalterio.framework.view.dialog.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * A set of property animations played on one view. Subclasses add their ObjectAnimators to
 * {@link #animatorSet} in {@link #setAnimation(View)}; duration and listener apply to the whole set.
 */
public abstract class BaseAnimatorSet {

    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();
    private AnimatorListener listener;

    /**
     * Adds the animators for the given view to animatorSet.
     */
    public abstract void setAnimation(View view);

    public BaseAnimatorSet duration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseAnimatorSet listener(AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Puts the view back in its resting state, builds a fresh set and starts it.
     */
    public void playOn(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setRotation(0);
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat(animation);
                }
            });
        }
        animatorSet.start();
    }

    /**
     * Distance in pixels for a value in dp, on the view's display.
     */
    protected static float dp(View view, float value) {
        return value * view.getResources().getDisplayMetrics().density;
    }

    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationRepeat(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);
    }
}
