package com.evnotra.ammoshell.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for callers that only act when an animation ends: start, cancel and repeat
 * are ignored (AnimatorListenerAdapter), and onAnimationEnd must be given.
 */
public abstract class EndAnimationListener extends AnimatorListenerAdapter {

    @Override
    public abstract void onAnimationEnd(Animator animation);
}
