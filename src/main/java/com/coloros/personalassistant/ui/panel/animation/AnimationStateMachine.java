/*
 * Tracks which panel animations are running through a message-driven state machine, and reports to
 * PanelAnimationManager when they have finished or timed out. Callers drive it through the
 * AnimationCallback from getAnimationCallback(). onAnimationReady picks a ready state and arms a
 * 2000 ms timeout, and onAnimationStart and onAnimationEnd become queued events whose arg1 token
 * (1, 2 or 4) selects the next running state. While the machine is in AnimationReadyState it also
 * listens to the ColorScreenDragger, whose drag changes arrive as token 2 events. The local window
 * and screen drag states share two flags, so the second of the two to end, or the timeout, sends
 * the machine to IdleState; IdleState clears the timeout, the listener and the flags and reports
 * the last ready type as done.
 */
package com.coloros.personalassistant.ui.panel.animation;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.coloros.personalassistant.core.common.statemachine.IState;
import com.coloros.personalassistant.core.common.statemachine.State;
import com.coloros.personalassistant.core.common.statemachine.StateMachine;
import com.coloros.personalassistant.util.LogUtil;

/**
 * Tracks the panel animations and returns to the idle state when they end or time out.
 */
public class AnimationStateMachine extends StateMachine implements ColorScreenDragger.DragStateListener {

    /**
     * Listener for the progress of the state machine's animations.
     */
    public interface StateMachineListener {
        /**
         * Called when an animation is ready to run.
         */
        void onAnimationRunning();

        /**
         * Called when the state machine has entered the idle state.
         *
         * @param type the last animation type
         */
        void onAnimationDone(int type);
    }

    private static final String TAG = "PAAnimationStateMachine";

    // Message names, used for logging.
    private static final SparseArray<String> stateNames =
            new SparseArray<String>() {{
                // One map serves both state and event codes. The event codes (0x65 to 0x67) lie
                // outside the state range 1 to 8, so no key collides. The constants used here are
                // compile-time constants, so their values are in place even though they are
                // declared below.
                put(IDLE_STATE, "enter_idle_state");
                put(ANIMATION_READY_STATE, "enter_animation_ready_state");
                put(LOCAL_WINDOW_ANIMATION_RUNNING_STATE, "enter_local_window_animation_running_state");
                put(CARD_VIEW_ANIMATION_RUNNING_STATE, "enter_card_view_animation_running_state");
                put(CARD_VIEW_ANIMATION_READY_STATE, "enter_card_view_animation_ready_state");
                put(SCREEN_DRAGER_ANIMATION_RUNNING_STATE, "enter_screen_drager_animation_running_state");
                put(ANIMATION_RUNNING_TOGETHER_STATE, "enter_animation_running_together_state");
                // Events log by name as well as states.
                put(EVENT_ANIMATION_TIME_OUT, "event_animation_time_out");
                put(EVENT_ANIMATION_START, "event_animation_start");
                put(EVENT_ANIMATION_END, "event_animation_end");
                put(QUIT_STATE_MACHINE, "quit_state_machine");
                put(9, "hide_card");
            }};

    /**
     * Event codes share the message queue with the state codes below. BaseState routes both on
     * msg.what, and events carry the animation token in arg1.
     */
    private static final int EVENT_ANIMATION_TIME_OUT = 0x0065;
    private static final int EVENT_ANIMATION_START = 0x0066;
    private static final int EVENT_ANIMATION_END = 0x0067;

    /**
     * Sending one of these codes as a message makes BaseState change to the matching state when
     * that message is processed.
     */
    private static final int IDLE_STATE = 1;
    private static final int LOCAL_WINDOW_ANIMATION_RUNNING_STATE = 2;
    private static final int SCREEN_DRAGER_ANIMATION_RUNNING_STATE = 3;
    private static final int ANIMATION_RUNNING_TOGETHER_STATE = 4;
    private static final int ANIMATION_READY_STATE = 5;
    private static final int CARD_VIEW_ANIMATION_READY_STATE = 6;
    private static final int CARD_VIEW_ANIMATION_RUNNING_STATE = 7;
    private static final int QUIT_STATE_MACHINE = 8;

