// Stand-in for the Google Mobile Ads SDK ad listener, used because no registry serves the
// SDK the app was built against. All methods are empty; override what you need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** 3 means no fill. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
