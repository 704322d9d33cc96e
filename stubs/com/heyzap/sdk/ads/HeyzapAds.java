package com.heyzap.sdk.ads;

import android.content.Context;

/**
 * Stand-in for the Heyzap ad network's SDK, not the real one: fetch makes an ad of that tag
 * available and says so; display of an available ad shows it and hides it, display of a missing
 * one fails to show. No ad is fetched from anywhere.
 */
public class HeyzapAds {
    public interface OnStatusListener {
        void onShow(String tag);
        void onClick(String tag);
        void onHide(String tag);
        void onFailedToShow(String tag);
        void onAvailable(String tag);
        void onFailedToFetch(String tag);
        void onAudioStarted();
        void onAudioFinished();
    }

    public interface OnIncentiveResultListener {
        void onComplete(String tag);
        void onIncomplete(String tag);
    }

    /**
     * Does nothing here, unlike the real SDK start.
     */
    public static void start(String publisherId, Context context, int flags) {
    }
}
