/*
 * On any broadcast it receives, it starts the torch blinking through Utils.setFlashCall and posts
 * Utils.stopFlash to the main looper FLASH_TIME ms later, which turns the torch off and releases
 * the camera.
 */
package com.galrolio.myflash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Flashes on incoming messages. No later broadcast ends a message, so the flash stops after a
 * fixed time.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * In ms; the tests read it to wait out the flash.
     */
    static final int FLASH_TIME = 3000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Like CallReceiver: only with the message toggle on (unset counts as on) and the camera
        // granted.
        if (Utils.getPreferences(context).getBoolean(Constants.KEY_MESSAGE, true) && ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // A 100 ms toggle period gives 15 on/off cycles in the 3000 ms window.
            Utils.setFlashCall(100);
            // The stop is posted to the main looper, which outlives this receiver object. A second
            // message within 3 s restarts the blinking, but the first message's stop still ends it
            // at its own time.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.stopFlash();
                }
            }, FLASH_TIME);
        }
    }
}
