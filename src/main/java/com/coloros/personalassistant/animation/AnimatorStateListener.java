/*
 * Tracks whether an Animator is running and backs up its end signal with a timer. onAnimationStart
 * sets the running flag and posts a delayed message to a main-looper Handler. If that message
 * fires before the animator reports its end, the handler calls onAnimationEnd itself. A real end
 * removes the pending message and clears the flag. The duration is read once, in the constructor,
 * and a null animator gives 0, so no backup is posted.
 */
package com.coloros.personalassistant.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.coloros.personalassistant.util.LogUtil;

public class AnimatorStateListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    private final String name;
    private Animator animator;
    /**
     * Read only in the constructor, so a duration changed later on the animator is not seen by the
     * backup timer.
     */
    private long duration;
    private boolean running;

    // Reports the end of the animator if it has not signalled it by itself in time.
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Runs on the main looper, so a backup end is delivered on the main thread
                // whatever thread started the animator.
                onAnimationEnd(animator);
            }
        }
    };

    public AnimatorStateListener(String name, Animator animator) {
        this.name = name;
        this.animator = animator;
        if (animator != null) {
            duration = animator.getDuration();
        } else {
            duration = 0;
        }
        LogUtil.logDebug("PAAnimatorListener",
            "PAAnimationListener " + this.name + " duration = " + duration);
    }

    private void removeCompletionCheck() {
        if (handler.hasMessages(100)) {
            handler.removeMessages(100);
        }
    }

    private void scheduleCompletionCheck(long duration) {
        // Zero or negative means no backup timer; with duration 0, running stays true until a real
        // end arrives.
        if(duration <= 0){
            return;
        }
        // Adds a 100 ms margin: for a 300 ms animator the backup end fires 400 ms after start.
        handler.sendEmptyMessageDelayed(100, duration + 100);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        // Setting the same state again is a no-op.
        if (running == this.running) {
            return;
        }
        this.running = running;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        LogUtil.logDebug("PAAnimatorListener", "PAAnimationListener onAnimationStart " + this.name);
        setRunning(true);
        if(duration != 0){
            scheduleCompletionCheck(duration);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LogUtil.logDebug("PAAnimatorListener","PAAnimationListener onAnimationEnd " + this.name);
        // Removing the pending message here keeps the backup from delivering a second end after a
        // real one.
        removeCompletionCheck();
        setRunning(false);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
