// Stand-in for the Google Mobile Ads SDK interstitial request, used because no registry serves
// the obfuscated SDK the app was built against. It only records the test device ids.
package com.google.android.gms.ads.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class d {

    private final List<String> testDevices;

    private d(List<String> testDevices) {
        this.testDevices = Collections.unmodifiableList(new ArrayList<String>(testDevices));
    }

    /** Builder for {@link d}. */
    public static class a_2 {

        private final List<String> testDevices = new ArrayList<String>();

        /** Adds a test device id. */
        public a_2 a(String testDeviceId) {
            testDevices.add(testDeviceId);
            return this;
        }

        /** Builds the request. */
        public d a() {
            return new d(testDevices);
        }
    }
}
