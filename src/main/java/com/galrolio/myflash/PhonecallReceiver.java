/*
 * Derives call events from phone-state broadcasts: onReceive maps the EXTRA_STATE string to a
 * TelephonyManager state constant, and onCallStateChanged compares it with the previous state to
 * pick one of six abstract callbacks for subclasses. lastState, the start time, the direction and
 * the number pass from one broadcast to the next through the static fields. So RINGING, OFFHOOK,
 * IDLE reads as one answered incoming call, and OFFHOOK, IDLE reads as an outgoing call.
 */
package com.galrolio.myflash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns PHONE_STATE broadcasts into call callbacks. Each broadcast reaches a new receiver object,
 * so the state of the call under way is kept in static fields.
 */
public abstract class PhonecallReceiver extends BroadcastReceiver {
    /**
     * Starts at IDLE, so an IDLE broadcast with no call under way is dropped by the repeat check,
     * and the first non-idle state opens a call.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // getStringExtra gives null when the extra is absent, so number may be null; it is stored
        // only on RINGING or on an OFFHOOK that does not follow RINGING.
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Any other state string, including a missing one, counts as IDLE.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        onCallStateChanged(context, state, number);
    }

    private void onCallStateChanged(Context context, int state, String number) {
        // Repeats of a state, such as two OFFHOOK broadcasts in a row, are dropped without
        // touching lastState, so each callback fires once per transition.
        if (state == lastState) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallReceived(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // OFFHOOK right after RINGING is the answer to that call, so the number and ring
                // time saved on RINGING are reused rather than replaced.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onIncomingCallAnswered(context, savedNumber, callStartTime);
                } else {
                    // OFFHOOK reached from IDLE is taken as an outgoing call.
                    isIncoming = false;
                    callStartTime = new Date();
                    savedNumber = number;
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // IDLE straight after RINGING means the call was never answered; isIncoming is
                // left true.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        // Updated after the callback, so during a callback lastState still holds the previous
        // state.
        lastState = state;
    }

    protected abstract void onIncomingCallReceived(Context ctx, String number, Date start);

    protected abstract void onIncomingCallAnswered(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);
}
