package com.crashlytics.android.core;

import android.util.Log;

/**
 * Part of the crash-report service's stand-in (see io.fabric.sdk.android.Fabric): keys and log
 * lines are logged under the tag "Crashlytics" instead of being attached to crash reports.
 */
public class CrashlyticsCore {
    private static final String TAG = "Crashlytics";

    public void setBool(String key, boolean value) {
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void setInt(String key, int value) {
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void setFloat(String key, float value) {
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void setString(String key, String value) {
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void log(int priority, String tag, String msg) {
        Log.i(TAG, "log " + priority + " " + tag + ": " + msg);
    }
}
