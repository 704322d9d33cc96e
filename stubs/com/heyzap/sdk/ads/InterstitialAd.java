/*
 * Here display calls onHide before returning, while the real SDK calls it later.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

/** Part of the ad network's stand-in (see HeyzapAds): interstitials. */
public class InterstitialAd {
    private static final AdUnit s_ads = new AdUnit();

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        s_ads.listener = listener;
    }

    public static void fetch(String tag) {
        s_ads.fetch(tag);
    }

    public static boolean isAvailable(String tag) {
        return s_ads.isAvailable(tag);
    }

    public static void display(Activity activity, String tag) {
        if (s_ads.show(tag)) {
            s_ads.listener.onHide(tag);
        }
    }
}
