package com.crashlytics.android.answers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Part of the crash-report service's stand-in (see io.fabric.sdk.android.Fabric): events are
 * logged under the tag "Answers" instead of being sent.
 */
public class Answers {
    private static final String TAG = "Answers";

    public static Answers getInstance() {
        return Crashlytics.getInstance().answers;
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.toString());
    }
}