    private final BaseState mIdleState = new IdleState();
    private final BaseState mCardViewReadyState = new CardViewAnimationReadyState();
    private final BaseState mReadyState = new AnimationReadyState();
    private final BaseState mCardViewRunningState = new CardViewAnimationRunningState();
    private final BaseState mLocalWindowRunningState = new LocalWindowAnimationRunningState();
    private final BaseState mScreenDragRunningState = new ScreenDragAnimationRunningState();
    private final BaseState mRunningTogetherState = new AnimationRunningTogetherState();
    private final BaseState mHideCardRunningState = new HideCardAnimationRunningState();

    /**
     * onAnimationReady clears this before the ready message is processed, so isIdle() returns
     * false as soon as an animation is announced. It is set again only on entering IdleState.
     */
    private boolean mIsIdle = true;
    private boolean mIsQuit = false;

    /**
     * Both are set from the type given to onAnimationReady. animationName prefixes every log line,
     * and animationType is what IdleState reports as done, so a done report carries the type of
     * the last ready call.
     */
    private String animationName = "unknown";
    private int animationType = 0;

    private ColorScreenDragger screenDragger;

    /**
     * These are set on entering ScreenDragAnimationRunningState and
     * LocalWindowAnimationRunningState respectively, both are set by
     * AnimationRunningTogetherState, and they are reset only by cleanup(). Each running state
     * checks the other's flag when its own end arrives, to choose between moving to the other
     * state and going idle.
     */
    private boolean cardAnimationDone = false;
    private boolean localWindowDone = false;

    /**
     * Adds all eight states, starts in IdleState and starts the machine at once. screenDragger
     * must be non-null, because cleanup() and handleTimeout() use it without a check.
     */
    AnimationStateMachine(Looper looper, ColorScreenDragger screenDragger) {
        super(AnimationStateMachine.class.getSimpleName(), looper);
        this.screenDragger = screenDragger;
        addState(mCardViewReadyState);
        addState(mCardViewRunningState);
        addState(mIdleState);
        addState(mReadyState);
        addState(mHideCardRunningState);
        addState(mLocalWindowRunningState);
        addState(mScreenDragRunningState);
        addState(mRunningTogetherState);
        setInitialState(mIdleState);
        start();
    }

    /**
     * Shared by IdleState.enter and quit(). It drops a pending timeout, unregisters from the
     * screen dragger and resets both flags, so the next animation starts with both false.
     */
    private void cleanup() {
        log("clean  mIsQuit = " + mIsQuit);
        removeTimeoutMessage();
        screenDragger.removeListener(this);
        localWindowDone = false;
        cardAnimationDone = false;
    }

    private void log(String s) {
        LogUtil.logDebug(TAG, animationName + "  " + s);
    }

    private void removeTimeoutMessage() {
        if (hasMessage(EVENT_ANIMATION_TIME_OUT)) {
            log("removeMessages EVENT_ANIMATION_TIME_OUT");
            removeMessage(EVENT_ANIMATION_TIME_OUT);
        }
    }

    /**
     * Restarts the 2000 ms window. Any pending timeout is removed first, so repeated ready calls
     * leave a single timeout. Example: ready at t = 0 and again at t = 1500 ms gives one timeout
     * at t = 3500 ms.
     */
    private void sendTimeoutMessage() {
        if (hasMessage(EVENT_ANIMATION_TIME_OUT)) {
            log("hasMessages EVENT_ANIMATION_TIME_OUT, remove and try again");
            removeMessage(EVENT_ANIMATION_TIME_OUT);
        }
        log("sendCheckAnimationTimeOutMsg EVENT_ANIMATION_TIME_OUT");
        sendDelayedMessage(EVENT_ANIMATION_TIME_OUT, 2000L);
    }

