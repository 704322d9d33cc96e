/*
 * Bridges the Heyzap ad SDK to the game's message channel. init looks up a channel ID and one
 * message ID per event by name through GameActivity, starts the SDK and registers two listeners.
 * After that, each SDK callback is forwarded to the game as a message that carries the ad's
 * placement tag. The fetch, availability and show methods pass a tag straight to the interstitial
 * or incentivized ad classes, and their outcomes arrive later through those listeners. init
 * therefore has to run before the other methods, so that the listeners are registered and the IDs
 * are resolved instead of still being zero.
 */
package com.lorvefen.stormthetrain;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;

public class Ads
{
	public static final String TAG = "Cabal/Ads";
	
	private GameActivity m_activity;
	
	// IDs for game messaging.
	private int ms_channelID;
	private int ms_messageDidShowAdWithTag;
	private int ms_messageDidFailToShowAdWithTag;
	private int ms_messageDidReceiveAdWithTag;
	private int ms_messageDidFailToReceiveAdWithTag;
	private int ms_messageDidClickAdWithTag;
	private int ms_messageDidHideAdWithTag;
	private int ms_messageWillStartAudio;
	private int ms_messageDidFinishAudio;
	private int ms_messageDidCompleteAdWithTag;
	private int ms_messageDidFailToCompleteAdWithTag;
	
	/**
	 * Both listeners are kept in fields and the same instances are registered in init. One status
	 * listener serves interstitials and rewarded videos alike.
	 */
	private HeyzapAds.OnStatusListener m_onStatusListener;
	private HeyzapAds.OnIncentiveResultListener m_onIncentiveResultListener;
	
	//==========================
	//==========================	
	public Ads(GameActivity activity)
	{
		m_activity = activity;
	}
	
	//==========================
	//==========================	
	public void init(boolean debug)
	{
		// Each ID is fetched by its string name from the activity's messaging layer, so these
		// strings are the contract with the game code that receives the messages.
		ms_channelID                         = m_activity.gameMessage_GetChannelID("advert");
		ms_messageDidShowAdWithTag           = m_activity.gameMessage_GetMessageID("advert_DidShowAdWithTag");
		ms_messageDidFailToShowAdWithTag     = m_activity.gameMessage_GetMessageID("advert_DidFailToShowAdWithTag");
		ms_messageDidReceiveAdWithTag        = m_activity.gameMessage_GetMessageID("advert_DidReceiveAdWithTag");
		ms_messageDidFailToReceiveAdWithTag  = m_activity.gameMessage_GetMessageID("advert_DidFailToReceiveAdWithTag");	
		ms_messageDidClickAdWithTag          = m_activity.gameMessage_GetMessageID("advert_DidClickAdWithTag");	
		ms_messageDidHideAdWithTag           = m_activity.gameMessage_GetMessageID("advert_DidHideAdWithTag");
		ms_messageWillStartAudio             = m_activity.gameMessage_GetMessageID("advert_WillStartAudio");
		ms_messageDidFinishAudio             = m_activity.gameMessage_GetMessageID("advert_DidFinishAudio");
		ms_messageDidCompleteAdWithTag       = m_activity.gameMessage_GetMessageID("advert_DidCompleteAdWithTag");
		ms_messageDidFailToCompleteAdWithTag = m_activity.gameMessage_GetMessageID("advert_DidFailToCompleteAdWithTag");
		
		HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", m_activity, 1);

		// Each tagged callback sends its own message ID with the placement tag as a String
		// payload, so the game can match the event to the request it made under that tag.
		m_onStatusListener = new HeyzapAds.OnStatusListener() {
			@Override
			public void onShow(final String tag){
				m_activity.gameMessage_Send(ms_channelID, ms_messageDidShowAdWithTag, tag);
			}

			@Override
			public void onFailedToShow(final String tag){		
				m_activity.gameMessage_Send(ms_channelID, ms_messageDidFailToShowAdWithTag, tag);
			}

			@Override
			public void onAvailable(final String tag){			
				m_activity.gameMessage_Send(ms_channelID, ms_messageDidReceiveAdWithTag, tag);
			}

			@Override
			public void onFailedToFetch(final String tag){
				m_activity.gameMessage_Send(ms_channelID, ms_messageDidFailToReceiveAdWithTag, tag);
			}

			@Override
			public void onClick(final String tag){
				m_activity.gameMessage_Send(ms_channelID, ms_messageDidClickAdWithTag, tag);	
			}

			@Override
			public void onHide(final String tag){
				m_activity.gameMessage_Send(ms_channelID, ms_messageDidHideAdWithTag, tag);	
			}

			// Audio callbacks receive no tag, so they use the int overload of gameMessage_Send
			// with a payload of 0.
			@Override
			public void onAudioStarted() {
				m_activity.gameMessage_Send(ms_channelID, ms_messageWillStartAudio, 0);
			}

			@Override
			public void onAudioFinished() {
				m_activity.gameMessage_Send(ms_channelID, ms_messageDidFinishAudio, 0);
			}
		};
		
		m_onIncentiveResultListener = new HeyzapAds.OnIncentiveResultListener() {
			@Override
			public void onComplete(String tag) {
				m_activity.gameMessage_Send(ms_channelID, ms_messageDidCompleteAdWithTag, tag);
			}
			@Override
			public void onIncomplete(String tag) {
				m_activity.gameMessage_Send(ms_channelID, ms_messageDidFailToCompleteAdWithTag, tag);
			}
		};
				
		// Interstitials and incentivized ads share one status listener, so a show, fetch, click or
		// hide message looks the same for both kinds and only the tag tells them apart. Completion
		// results are wired only for incentivized ads.
		InterstitialAd.setOnStatusListener(m_onStatusListener);
		IncentivizedAd.setOnStatusListener(m_onStatusListener);
		IncentivizedAd.setOnIncentiveResultListener(m_onIncentiveResultListener);
	}
	
	//=========================
	//=========================	
	public void fetchInterstitial(String tag)
	{
		// Nothing is returned here; success or failure is reported through the status listener
		// registered in init.
		InterstitialAd.fetch(tag);
	}
	
	//=========================
	//=========================
	public void fetchRewardedVideo(String tag)
	{
		IncentivizedAd.fetch(tag);
	}
	
	//=========================
	//=========================
	public boolean isInterstitialAvailable(String tag)
	{
		return InterstitialAd.isAvailable(tag);
	}
	
	//=============================
	//=============================
	public boolean isRewardedVideoAvailable(String tag)
	{
		return IncentivizedAd.isAvailable(tag);
	}
	
	//=============================
	//=============================
	public void showInterstitial(String tag)
	{
		// The ad is displayed over m_activity, and the outcome messages come back through the
		// status listener rather than a return value.
		InterstitialAd.display(m_activity, tag);
	}
	
	//=============================
	//=============================
	public void showRewardedVideo(String tag)
	{
		// Rewarded videos report through the status listener and, in addition, through the
		// incentive listener's onComplete or onIncomplete.
		IncentivizedAd.display(m_activity, tag);
	}
}
