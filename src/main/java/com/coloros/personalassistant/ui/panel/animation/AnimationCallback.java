package com.coloros.personalassistant.ui.panel.animation;

/**
 * Receives the lifecycle events of the panel animations.
 */
public abstract class AnimationCallback {

    public abstract void onAnimationIdle();

    /**
     * Starts and ends are acted on only after a ready call has left the idle state.
     */
    public abstract void onAnimationReady(int type);

    public abstract void onAnimationEnd(int type);

    public abstract void onAnimationStart(int type);
}
