/*
 * Exit prompt with three choices. Each button dismisses the dialog first and then reports the
 * choice to the supplied listener, which decides what happens, such as MainActivity finishing on
 * later.
 */
package com.galrolio.myflash;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class RateDialog extends Dialog {
    /**
     * The delegate is dereferenced on every button click, so it must not be null.
     */
    public RateDialog(Context context, final OnRateListener delegate) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
        setContentView(R.layout.rate_dialog);

        findViewById(R.id.tv_more_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateDialog.this.dismiss();
                delegate.onMoreAppClick();
            }
        });

        findViewById(R.id.tv_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateDialog.this.dismiss();
                delegate.onRateUsClick();
            }
        });

        findViewById(R.id.tv_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateDialog.this.dismiss();
                delegate.onLaterClick();
            }
        });
    }

    /**
     * Callbacks for the three buttons. Exactly one fires per click, after the dialog is already
     * dismissed.
     */
    public interface OnRateListener {
        void onMoreAppClick();

        void onRateUsClick();

        void onLaterClick();
    }
}
