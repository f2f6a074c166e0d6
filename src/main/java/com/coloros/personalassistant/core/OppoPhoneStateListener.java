/*
 * Registers itself with the telephony system service for call-state changes as soon as it is
 * constructed, then passes each reported state to every callback added so far. The system calls
 * onCallStateChanged, which logs the state, hands it to notifyCallStateChanged and then to the
 * superclass.
 */
package com.coloros.personalassistant.core;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.coloros.personalassistant.util.LogUtil;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 电话状态监控辅助类.
 */
public class OppoPhoneStateListener extends PhoneStateListener {


    private TelephonyManager telephonyManager;
    /**
     * Backed by a ConcurrentHashMap, so callbacks can be added while a notification loop is
     * iterating without a ConcurrentModificationException, and adding the same callback twice
     * keeps one entry.
     */
    private final Set<CallStateCallback> callbacks = Collections.newSetFromMap(new ConcurrentHashMap<CallStateCallback,Boolean>(8, 0.9f, 1));


    /**
     * 电话状态回调
     */
    public interface CallStateCallback {
        void onCallState(int event);
    }

    public OppoPhoneStateListener(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service, listening is never started; startListening dereferences the
        // manager and so needs it to be non-null.
        if (telephonyManager != null) {
            startListening();
        }
    }

    /**
     * 添加回调，电话状态改变时通知
     *
     * @param callStateCallback
     */
    public void addCallback(OppoPhoneStateListener.CallStateCallback callStateCallback) {
        // ConcurrentHashMap rejects null keys, so a null callback is dropped here rather than
        // throwing.
        if (callStateCallback != null) {
            callbacks.add(callStateCallback);
        }

    }

    /**
     * 监控电话状态
     */
    public void startListening() {
        telephonyManager.listen(this, LISTEN_CALL_STATE);
    }

    /**
     * 电话状态改变通知
     */
    public void notifyCallStateChanged(int event) {

        for (CallStateCallback callStateCallback : callbacks) {
            callStateCallback.onCallState(event);
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        LogUtil.logDebug("OppoPhoneStateListener", "MyPhoneStateListener onCallStateChanged = " + state);
        // Callbacks run one after another on the thread that delivers the event, before the
        // superclass handler.
        notifyCallStateChanged(state);
        super.onCallStateChanged(state, incomingNumber);
    }
}
