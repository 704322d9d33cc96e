package io.fabric.sdk.android;

/** Part of the crash-report service's stand-in (see Fabric): what Fabric.with takes. */
public abstract class Kit {
}
