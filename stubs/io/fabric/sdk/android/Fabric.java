package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, the crash-report service's SDK, not the real one: it keeps the kits it is
 * given, and they log what they receive instead of reporting it.
 */
public class Fabric {
    private static Kit[] s_kits = new Kit[0];

    /**
     * Only stores kits; Fabric initializes them.
     */
    public static void with(Context context, Kit... kits) {
        s_kits = kits;
    }

    /** The kit of that type given to with, or null. */
    public static <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : s_kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
