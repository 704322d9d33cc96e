/*
 * Thin wrapper over Fabric's Crashlytics and Answers kits. init registers Crashlytics, with its
 * NDK kit, against the activity. The set and log methods attach keyed values and log lines to
 * crash reports, and the answers methods record purchase and custom analytics events. The other
 * methods reach the kits through their getInstance accessors, so init has to run first.
 */
package com.lorvefen.stormthetrain;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.Currency;

public class FabricWrapper
{
	public static final String TAG = "Cabal/FabricWrapper";
	
	private GameActivity m_activity;
	
	//=============================
	//=============================
	public FabricWrapper(GameActivity activity)
	{
		m_activity 	= activity;
	}

	//=============================
	//=============================
	public void init()
	{
		Log.d(TAG, "Initialising Fabric");
		// CrashlyticsNdk is included so that crashes in native code are captured as well as Java
		// ones.
		Fabric.with(m_activity, new Crashlytics(), new CrashlyticsNdk());
	}
	
	//=============================
	//=============================	
	public void setBoolForKey(String key, boolean val) 
	{
		Crashlytics.getInstance().core.setBool(key, val);
	}

	//=============================
	//=============================		
	public void setIntForKey(String key, int val) 
	{
		Crashlytics.getInstance().core.setInt(key, val);
	}

	//=============================
	//=============================	
	public void setRealForKey(String key, float val) 
	{
		Crashlytics.getInstance().core.setFloat(key, val);
	}
	
	//=============================
	//=============================	
	public void setStringForKey(String key, String val) 
	{
		Crashlytics.getInstance().core.setString(key, val);
	}
	
	//=============================
	//=============================	
	public void log(String text) 
	{
		// Entries are recorded at DEBUG priority under this class's TAG.
		Crashlytics.getInstance().core.log(Log.DEBUG, TAG, text);
	}
	
	//=============================
	//=============================
	public void answers_inAppPurchase(String price, String currency, String code, String name,String type,String source)
	{
		// price must parse as a decimal, for example "0.99", and currency must be an ISO 4217 code
		// such as "USD". Otherwise the BigDecimal constructor or Currency.getInstance throws
		// before anything is logged. Every event is marked successful, and source is stored as a
		// custom attribute.
		Answers.getInstance().logPurchase(new PurchaseEvent()
		    .putItemPrice(new BigDecimal(price))
		    .putCurrency(Currency.getInstance(currency))
		    .putItemName(name)
		    .putItemType(type)
		    .putItemId(code)
		    .putSuccess(true)
		    .putCustomAttribute("source", source));
	}
	
	//=============================
	//=============================
	public void answers_videoWatched(String rewardgiven)
	{
		Answers.getInstance().logCustom(new CustomEvent("VideoWatched")
		.putCustomAttribute("reward", rewardgiven));
	}
	
	//=============================
	//=============================
	public void answers_characterBought(String name, String currency)
	{
		// The currency argument is recorded under the attribute name source, not currency.
		Answers.getInstance().logCustom(new CustomEvent("CharacterBought")
		.putCustomAttribute("name",name)
		.putCustomAttribute("source",currency));
	}
}
