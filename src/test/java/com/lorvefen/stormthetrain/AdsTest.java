/*
 * Each test starts from the activity's m_adverts, initialised with false, and compares the full
 * ordered list of messages sent to native.
 */
package com.lorvefen.stormthetrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/** Job 14: the engine drives m_adverts; every ad event reaches native on the "advert" channel. */
public class AdsTest extends GameActivityTestCase {
    Ads ads;

    @Before
    public void initAds() {
        ads = field("m_adverts");
        ads.init(false);
    }

    @Test
    public void interstitialAndRewardedVideo() {
        // Fetching makes only the interstitial of that tag available; the rewarded video of the
        // same tag stays unavailable.
        ads.fetchInterstitial("level");
        assertTrue(ads.isInterstitialAvailable("level"));
        assertFalse(ads.isRewardedVideoAvailable("level"));
        ads.showInterstitial("level");
        // Showing uses the ad up, so it is no longer available.
        assertFalse(ads.isInterstitialAvailable("level"));
        ads.fetchRewardedVideo("bonus");
        assertTrue(ads.isRewardedVideoAvailable("bonus"));
        ads.showRewardedVideo("bonus");

        // An interstitial yields receive, show and hide. A rewarded video also sends audio start
        // and finish with 0, and a completion before its hide.
        assertEquals(Arrays.asList(advert("DidReceiveAdWithTag", "level"), advert("DidShowAdWithTag", "level"),
            advert("DidHideAdWithTag", "level"), advert("DidReceiveAdWithTag", "bonus"),
            advert("DidShowAdWithTag", "bonus"), advert("WillStartAudio", 0), advert("DidFinishAudio", 0),
            advert("DidCompleteAdWithTag", "bonus"), advert("DidHideAdWithTag", "bonus")), messages());
    }

    @Test
    public void showingAnAdThatWasNeverFetchedFails() {
        // Showing without a fetch sends a single failure message, with no show or hide.
        ads.showRewardedVideo("never");
        assertEquals(Arrays.asList(advert("DidFailToShowAdWithTag", "never")), messages());
    }

    /**
     * Expected message names get the advert_ prefix.
     */
    private String advert(String message, Object value) {
        return message("advert", "advert_" + message, value);
    }
}
