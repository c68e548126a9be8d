package com.lanvozo.lockphotos.app;

import android.app.Application;

import com.billing.standin.Billing;

/**
 * Holds app-wide flags. isPremium comes from the billing service at start-up and is otherwise
 * set only after a paid purchase.
 */
public class MyApplication extends Application {
    /** In-app product that unlocks the Pro version. */
    public static final String PREMIUM_SKU = "premium";

    public static boolean isPremium;
    public static boolean isDebugMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        isPremium = Billing.isPurchased(this, PREMIUM_SKU);
    }
}
