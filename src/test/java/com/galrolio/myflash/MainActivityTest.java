/*
 * Tests MainActivity and its dialogs by clicking views and releasing seek bars, checking the torch
 * through Utils.camera. launch sets whether the device reports a camera flash and which
 * permissions are granted before building the activity. The static helpers torchOn, assertBlinks
 * and idle are shared with FlashReceiverTest. Time moves only when idle advances the main looper's
 * clock, so blink periods are checked at exact 100 ms steps. tearDown releases the static camera
 * so that no torch state carries into the next test.
 */
package com.galrolio.myflash;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Utils.stopFlash();
    }

    static boolean torchOn() {
        // The torch counts as on only when a camera is held and its flash mode is TORCH; an open
        // camera with the mode off counts as off.
        return Utils.camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(Utils.camera.getParameters().getFlashMode());
    }

    /**
     * Expects on now, off after 100 ms and on after 200 ms. The caller must therefore have set a
     * 100 ms period just before calling, and the clock ends 200 ms later.
     */
    static void assertBlinks() {
        assertTrue(torchOn());
        idle(100);
        assertFalse(torchOn());
        idle(100);
        assertTrue(torchOn());
    }

    static void idle(long ms) {
        // Runs every main-looper task that falls due within ms milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, and the tests expect the activity to act
        // on that call, so it is invoked by hand as when a finger lifts.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private ActivityController<MainActivity> launch(boolean flash, String... granted) {
        // Set before the activity is built so that its flash check sees the value.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        // With no arguments nothing is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private MainActivity start(boolean flash, String... granted) {
        return launch(flash, granted).get();
    }

    private MainActivity torchOnActivity() {
        MainActivity activity = start(true, android.Manifest.permission.CAMERA);
        activity.btnFlash.performClick();
        return activity;
    }

    @Test
    public void startShowsControlsHidesBannerAndAsksPermissions() {
        // With nothing granted, the latest request is RECEIVE_SMS with code 1. Once RECEIVE_SMS is
        // granted, the latest request is READ_PHONE_STATE with code 0.
        MainActivity activity = start(true);
        for (int id : new int[]{R.id.btn_flash, R.id.layout_flash, R.id.sb_brightness, R.id.layout_clour, R.id.layout_message, R.id.btn_more}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.layoutSbFlash.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.RECEIVE_SMS, request.requestedPermissions[0]);
        assertEquals(1, request.requestCode);

        request = shadowOf(start(true, android.Manifest.permission.RECEIVE_SMS)).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertEquals(0, request.requestCode);
    }

    @Test
    public void torchWithoutFlashHardwareShowsToast() {
        // With no flash feature, the camera grant does not help: a toast appears and the torch
        // stays off.
        start(false, android.Manifest.permission.CAMERA).btnFlash.performClick();
        assertEquals("Your device not support!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(torchOn());
    }

    @Test
    public void torchWithoutCameraGrantRequestsIt() {
        MainActivity activity = start(true);
        activity.btnFlash.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Without the camera grant, the click asks for it with request code 5 and opens nothing.
        assertEquals(5, request.requestCode);
        assertFalse(torchOn());
    }

    @Test
    public void torchTurnsOnAndOffAndSwapsImage() {
        MainActivity activity = torchOnActivity();
        assertTrue(torchOn());
        // On shows button_white; off shows botton_5.
        assertEquals(R.drawable.button_white, shadowOf(activity.btnFlash.getDrawable()).getCreatedFromResId());
        activity.btnFlash.performClick();
        assertFalse(torchOn());
        assertEquals(R.drawable.botton_5, shadowOf(activity.btnFlash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void strobeBlinksAtBarPeriodAndHidingLeavesTorchOn() {
        MainActivity activity = torchOnActivity();
        activity.layoutFlash.performClick();
        assertEquals(View.VISIBLE, activity.layoutSbFlash.getVisibility());
        // The test relies on progress 90 giving the 100 ms period that assertBlinks checks.
        release(activity.sbFlash, 90);
        assertBlinks();

        // Hiding the bar stops the blinking; the torch must still be on 1 s later.
        activity.layoutFlash.performClick();
        assertEquals(View.GONE, activity.layoutSbFlash.getVisibility());
        idle(1000);
        assertTrue(torchOn());
    }

    @Test
    public void brightnessIsWrittenWithGrantElseSettingsPageOpens() throws Exception {
        MainActivity activity = start(true);
        // Progress 128 goes to the system brightness setting and to the window, as 128 / 255,
        // about 0.502.
        release(activity.sbBrightness, 128);
        assertEquals(128, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Revoking the write-settings app op makes the next release open the settings page for
        // this package, and the stored value stays 128.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        release(activity.sbBrightness, 30);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:com.galrolio.myflash", intent.getDataString());
        assertEquals(128, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void colourScreenCoversBlinksAndClosesOnBack() {
        start(true).layoutClour.performClick();
        ColorDialog dialog = (ColorDialog) ShadowDialog.getLatestDialog();
        // Red fills the cover with redColor.
        dialog.findViewById(R.id.color_red).performClick();
        assertEquals(View.VISIBLE, dialog.colorCover.getVisibility());
        assertEquals(app.getColor(R.color.redColor), ((ColorDrawable) dialog.colorCover.getBackground()).getColor());

        dialog.btnButton.performClick();
        assertEquals(View.VISIBLE, dialog.layoutSbFlash.getVisibility());
        // The screen strobe at progress 90 shows viewBlack at 100 ms and hides it at 200 ms.
        release(dialog.sbFlash, 90);
        idle(100);
        assertEquals(View.VISIBLE, dialog.viewBlack.getVisibility());
        idle(100);
        assertEquals(View.GONE, dialog.viewBlack.getVisibility());
        dialog.btnButton.performClick();
        assertEquals(View.GONE, dialog.layoutSbFlash.getVisibility());

        // The first back press only hides the cover; the second closes the dialog.
        dialog.onBackPressed();
        assertEquals(View.GONE, dialog.colorCover.getVisibility());
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsShowStoreAndClose() {
        // Written before start so the dialog reads it; KEY_MESSAGE is unset and shows as checked,
        // matching the true default.
        Utils.getPreferences(app).edit().putBoolean(Constants.KEY_CALL, false).commit();
        start(true).layoutMessage.performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.swCall.isChecked());
        assertTrue(dialog.swMessage.isChecked());

        dialog.swMessage.performClick();
        assertFalse(Utils.getPreferences(app).getBoolean(Constants.KEY_MESSAGE, true));
        dialog.btnBack.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreMenuItemsStartIntentsAndClosePopup() {
        MainActivity activity = start(true);
        int[] items = {R.id.tv_share, R.id.tv_rate, R.id.tv_more};
        String[] expected = {Intent.ACTION_CHOOSER, "market://details?id=com.galrolio.myflash", "market://search?q=pub:Galrolio"};
        for (int i = 0; i < items.length; i++) {
            // The popup is reopened on each pass because every item click dismisses it.
            activity.btnMore.performClick();
            assertTrue(activity.popupWindow.isShowing());
            activity.popupWindow.getContentView().findViewById(items[i]).performClick();
            assertFalse(activity.popupWindow.isShowing());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Share goes through a chooser, so its action is checked; rate and more carry market
            // URIs.
            assertEquals(expected[i], i == 0 ? intent.getAction() : intent.getDataString());
        }
    }

    @Test
    public void exitPromptRateKeepsAppLaterFinishes() {
        MainActivity activity = start(true);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Rate opens the store listing and closes the prompt without finishing the activity; Later
        // finishes it.
        dialog.findViewById(R.id.tv_rate_us).performClick();
        assertEquals("market://details?id=com.galrolio.myflash", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_later).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingStopsTorchAndBlinking() {
        ActivityController<MainActivity> controller = launch(true, android.Manifest.permission.CAMERA);
        MainActivity activity = controller.get();
        activity.btnFlash.performClick();
        activity.layoutFlash.performClick();
        controller.destroy();
        // A blink left pending would reopen the camera through setTorch, so the camera must still
        // be null after 2 s.
        idle(2000);
        assertNull(Utils.camera);
    }
}
