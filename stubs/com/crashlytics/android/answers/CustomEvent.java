package com.crashlytics.android.answers;

/** Part of the crash-report service's stand-in (see io.fabric.sdk.android.Fabric). */
public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String name) {
        super(name);
    }
}
