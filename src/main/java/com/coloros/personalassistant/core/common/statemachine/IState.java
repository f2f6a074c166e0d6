/*
 * Contract for one state: the machine calls enter when the state becomes current, exit when it
 * leaves, and processMessage for each message while it is current.
 */
package com.coloros.personalassistant.core.common.statemachine;

import android.os.Message;

/**
 * One state of a {@link StateMachine}.
 */
public interface IState {
    void enter();

    void exit();

    /**
     * @return true when the message was handled, false to leave it unhandled
     */
    boolean processMessage(Message msg);

    String getName();
}
