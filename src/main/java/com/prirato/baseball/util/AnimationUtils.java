package com.prirato.baseball.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimationUtils {

    public static void crossfadeViews(final View v1, final View v2, int duration) {
        v2.setAlpha(0f);
        v2.setVisibility(View.VISIBLE);
        v2.animate()
                .alpha(1f)
                .setDuration(duration * 2)
                .setListener(null);
        v1.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v1.setVisibility(View.GONE);
                    }
                });
    }
}
