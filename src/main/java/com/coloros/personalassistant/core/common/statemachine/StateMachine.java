/*
 * Runs a flat set of states on one Handler. Messages sent through the send methods are queued on
 * the given looper and passed one at a time to the current state's processMessage. A subclass
 * registers states with addState, picks one with setInitialState, and then calls start, which
 * enters that state on the looper thread. Until that task runs, and after stopStateMachine, queued
 * messages are dropped. changeState runs exit and then enter synchronously on whatever thread
 * calls it.
 */
package com.coloros.personalassistant.core.common.statemachine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.coloros.personalassistant.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Flat state machine run by a Handler on the given Looper. Every message goes to the current
 * state's processMessage; changeState exits the current state and enters the new one.
 */
public class StateMachine {
    private final String name;
    private final Handler handler;
    /**
     * Only states added here can become current through changeState; the HashSet ignores
     * duplicates and tests membership with the states' equals.
     */
    private final Set<IState> states = new HashSet<>();
    private IState initialState;
    private IState currentState;
    /**
     * Gates the handler: it is false before start's posted task runs and again after
     * stopStateMachine.
     */
    private boolean started;

    protected StateMachine(String name, Looper looper) {
        this.name = name;
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // A message that arrives before start has run, or after a stop, is discarded
                // rather than held for later.
                if (!started || currentState == null) {
                    return;
                }
                // An unhandled message is only logged with its what code; no other state gets a
                // chance to handle it.
                if (!currentState.processMessage(msg)) {
                    LogUtil.logDebug(StateMachine.this.name, currentState.getName()
                            + " did not handle " + msg.what);
                }
            }
        };
    }

    protected void addState(IState state) {
        states.add(state);
    }

    protected void setInitialState(IState state) {
        initialState = state;
    }

    /**
     * Enters the initial state on the machine's looper.
     */
    public void start() {
        handler.post(() -> {
            // A second start is a no-op, and if no initial state is set by the time the posted
            // task runs, the machine never starts.
            if (started || initialState == null) {
                return;
            }
            started = true;
            currentState = initialState;
            currentState.enter();
        });
    }

    protected void changeState(IState state) {
        // A state that was never passed to addState is ignored silently, and the current state
        // stays as it was.
        if (!states.contains(state)) {
            return;
        }
        // The current state is null only before start, so the first state is entered with no exit
        // call.
        if (currentState != null) {
            currentState.exit();
        }
        currentState = state;
        currentState.enter();
    }

    public void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendMessageWithArg(int what, int arg1) {
        handler.sendMessage(handler.obtainMessage(what, arg1, 0));
    }

    public void sendDelayedMessage(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public boolean hasMessage(int what) {
        return handler.hasMessages(what);
    }

    /**
     * Matches on the what code alone, so it also cancels delayed messages sent with
     * sendDelayedMessage.
     */
    public void removeMessage(int what) {
        handler.removeMessages(what);
    }

    /**
     * Drops every pending message; the machine handles nothing afterwards.
     */
    protected void stopStateMachine() {
        started = false;
        // Passing null removes every callback and message, including a start task that has not run
        // yet.
        handler.removeCallbacksAndMessages(null);
    }
}
