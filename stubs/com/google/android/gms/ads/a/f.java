// Stand-in for the Google Mobile Ads SDK interstitial ad, used because no registry serves the
// obfuscated SDK the app was built against. Nothing ever fills, so it is never loaded or shown.
package com.google.android.gms.ads.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.b_2;

public class f {

    private String adUnitId;
    private b_2 listener;

    public f(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener. */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** Loads: nothing ever fills, so the listener is told a(3) on the main looper. */
    public void a(d request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(3);
                }
            }
        });
    }

    /** Is an ad loaded: never, since nothing fills. */
    public boolean a() {
        return false;
    }

    /** Shows the ad: there is never one to show. */
    public void b() {
    }
}
