/*
 * Builds a fade-out from fully opaque to fully transparent over 500 ms, leaving the other
 * Animation settings at their defaults.
 */
package com.galnetra.yip.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeAnimations {
    public static Animation createFadeOutAnimation() {
        int duration = 500;

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);

        animation.setDuration(duration);


        return animation;
    }
}