    /**
     * Only queues the idle message; the state changes when that message is processed. The mIsIdle
     * check skips the send once IdleState has been entered.
     */
    private void transitionToIdle() {
        log("transitionToIdleState ");
        if (mIsIdle) {
            log("transitionToIdleState already in IdleState");
            return;
        }
        sendMessage(IDLE_STATE);
    }

    private void transitionTo(IState state) {
        changeState(state);
    }

    /**
     * Reached when no path has returned to idle within 2000 ms of the last ready call; the
     * screen dragger is told first, then the machine is sent back to idle.
     */
    private void handleTimeout() {
        screenDragger.onAnimationTimeOut();
        transitionToIdle();
    }

    /**
     * Registered by AnimationReadyState.enter and removed by cleanup(). Drag changes go through
     * mAnimationCallback with token 2, the token the running states test for screen drag events,
     * so they are queued like any other start or end.
     */
    @Override
    public void onDragStateChanged(boolean isIdle) {
        log("onScreenDranggerAnimationStateChanged :isIdle  " + isIdle);
        if (isIdle) {
            mAnimationCallback.onAnimationEnd(2);
        } else {
            mAnimationCallback.onAnimationStart(2);
        }
    }

    /**
     * Each callback becomes a message, so callers never change states directly. onAnimationReady
     * also writes fields and notifies PanelAnimationManager before it sends its message.
     */
    private AnimationCallback mAnimationCallback = new AnimationCallback() {
        @Override
        public void onAnimationIdle() {
            sendMessage(IDLE_STATE);
        }

        @Override
        public void onAnimationEnd(int type) {
            sendMessageWithArg(EVENT_ANIMATION_END, type);
        }

        @Override
        public void onAnimationReady(int type) {
            animationType = type;
            animationName = typeToName(animationType);
            log("onAnimationReady =" + animationName);
            PanelAnimationManager.getInstance().notifyAnimationRunning(animationType);
            mIsIdle = false;
            // Type 7 (card_only in typeToName) goes to the card view ready state, which accepts a
            // start with any token. All other types go to AnimationReadyState, which acts only on
            // tokens 1, 2 and 4. The timeout is armed after the state message, once per ready
            // call.
            if (7 == type) {
                sendMessage(CARD_VIEW_ANIMATION_READY_STATE);
            } else {
                sendMessage(ANIMATION_READY_STATE);
            }
            sendTimeoutMessage();
        }

        @Override
        public void onAnimationStart(int type) {
            sendMessageWithArg(EVENT_ANIMATION_START, type);
        }
    };

    public AnimationCallback getAnimationCallback() {
        return mAnimationCallback;
    }

    public boolean isIdle() {
        log("isIdle = " + mIsIdle);
        return mIsIdle;
    }

    /**
     * Guarded by mIsQuit, so a second call does nothing. The machine is stopped first, then
     * cleanup() removes the timeout and the dragger listener.
     */
    public void quit() {
        if (mIsQuit) {
            return;
        }
        mIsQuit = true;
        stopStateMachine();
        cleanup();
    }

    private class IdleState extends BaseState {

        @Override
        public void enter() {
            super.enter();
            mIsIdle = true;
            // cleanup() runs on every entry, so a pending timeout and the dragger listener are
            // dropped whenever the machine goes idle. notifyAnimationDone posts to the main thread
            // with animationType, which is 0 until the first ready call.
            cleanup();
            PanelAnimationManager.getInstance().notifyAnimationDone(animationType);
        }

        @Override
        public void exit() {
            super.exit();
            // Clearing mIsIdle here as well as in onAnimationReady keeps isIdle() false however
            // the machine leaves idle, not only after a ready call.
            mIsIdle = false;
            log("exit IdleState");
        }

        @Override
        public boolean processMessage(Message msg) {
            // A second queued idle message finds the machine idle already; re-entering would
            // clear the timeout of an animation made ready since and report it done.
            if (msg.what == IDLE_STATE) {
                return true;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return "IdleState";
        }
    }

    /**
     * Handles the timeout and the state change messages shared by all states.
     */
    private class BaseState extends State {
        @Override
        public void enter() {
            AnimationStateMachine.this.log(this.getName() + " enter");
        }

