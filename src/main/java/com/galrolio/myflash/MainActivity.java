/*
 * Main screen with a torch toggle, a strobe slider, a screen-brightness slider, entries that open
 * ColorDialog and MessageDialog, an overflow popup for share, rate and more apps, and banner plus
 * interstitial ads. isOpenFlash is the shared state: the torch button flips it, and the strobe
 * controls only act while it is true. Permissions are requested as needed: camera on a torch tap,
 * phone state and SMS on every resume, and system-settings write access when brightness changes.
 * Back shows RateDialog rather than closing, and destroying the activity stops the flash through
 * Utils.
 */
package com.galrolio.myflash;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

    ImageView btnFlash;
    View layoutFlash;
    View layoutClour;
    View layoutMessage;
    View layoutSbFlash;
    View btnMore;
    SeekBar sbBrightness;
    SeekBar sbFlash;
    PopupWindow popupWindow;
    /**
     * Tracks whether the torch was turned on from this screen. The strobe slider and panel only
     * call Utils.setFlashCall while it is true.
     */
    boolean isOpenFlash = false;
    /**
     * Screen brightness on the 0–255 scale that setBrightness divides by. It is read from system
     * settings in onCreate and stays 0 if that read fails.
     */
    private int brightness;
    private ContentResolver cResolver;
    private Window window;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cResolver = getContentResolver();
        window = getWindow();

        // Switching to manual mode first lets a later brightness value take effect instead of
        // being overridden by automatic brightness. Writing system settings can throw when the app
        // lacks write access; any exception is only logged, which leaves brightness at 0.
        try {
            Settings.System.putInt(cResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);

        } catch (Exception e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }

        // The layout must be set and brightness read before initComponentView, which looks up the
        // views and sets the brightness slider from that value.
        setContentView(R.layout.activity_main);

        initComponentView();
        initViewListener();

        //init ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // The banner stays hidden until onAdLoaded shows it, so a failed load takes up no space on
        // screen.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        //init interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloading after each close keeps an interstitial ready for the next time a dialog opens.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    void initComponentView() {
        btnFlash = findViewById(R.id.btn_flash);
        layoutFlash = findViewById(R.id.layout_flash);
        layoutClour = findViewById(R.id.layout_clour);
        layoutMessage = findViewById(R.id.layout_message);
        sbBrightness = findViewById(R.id.sb_brightness);
        layoutSbFlash = findViewById(R.id.layout_sb_flash);
        sbFlash = findViewById(R.id.sb_flash);

        // setProgress clamps to the slider's range, so the value shown is limited by the layout's
        // max.
        sbBrightness.setProgress(brightness);
        btnMore = findViewById(R.id.btn_more);
    }

    void initViewListener() {
        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order. With no flash hardware, a toast is shown. Otherwise the
                // torch toggles when camera permission is granted or the system is below M, where
                // install-time grants apply. Failing both, the permission is requested and the
                // torch is not toggled on this tap, so the user taps again after granting.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    Toast.makeText(MainActivity.this, "Your device not support!!!", Toast.LENGTH_SHORT).show();
                } else if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    if (!isOpenFlash) {
                        isOpenFlash = true;
                        Utils.turnOnFlash();
                        btnFlash.setImageResource(R.drawable.button_white);
                    } else {
                        isOpenFlash = false;
                        Utils.turnOffFlash();
                        btnFlash.setImageResource(R.drawable.botton_5);
                    }
                } else {
                    // Only reached on M or later, where the Activity's own requestPermissions
                    // method exists.
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 5);
                }
            }
        });

        layoutFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the strobe panel with the torch on starts the strobe at the slider's
                // current speed; for example, max 100 and progress 80 give (100 - 80) * 10 = 200.
                // Closing the panel passes 0 to Utils.setFlashCall.
                if (layoutSbFlash.getVisibility() == View.VISIBLE) {
                    layoutSbFlash.setVisibility(View.GONE);
                    if (isOpenFlash) {
                        Utils.setFlashCall(0);
                    }
                } else {
                    layoutSbFlash.setVisibility(View.VISIBLE);
                    if (isOpenFlash) {
                        Utils.setFlashCall((sbFlash.getMax() - sbFlash.getProgress()) * 10);
                    }
                }
            }
        });

        sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is applied only when the thumb is released, not on every progress
                // change.
                setBrightness(seekBar.getProgress());
            }
        });

        sbFlash.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isOpenFlash) {
                    int delay = seekBar.getMax() - seekBar.getProgress();
                    // A slider at max would give 0; clamping it to 1 keeps the smallest value
                    // passed from here at 10.
                    if (delay == 0) {
                        delay = 1;
                    }
                    Utils.setFlashCall(10 * delay);
                }
            }
        });

        layoutClour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, and the interstitial opens over it when one has
                // loaded. If none has loaded yet, nothing extra happens.
                new ColorDialog(MainActivity.this).show();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMore();
            }
        });

        layoutMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MessageDialog(MainActivity.this).show();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
    }

    void showPopupMore() {
        // The popup is built lazily on the first tap and reused afterwards. The transparent
        // background plus the outside-touchable setting let a tap outside close it.
        if (popupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_more, null);
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(view);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View tvShare = view.findViewById(R.id.tv_share);
            View tvRate = view.findViewById(R.id.tv_rate);
            View tvMore = view.findViewById(R.id.tv_more);

            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.shareApp(MainActivity.this);
                    popupWindow.dismiss();
                }
            });

            tvRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.rateApp(MainActivity.this);
                    popupWindow.dismiss();
                }
            });

            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.moreApp(MainActivity.this);
                    popupWindow.dismiss();
                }
            });
        }
        // Repeated taps on the more button toggle the popup open and closed.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(btnMore);
        }
    }

    void setBrightness(int pro) {
        // The field is updated before the permission check, so it holds the requested value
        // whichever branch runs.
        brightness = pro;

        // On M and later, writing system settings needs a per-app grant that the user gives in the
        // system settings screen. Without it, that screen is opened and nothing is applied, so the
        // user must move the slider again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.this.startActivity(intent);
        } else {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            WindowManager.LayoutParams layoutpars = window.getAttributes();
            // Window brightness takes a 0–1 fraction: a progress of 128 gives 128 / 255 ≈ 0.50.
            // The float cast avoids integer division, which would give 0 for anything below 255.
            layoutpars.screenBrightness = brightness / (float) 255;
            window.setAttributes(layoutpars);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int permissionReadPhoneState = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE);
        // Each permission is asked for again on every resume while it stays denied. Request codes
        // 0 and 1 tell the two requests apart.
        if (permissionReadPhoneState != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE}, 0);
        }
        int permissionReceiveSms = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECEIVE_SMS);
        if (permissionReceiveSms != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECEIVE_SMS}, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. Only the later choice finishes it; more apps and
        // rate leave it open after the dialog dismisses itself.
        new RateDialog(this, new RateDialog.OnRateListener() {
            @Override
            public void onMoreAppClick() {
                Utils.moreApp(MainActivity.this);
            }

            @Override
            public void onRateUsClick() {
                Utils.rateApp(MainActivity.this);
            }

            @Override
            public void onLaterClick() {
                MainActivity.this.finish();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flash is driven through Utils rather than owned by this activity, so it is stopped
        // here when the activity is destroyed.
        Utils.stopFlash();
    }
}
