/*
 * Flashes the camera light while an incoming call rings, and stops it once the call is answered,
 * ends or is missed. The base class PhonecallReceiver decides which callback fires, and outgoing
 * calls are ignored.
 */
package com.galrolio.myflash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.Date;

public class CallReceiver extends PhonecallReceiver {

    @Override
    protected void onIncomingCallReceived(Context ctx, String number, Date start) {
        // Both checks must pass: the call switch, which is on by default until changed in
        // MessageDialog, and a granted camera permission.
        if (Utils.getPreferences(ctx).getBoolean(Constants.KEY_CALL, true) && ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Utils.setFlashCall(100);
        }
    }

    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
        Utils.stopFlash();
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        Utils.stopFlash();
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {

    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {

    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        Utils.stopFlash();
    }
}
