package com.coloros.personalassistant.ui.panel.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.coloros.personalassistant.height.SmartPanelManager;
import com.coloros.personalassistant.animation.AnimatorStateListener;
import com.coloros.personalassistant.callback.ShowCallback;
import com.coloros.personalassistant.ui.panel.animation.AnimationStateMachine.StateMachineListener;
import com.coloros.personalassistant.util.LogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the animation state machine and notifies its listeners.
 */
public class PanelAnimationManager {

    private static final String TAG = "PanelAnimationManager";

    /**
     * Created eagerly; init() must still run before the state machine and screen dragger exist.
     */
    private static PanelAnimationManager instance = new PanelAnimationManager();

    private HandlerThread thread;

    @SuppressLint("UseSparseArrays") private final HashMap<Integer, AnimatorStateListener>
            animations = new HashMap<>();

    /**
     * A concurrent set lets listeners be added or removed while another thread iterates it:
     * notifyAnimationRunning iterates on the caller's thread, notifyAnimationDone on the main
     * thread. Arguments: capacity 8, load factor 0.9, concurrency level 1.
     */
    private final Set<StateMachineListener> stateMachineListeners = Collections
            .newSetFromMap(new ConcurrentHashMap<StateMachineListener, Boolean>(8, 0.9f, 1));

    private AnimationStateMachine stateMachine;

    private ColorScreenDragger screenDragger;

    private Handler handler;

    private boolean autoHidePanel;

    public PanelAnimationManager() {
        // Done notifications are posted here, so listeners get onAnimationDone on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the shared manager instance.
     *
     * @return the manager instance;
     */
    public static PanelAnimationManager getInstance() {
        return instance;
    }

    /**
     * Adds animation into the animation list
     *
     * @param type             type of the animation;
     * @param animatorListener listener that tracks the animation;
     */
    public void putAnimation(int type, AnimatorStateListener animatorListener) {
        animations.put(type, animatorListener);
    }

    /**
     * Adds a state machine listener.
     *
     * @param listener instance of the listener;
     */
    public void addStateMachineListener(StateMachineListener listener) {
        stateMachineListeners.add(listener);
        LogUtil.logDebug(TAG, "addStateMachineListener  = " + listener);
    }

    /**
     * Releases the state machine, the worker thread and the screen dragger.
     */
    public void release() {
        LogUtil.logDebug(TAG, "doUninitial");
        // Release the resouces, quit the stateMachine and Handler;
        if (null != stateMachine) {
            stateMachine.quit();
        }
        if (null != thread) {
            // quitSafely lets messages already due run before the worker looper stops; messages
            // due later are dropped.
            thread.quitSafely();
        }
        animations.clear();
        // Listeners are dropped too, so after a later init() they must be added again.
        stateMachineListeners.clear();
        if (null != screenDragger) {
            screenDragger.destroy();
        }
    }

    /**
     * Returns the animation call backs
     *
     * @return AnimationCallback
     */
    public AnimationCallback getStateMachineCallback() {
        // Null until init() has run.
        if (stateMachine != null) {
            return stateMachine.getAnimationCallback();
        }
        return null;
    }

    public void startPanelAnimation(boolean isFloatIconDragStart,
                                    ColorScreenDragger.DragStateListener listener) {
        // No-op before init().
        if (null == screenDragger) {
            return;
        }
        screenDragger.startDragAnim(isFloatIconDragStart, listener);
    }

    public void cancelAnimation() {
        // Call only after init(); the screen dragger is used here without a null check.
        screenDragger.startDefaultDragAnim();
    }

    /**
     * Returns whether the state machine is idle.
     *
     * @return true if the state machine is idle or not created.
     */
    public boolean isIdle() {
        if (null != stateMachine) {
            return stateMachine.isIdle();
        }
        return true;
    }

    /**
     * Notifies animation done
     *
     * @param type animation type;
     */
    void notifyAnimationDone(final int type) {
        // Posted to the main looper, so autoHidePanel is read when the post runs, not when the
        // machine went idle.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug(TAG, "notifyStateMachineAnimationDone  = " + type);
                // One-shot: the flag is cleared after registering one callback, so it applies to a
                // single return to idle.
                if (autoHidePanel) {
                    SmartPanelManager.dismissPanelWithCallback(null, new ShowCallback() {
                        @Override
                        public void onShow() {
                            LogUtil.logDebug(TAG, "onDismissComplete AutoHidePanel  ");
                        }
                    });
                    setAutoHidePanel(false);
                }
                for (StateMachineListener listener : stateMachineListeners) {
                    listener.onAnimationDone(type);
                }
            }
        });
    }

    /**
     * Notifies animation running.
     *
     * @param type animation type;
     */
    void notifyAnimationRunning(int type) {
        LogUtil.logDebug(TAG, "notifyStateMachineAnimationRunning  = " + type);
        // Runs on the caller's thread, not posted, unlike notifyAnimationDone.
        for (StateMachineListener listener : stateMachineListeners) {
            listener.onAnimationRunning();
        }
    }

    /**
     * Removes the animation.
     *
     * @param type animation type;
     */
    public void removeAnimation(int type) {
        if (animations.containsKey(type)) {
            animations.remove(type);
        }
    }

    /**
     * Removes the statemachine listener.
     *
     * @param listener instance of listener;
     */
    public void removeStateMachineListener(StateMachineListener listener) {
        LogUtil.logDebug(TAG, "removeStateMachineListener  = " + listener);
        if (stateMachineListeners.contains(listener)) {
            stateMachineListeners.remove(listener);
        }
    }

    /**
     * Sets auto hide panel;
     *
     * @param autoHidePanel whether to auto hide panel;
     */
    public void setAutoHidePanel(boolean autoHidePanel) {
        this.autoHidePanel = autoHidePanel;
    }

    /**
     * Starts the worker thread and creates the screen dragger and the state machine on it.
     *
     * @param context the context;
     */
    public void init(Context context) {
        // Each call builds a new worker thread; the screen dragger and the state machine both get
        // its looper.
        thread = new HandlerThread("PersonalAssistantAsyncHandler");
        thread.start();
        Looper looper = thread.getLooper();
        screenDragger = new ColorScreenDragger(context, looper);
        stateMachine = new AnimationStateMachine(looper, screenDragger);
    }

    public void dispatchAnimationState(int cardCount) {
        // No-op before init(); no drag listener is passed on.
        if (null == screenDragger) {
            return;
        }
        screenDragger.startDragAnimByCardCount(cardCount, null);
    }
}
