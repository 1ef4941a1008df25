/*
 * Full-screen settings dialog with two switches that save the call and message flash choices to
 * the preferences under the Constants keys. It also has a back button that closes it and a banner
 * ad loaded on creation.
 */
package com.galrolio.myflash;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MessageDialog extends Dialog {
    ImageView btnBack;
    SwitchCompat swCall;
    SwitchCompat swMessage;
    private AdView mAdView;

    /**
     * The context is final because the switch listeners read preferences through it after
     * construction.
     */
    public MessageDialog(final Context context) {
        super(context, R.style.AppTheme);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        setContentView(R.layout.dialog_message);

        btnBack = findViewById(R.id.btn_back);
        swCall = findViewById(R.id.sw_call);
        swMessage = findViewById(R.id.sw_message);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both switches default to true, matching the default CallReceiver uses, so an untouched
        // switch shows on and that flash is active. Checked state is set before the listeners are
        // attached, so this initial setChecked writes nothing back.
        swCall.setChecked(Utils.getPreferences(context).getBoolean(Constants.KEY_CALL, true));
        swMessage.setChecked(Utils.getPreferences(context).getBoolean(Constants.KEY_MESSAGE, true));

        swCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the next incoming call reads the new value.
                Utils.getPreferences(context).edit().putBoolean(Constants.KEY_CALL, isChecked).commit();
            }
        });

        swMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.getPreferences(context).edit().putBoolean(Constants.KEY_MESSAGE, isChecked).commit();
            }
        });

        //init ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }
}
