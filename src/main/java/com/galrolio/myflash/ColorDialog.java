/*
 * Shows a full-screen color panel that can blink. A color button reveals the cover and the control
 * button, and the control button toggles the slider panel. Releasing the slider restarts a
 * repeating CountDownTimer that toggles a black overlay. The first back press hides everything and
 * stops the blinking, a second one closes the dialog, and the dismiss listener cancels the timer.
 */
package com.galrolio.myflash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.SeekBar;

public class ColorDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    View colorCover;
    View btnButton;
    View layoutSbFlash;
    SeekBar sbFlash;
    /**
     * Only one timer runs at a time, because setFlashCall cancels the previous one before
     * replacing it.
     */
    CountDownTimer countDownTimer;
    View viewBlack;

    public ColorDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        setContentView(R.layout.dialog_color);

        initComponentView();
        initViewListener();
        // Registers itself so that closing the dialog by any route stops the blink timer.
        setOnDismissListener(this);
    }

    void initComponentView() {
        colorCover = findViewById(R.id.color_cover);
        btnButton = findViewById(R.id.btn_button);
        layoutSbFlash = findViewById(R.id.layout_sb_flash);
        sbFlash = findViewById(R.id.sb_flash);
        viewBlack = findViewById(R.id.view_black);
    }

    void initViewListener() {
        findViewById(R.id.color_red).setOnClickListener(this);
        findViewById(R.id.color_green).setOnClickListener(this);
        findViewById(R.id.color_blue).setOnClickListener(this);
        findViewById(R.id.color_black).setOnClickListener(this);

        btnButton.setOnClickListener(this);

        sbFlash.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The period shrinks as the slider moves right: with max 100 and progress 70 it is
                // (100 - 70) * 10 = 300 ms. Progress at max gives 0, which setFlashCall raises to
                // 10 ms.
                setFlashCall((seekBar.getMax() - seekBar.getProgress()) * 10);
            }
        });
    }

    void onButtonClick() {
        // Hiding the panel also stops the blinking and clears the overlay. Showing it again does
        // not restart the timer until the slider is released again.
        if (layoutSbFlash.getVisibility() == View.VISIBLE) {
            layoutSbFlash.setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                viewBlack.setVisibility(View.GONE);
            }
        } else {
            layoutSbFlash.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including one on the control button, makes the cover and the control button
        // visible before the switch picks what to do.
        colorCover.setVisibility(View.VISIBLE);
        btnButton.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.color_red:
                colorCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.redColor));
                break;
            case R.id.color_green:
                colorCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.greenColor));
                break;
            case R.id.color_blue:
                colorCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueColor));
                break;
            case R.id.color_black:
                colorCover.setBackgroundColor(Color.WHITE);
                break;

            case R.id.btn_button:
                onButtonClick();
                break;
        }
    }

    public void setFlashCall(int miliSecond) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Zero is raised to 10 ms, the same period one slider step from max gives.
        if (miliSecond == 0) {
            miliSecond = 10;
        }
        // The interval equals the duration, so onTick does no useful work and each period ends in
        // onFinish.
        countDownTimer = new CountDownTimer(miliSecond, miliSecond) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // A CountDownTimer runs only once, so restarting it here makes it repeat. Each
                // finish flips the black overlay, giving one on/off half-cycle per period.
                countDownTimer.start();
                if (viewBlack.getVisibility() == View.VISIBLE) {
                    viewBlack.setVisibility(View.GONE);
                } else {
                    viewBlack.setVisibility(View.VISIBLE);
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {
        // The first back press only resets the cover, the panel and the blinking. The dialog
        // closes only when the cover is already hidden.
        if (colorCover.getVisibility() == View.VISIBLE) {
            colorCover.setVisibility(View.GONE);
            btnButton.setVisibility(View.GONE);
            layoutSbFlash.setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            viewBlack.setVisibility(View.GONE);
        } else {
            dismiss();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
