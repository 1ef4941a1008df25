/*
 * Holds one Camera in the static camera field; setTorch opens it lazily, and only stopFlash
 * releases it. Every torch change goes through setTorch, which rewrites the flash-mode parameter.
 * Blinking is a self-reposting Runnable on a main-looper Handler, kept in blink so that stopBlink
 * can cancel it before any new mode starts. turnOffFlash turns the torch off but keeps the camera
 * open, while stopFlash also stops the preview and releases it. The last three methods only start
 * share or store intents.
 */
package com.galrolio.myflash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * The torch and its blinking, the shared preferences, and the share / rate / more apps links.
 */
public class Utils {
    /**
     * Package-private so the tests can inspect it; null means no camera is held.
     */
    static Camera camera;
    /**
     * All blink posts and removals go through this one handler, so removeCallbacks in stopBlink
     * finds the pending run.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable blink;

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void turnOnFlash() {
        setTorch(true);
    }

    public static void turnOffFlash() {
        stopBlink();
        setTorch(false);
    }

    /**
     * Blinks the torch, toggling it every miliSecond ms until the torch is turned off or stopped,
     * or this is called again. 0 ends the blinking and leaves the torch steadily on.
     */
    public static void setFlashCall(final int miliSecond) {
        // Cancels any earlier blinking first, so two toggling runnables never run together.
        stopBlink();
        setTorch(true);
        if (miliSecond == 0) {
            return;
        }
        blink = new Runnable() {
            // Starts true to match setTorch(true) above. With a 100 ms period the torch is on at 0
            // ms, off at 100 ms and on again at 200 ms.
            boolean on = true;

            @Override
            public void run() {
                on = !on;
                setTorch(on);
                // Reposts itself, so the chain ends only when stopBlink removes it.
                handler.postDelayed(this, miliSecond);
            }
        };
        handler.postDelayed(blink, miliSecond);
    }

    public static void stopFlash() {
        stopBlink();
        // With no camera held there is nothing to turn off; the blinking is still cancelled above.
        if (camera != null) {
            setTorch(false);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private static void stopBlink() {
        if (blink != null) {
            handler.removeCallbacks(blink);
            blink = null;
        }
    }

    private static void setTorch(boolean on) {
        if (camera == null) {
            // Opened on first use and kept open across calls until stopFlash releases it.
            camera = Camera.open();
            camera.startPreview();
        }
        // Reads the current parameters and writes them back with only the flash mode changed.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void moreApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Galrolio")));
    }
}
