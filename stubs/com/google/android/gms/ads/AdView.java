/** Stand-in for AdMob's banner view (ad service, not rebuilt): a plain "Banner ad" placeholder. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setText("Banner ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setPadding(8, 8, 8, 8);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only logs, while the real AdView fetches and displays an ad.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdMob", "banner loadAd " + adUnitId);
    }
}
