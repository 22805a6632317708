/*
 * Crossfades two views. The incoming view is made transparent and visible and fades in over twice
 * the given duration, while the outgoing view fades out over the duration and becomes GONE when
 * that animation ends.
 */
package com.prirato.baseball.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimationUtils {

    public static void crossfadeViews(final View fadeOutView, final View fadeInView, int duration) {
        fadeInView.setAlpha(0f);
        fadeInView.setVisibility(View.VISIBLE);
        fadeInView.animate()
                .alpha(1f)
                .setDuration(duration * 2)
                .setListener(null);
        fadeOutView.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeOutView.setVisibility(View.GONE);
                    }
                });
    }
}
