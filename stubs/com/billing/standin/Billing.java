/*
 * Stand-in for the app store's in-app billing, which can't be had here. It always answers
 * unpaid; only a test's own call to setPaidForTest(true) makes it answer paid.
 */
package com.billing.standin;

import android.app.Activity;
import android.content.Context;

public class Billing {
    private static boolean paid = false;

    /** Whether the product has been bought. */
    public static boolean isPurchased(Context context, String sku) {
        return paid;
    }

    /** Requests the purchase; true only when it was paid. */
    public static boolean purchase(Activity activity, String sku) {
        return paid;
    }

    /** For tests only. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
