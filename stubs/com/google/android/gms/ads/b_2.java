// Stand-in for the Google Mobile Ads SDK ad listener, used because no registry serves the
// obfuscated SDK the app was built against. All methods are empty; override what you need.
package com.google.android.gms.ads;

public abstract class b_2 {

    /** The ad loaded. */
    public void a() {
    }

    /** The ad failed to load; 3 means no fill. */
    public void a(int errorCode) {
    }

    /** The ad was closed. */
    public void c() {
    }
}
