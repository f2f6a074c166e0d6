/*
 * Logs an Animation's lifecycle and backs up its end signal with a timer. On start it posts a
 * delayed message to a main-looper Handler, which calls onAnimationEnd if the animation has not
 * ended by then. A real end removes that message. Unlike the Animator listener, it keeps no
 * running flag.
 */
package com.coloros.personalassistant.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.Animation;

import com.coloros.personalassistant.util.LogUtil;

public class ViewAnimationListener implements Animation.AnimationListener {
    private final String name;
    private final long duration;
    private final Animation animation;

    // Reports the end of the animation if it has not signalled it by itself in time.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                onAnimationEnd(animation);
            }
        }
    };

    public ViewAnimationListener(String name, Animation animation) {
        this.name = name;
        // The animation is dereferenced directly, so it must be non-null; its duration is read
        // only here.
        this.duration = animation.getDuration();
        this.animation = animation;
        LogUtil.logDebug("PAAnimationListener",
            "PAAnimationListener " + this.name + " duration = " + duration);
    }

    private void removeCompletionCheck() {
        LogUtil.logDebug("PAAnimationListener", this.name + " removeCheckAnimationCompleteMsg");
        if (handler.hasMessages(100)) {
            handler.removeMessages(100);
        }
    }

    private void scheduleCompletionCheck() {
        LogUtil.logDebug("PAAnimationListener", this.name + " sendCheckAnimationCompleteMsg");
        // There is no duration guard: a zero-length animation still gets a backup end 100 ms after
        // start.
        handler.sendEmptyMessageDelayed(100, duration + 100);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        LogUtil.logDebug("PAAnimationListener", this.name + " onAnimationStart");
        scheduleCompletionCheck();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LogUtil.logDebug("PAAnimationListener",this.name + " onAnimationEnd");
        // When the backup itself triggers this method, its message has already been taken, so
        // nothing remains to remove.
        removeCompletionCheck();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Repeats neither reschedule nor remove the backup timer, which stays tied to the first
        // start.
        LogUtil.logDebug("PAAnimationListener", this.name + " onAnimationRepeat");
    }
}
