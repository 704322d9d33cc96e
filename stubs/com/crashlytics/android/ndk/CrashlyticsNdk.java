package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/** Part of the crash-report service's stand-in (see io.fabric.sdk.android.Fabric): native crashes. */
public class CrashlyticsNdk extends Kit {
}
