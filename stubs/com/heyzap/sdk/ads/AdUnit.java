package com.heyzap.sdk.ads;

import java.util.HashSet;
import java.util.Set;

/** Part of the ad network's stand-in: the ads of one kind that were fetched and not yet shown. */
class AdUnit {
    HeyzapAds.OnStatusListener listener;
    private final Set<String> m_available = new HashSet<String>();

    void fetch(String tag) {
        m_available.add(tag);
        listener.onAvailable(tag);
    }

    boolean isAvailable(String tag) {
        return m_available.contains(tag);
    }

    /** Shows the ad of that tag and uses it up; false, after onFailedToShow, when there is none. */
    boolean show(String tag) {
        if (!m_available.remove(tag)) {
            listener.onFailedToShow(tag);
            return false;
        }
        listener.onShow(tag);
        return true;
    }
}
