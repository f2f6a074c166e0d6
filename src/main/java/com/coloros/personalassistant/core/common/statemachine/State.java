/*
 * No-op base that subclasses extend, overriding only the callbacks they need, so that log lines
 * name the concrete subclass.
 */
package com.coloros.personalassistant.core.common.statemachine;

import android.os.Message;

/**
 * Base state: does nothing on enter and exit, handles no message, and is named after its class.
 */
public class State implements IState {
    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return false;
    }

    @Override
    public String getName() {
        // For an anonymous subclass, getSimpleName returns an empty string.
        return getClass().getSimpleName();
    }
}
