package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/** Part of the crash-report service's stand-in (see io.fabric.sdk.android.Fabric). */
public class Crashlytics extends Kit {
    public final CrashlyticsCore core = new CrashlyticsCore();
    public final Answers answers = new Answers();

    /** The kit that Fabric.with was given, or null before it. */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }
}
