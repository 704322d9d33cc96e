/*
 * Starts Fabric with the Crashlytics Java and NDK kits, then forwards custom keys and log lines to
 * the Crashlytics core so crash reports carry game state. init must run before the other methods,
 * which all reach the shared Crashlytics instance.
 */
package com.lorvefen.stormthetrain;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsControl
{
    public void init(Activity activity)
    {
        Fabric.with(activity, new Crashlytics(), new CrashlyticsNdk());
    }

    public void setBoolKey(String key, boolean value)
    {
        Crashlytics.getInstance().core.setBool(key, value);
    }

    public void setIntKey(String key, int value)
    {
        Crashlytics.getInstance().core.setInt(key, value);
    }

    public void setRealKey(String key, float value)
    {
        Crashlytics.getInstance().core.setFloat(key, value);
    }

    public void setStringKey(String key, String value)
    {
        Crashlytics.getInstance().core.setString(key, value);
    }

    public void log(String msg)
    {
        // The line is recorded at debug level under a fixed tag and attached to the next crash
        // report.
        Crashlytics.getInstance().core.log(Log.DEBUG, "Cabal/Crashlytics", msg);
    }
}