        @Override
        public boolean processMessage(Message msg) {
            // SparseArray.get returns null for a code with no entry, so the log then prints null.
            AnimationStateMachine.this.log("base processMessage what =" + stateNames.get(msg.what));
            // Every state falls back here. State codes change the state from any state, and a
            // timeout is handled the same way everywhere. Start and end events are not in this
            // switch, so any that a subclass passes up make this method return false.
            switch (msg.what) {
                case EVENT_ANIMATION_TIME_OUT:
                    handleTimeout();
                    return true;
                case IDLE_STATE:
                    transitionTo(mIdleState);
                    return true;
                case LOCAL_WINDOW_ANIMATION_RUNNING_STATE:
                    transitionTo(mLocalWindowRunningState);
                    return true;
                case SCREEN_DRAGER_ANIMATION_RUNNING_STATE:
                    transitionTo(mScreenDragRunningState);
                    return true;
                case ANIMATION_RUNNING_TOGETHER_STATE:
                    transitionTo(mRunningTogetherState);
                    return true;
                case ANIMATION_READY_STATE:
                    transitionTo(mReadyState);
                    return true;
                case CARD_VIEW_ANIMATION_READY_STATE:
                    transitionTo(mCardViewReadyState);
                    return true;
                case CARD_VIEW_ANIMATION_RUNNING_STATE:
                    transitionTo(mCardViewRunningState);
                    return true;
                case QUIT_STATE_MACHINE:
                    transitionTo(mIdleState);
                    stopStateMachine();
                    return true;
            }

            return false;
        }
    }

