/*
 * Sends phone-state and SMS broadcasts through the application so that the app's receivers for
 * those actions run. It then steps the main looper with idle and checks the torch through
 * Utils.camera and MainActivityTest.assertBlinks. setUp grants the camera, returns the call state
 * to idle and releases the camera, both before and after each test, because the call state and the
 * camera live in static fields shared by all tests. The last test drives an anonymous
 * PhonecallReceiver directly to check which callbacks a sequence of states produces.
 */
package com.galrolio.myflash;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.galrolio.myflash.MainActivityTest.assertBlinks;
import static com.galrolio.myflash.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Grants the camera so the receivers' permission check passes; this also undoes the denial
        // made in one test, since tearDown runs this method again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The receivers keep the call state in static fields: end any call a test left.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // Releases any camera left open, so the assertNull checks start from no camera.
        Utils.stopFlash();
    }

    @After
    public void tearDown() {
        setUp();
    }

    /**
     * No EXTRA_INCOMING_NUMBER is set, so the receivers see a null number.
     */
    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // idle(0) runs the queued broadcast delivery and anything already due, without advancing
        // the clock.
        idle(0);
    }

    @Test
    public void ringingBlinksAndAnsweringStops() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // assertBlinks itself advances the clock by 200 ms.
        assertBlinks();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // After the answer, the camera must be released within 1 s, with no pending blink
        // reopening it.
        idle(1000);
        assertNull(Utils.camera);
    }

    @Test
    public void missedCallStops() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertBlinks();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        idle(1000);
        assertNull(Utils.camera);
    }

    @Test
    public void ringingDoesNotFlashWithSwitchOffOrWithoutCamera() {
        // With the call switch off, ringing must open no camera at all.
        Utils.getPreferences(app).edit().putBoolean(Constants.KEY_CALL, false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(Utils.camera);
        // Ends the ringing so that the next RINGING broadcast is a new state change, not a dropped
        // repeat.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        Utils.getPreferences(app).edit().putBoolean(Constants.KEY_CALL, true).commit();
        // Switch on but camera denied: ringing must still open no camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(Utils.camera);
    }

    @Test
    public void smsBlinksForFixedTime() {
        // Carries no message data; SmsReceiver never reads the intent.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle(0);
        assertBlinks();
        // By FLASH_TIME the posted stopFlash has run and released the camera.
        idle(SmsReceiver.FLASH_TIME);
        assertNull(Utils.camera);
    }

    @Test
    public void smsDoesNotFlashWithSwitchOff() {
        Utils.getPreferences(app).edit().putBoolean(Constants.KEY_MESSAGE, false).commit();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle(0);
        assertNull(Utils.camera);
    }

    @Test
    public void outgoingCallAndRepeatedStates() {
        final List<String> calls = new ArrayList<>();
        // Called directly rather than by broadcast, so only these callbacks record anything.
        PhonecallReceiver receiver = new PhonecallReceiver() {
            protected void onIncomingCallReceived(Context ctx, String number, Date start) {
                calls.add("received " + number);
            }

            protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
                calls.add("answered " + number);
            }

            protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
                calls.add("ended " + number);
            }

            protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
                calls.add("outgoing started");
            }

            protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
                calls.add("outgoing ended");
            }

            protected void onMissedCall(Context ctx, String number, Date start) {
                calls.add("missed " + number);
            }
        };
        // Starting from IDLE after setUp: OFFHOOK gives outgoing started, the second OFFHOOK is
        // dropped, and IDLE gives outgoing ended. Then RINGING gives received 555, the repeat is
        // dropped, OFFHOOK gives answered 555, and IDLE gives ended 555.
        String[] states = {TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE,
                TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE};
        for (String state : states) {
            receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "555"));
        }
        assertEquals("[outgoing started, outgoing ended, received 555, answered 555, ended 555]", calls.toString());
    }
}
