// Stand-in for Google Mobile Ads' InterstitialAd: no ad service exists here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "No ad service here; nothing loaded for " + adUnitId);
    }

    /**
     * Always false here. The library's returns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing here, while the library shows the loaded ad.
     */
    public void show() {
    }
}