    /**
     * Used only for logging, where the name becomes the log prefix. Types outside 1 to 7 keep
     * "unknown".
     */
    @SuppressLint("SwitchIntDef")
    private static String typeToName(int type) {
        String name = "unknown";
        switch (type) {
            case 1:
                name = "hide_panel";
                break;
            case 2:
                name = "show_panel";
                break;
            case 3:
                name = "w_increasing_single";
                break;
            case 4:
                name = "w_increasing_multiple";
                break;
            case 5:
                name = "w_decrease_empty";
                break;
            case 6:
                name = "w_decrease_single";
                break;
            case 7:
                name = "card_only";
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * Used only for type 7. A start with any token moves to the card view running state, and an
     * end that arrives before any start is swallowed.
     */
    private class CardViewAnimationReadyState extends BaseState {

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case EVENT_ANIMATION_START:
                    transitionTo(mCardViewRunningState);
                    return true;
                case EVENT_ANIMATION_END:
                    return true;
                default:
                    break;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return "CardViewAnimationReadyState";
        }
    }

    /**
     * Entered from AnimationReadyState on a start with token 4, and left for idle only by an end
     * with token 4. Other ends are swallowed, and starts go to BaseState, which does not handle
     * them.
     */
    private class HideCardAnimationRunningState extends BaseState {

        @Override
        public void enter() {
            super.enter();
        }

        @Override
        public boolean processMessage(Message msg) {
            int token = msg.arg1;
            switch (msg.what) {
                case EVENT_ANIMATION_END:
                    log("HideCardAnimationRunning :onAnimationEnd  " + token);
                    if (token == 4) {
                        transitionToIdle();
                    }
                    return true;
                default:
                    break;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return "HideCardAnimationRunning";
        }
    }

    /**
     * An end with any token returns to idle, and repeated starts are swallowed.
     */
    private class CardViewAnimationRunningState extends BaseState {

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case EVENT_ANIMATION_START:
                    return true;
                case EVENT_ANIMATION_END:
                    transitionToIdle();
                    return true;
                default:
                    break;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return "CardViewAnimationRunning";
        }
    }

    /**
     * Registering here is what lets screen drag changes reach the machine. The card view ready
     * state does not register, and cleanup() unregisters when the machine returns to idle.
     */
    private class AnimationReadyState extends BaseState {

        @Override
        public void enter() {
            super.enter();
            screenDragger.addListener(AnimationStateMachine.this);
        }

        @Override
        public boolean processMessage(Message msg) {
            int token = msg.arg1;
            switch (msg.what) {
                case EVENT_ANIMATION_START:
                    // Token 1 starts the local window path, 2 the screen drag path and 4 the hide
                    // card path. Other tokens are logged and swallowed, and an end that arrives
                    // before any start is ignored.
                    if (token == 1) {
                        transitionTo(mLocalWindowRunningState);
                    } else if (token == 2) {
                        transitionTo(mScreenDragRunningState);
                    } else if (token == 4) {
                        transitionTo(mHideCardRunningState);
                    } else {
                        log("AnimationReadyState ignored token = " + token);
                    }
                    return true;
                case EVENT_ANIMATION_END:
                    return true;
                default:
                    break;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return "AnimationReadyState";
        }
    }

    /**
     * Example for a lone local window animation: start 1 enters here and sets localWindowDone. End
     * 1 finds cardAnimationDone false and moves to ScreenDragAnimationRunningState, which then
     * needs an end with token 2, or the timeout, to go idle.
     */
    private class LocalWindowAnimationRunningState extends BaseState {

        @Override
        public void enter() {
            super.enter();
            localWindowDone = true;
        }

        @Override
        public boolean processMessage(Message msg) {
            int token = msg.arg1;
            switch (msg.what) {
                case EVENT_ANIMATION_START:
                    // A screen drag start while this state runs means both animations are running,
                    // so the state moves to AnimationRunningTogetherState. Starts with other
                    // tokens are ignored.
                    if (token == 2) {
                        transitionTo(mRunningTogetherState);
                    }
                    return true;
                case EVENT_ANIMATION_END:
                    // Only an end with token 1 counts here, and ends with other tokens are
                    // swallowed.
                    if (token == 1) {
                        if (!cardAnimationDone) {
                            transitionTo(mScreenDragRunningState);
                        } else {
                            transitionToIdle();
                        }
                    }
                    return true;
                default:
                    break;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return "LocalWindowAnimationRunning";
        }
    }

    /**
     * Setting both flags on entry means whichever end arrives first leads to the other running
     * state, and that state's own end then goes idle. Example: end 2 moves to
     * LocalWindowAnimationRunningState, then end 1 finds cardAnimationDone true and goes idle.
     */
    private class AnimationRunningTogetherState extends BaseState {

        @Override
        public void enter() {
            super.enter();
            localWindowDone = true;
            cardAnimationDone = true;
        }

        @Override
        public boolean processMessage(Message msg) {
            log("AnimationRunningTogether : " + stateNames.get(msg.what));
            int token = msg.arg1;
            switch (msg.what) {
                case EVENT_ANIMATION_START:
                    return true;
                case EVENT_ANIMATION_END:
                    if (token == 1) {
                        transitionTo(mScreenDragRunningState);
                    } else if (token == 2) {
                        transitionTo(mLocalWindowRunningState);
                    }
                    return true;
                default:
                    break;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return "AnimationRunningTogether";
        }
    }

    /**
     * Mirrors the local window state. A start with token 1 joins the two into
     * AnimationRunningTogetherState. An end with token 2 goes to LocalWindowAnimationRunningState
     * if localWindowDone is false, and to idle otherwise. Example from ready: start 2 then end 2
     * moves to the local window state, and end 1 then goes idle.
     */
    private class ScreenDragAnimationRunningState extends BaseState {

        @Override
        public void enter() {
            super.enter();
            cardAnimationDone = true;
        }

        @Override
        public boolean processMessage(Message msg) {
            int token = msg.arg1;
            switch (msg.what) {
                case EVENT_ANIMATION_START:
                    if (token == 1) {
                        transitionTo(mRunningTogetherState);
                    }
                    return true;
                case EVENT_ANIMATION_END:
                    if (token == 2) {
                        if (!localWindowDone) {
                            transitionTo(mLocalWindowRunningState);
                        } else {
                            transitionToIdle();
                        }
                    }
                    return true;
                default:
                    break;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return "ScreenDragAnimationRunning";
        }
    }

}
