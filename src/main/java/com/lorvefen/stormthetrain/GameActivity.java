/*
 * The game's main Android activity, built on the engine's MainActivity. It creates the ad,
 * purchase, social, Play Games and crash-reporting helpers, exposes public methods that the engine
 * calls, and passes results back to native code through its native methods. Most Play Games calls
 * are gated by m_loginOnStart. That flag starts from the saved playLogin preference and turns true
 * once the player opens achievements or leaderboards. onPause saves the current sign-in state as
 * the next launch's value. Activity results go to IAP first, then to the Play Games screens, then
 * to the sign-in resolution flow, and otherwise to MainActivity.
 */
package com.lorvefen.stormthetrain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.lorvefen.cabal.cacore.MainActivity;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.savegame.SavesRestoringPortable;

public class GameActivity extends MainActivity
{
	public static final String TAG = "Cabal/GameActivity";
	public static final String PREFS_NAME = "LoginPrefs";
	
	private Ads m_adverts;
	private IAP m_iap;
	private Social m_social;
	private GameCenter m_gameCenter;
	private FabricWrapper m_fabric;
	/**
	 * When false, initGameCenter, deinitGameCenter, submitScore and reportAchievementProgress do
	 * nothing.
	 */
	private boolean m_loginOnStart;
	
	private int m_nativeHandle;

	//=========================
	//=========================
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{   
		SavesRestoringPortable.DoSmth(this);
		m_fabric = new FabricWrapper(this);
		
		super.onCreate(savedInstanceState);
		
		m_adverts 	= new Ads(this);
		m_iap 		= new IAP(this);
		m_social 	= new Social(this);
		m_gameCenter = new GameCenter();
		
		// The preferences are private to the app. With no stored value, as on a first run,
		// playLogin reads as true, so automatic sign-in stays enabled.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
        m_loginOnStart = settings.getBoolean("playLogin", true);
        
		// With auto false, GameCenter limits automatic sign-in attempts to zero, leaving sign-in
		// to the display methods.
		m_gameCenter.init(this, m_loginOnStart);
        
        //Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	//==============================
	//==============================
    @Override
    public void onNewIntent(Intent intent) 
    {
        // Only stores the new intent so that later getIntent calls return it.
        setIntent(intent);
    }
    
    //==============================
  	//==============================
    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Saving whether the player is signed in now means a player who was not signed in at pause
        // starts the next launch with the gated Play Games calls disabled.
        editor.putBoolean("playLogin", m_gameCenter.isAuthenticated());

        // commit writes synchronously before onPause returns, unlike apply.
        editor.commit();
        
    }
	
    //==============================
    //==============================
	@Override
	public void onDestroy()
	{
		// GameCenter.deinit signs the player out and stops the helper. It runs here regardless of
		// m_loginOnStart.
		m_iap.deinit();	
		m_gameCenter.deinit();
		super.onDestroy();
	}
	
	//=============================
	//=============================
	public boolean isAppInstalled(String packageName) 
	{
		// The result is true only if the package manager knows packageName.
		boolean isInstalled = false;
		
		try
		{
		     getPackageManager().getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
		     Log.d(TAG,"Checking if app is installed (it is): " + packageName);
	         isInstalled = true; 
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	    	Log.d(TAG,"Checking if app is installed (it is NOT): " + packageName);
	        isInstalled = false;
	    }
		
	    
		return isInstalled;
	}

	//=============================
	//=============================
	public void sendEmail(String subject, String msg, String address)
	{
		// Subject, address and message are each optional and added only when non-null. EXTRA_EMAIL
		// expects an array, so the single address is wrapped.
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setType("text/plain");
		i.setData(Uri.parse("mailto:")); // only email apps handle this
		
		if (subject != null)
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		if (address != null)
		{
			String[] sendTo = { address };
			i.putExtra(Intent.EXTRA_EMAIL, sendTo);
		}
		
		if (msg != null)
			i.putExtra(Intent.EXTRA_TEXT, msg);
		
		// Verify that the intent will resolve to an activity
		if (i.resolveActivity(getPackageManager()) != null) 
		{
			// When no app can handle the intent, nothing is started and the call has no effect.
			startActivity(i);
		}
	}
	
	//=============================
	//=============================
	@Override
	public void gameMessage_Send(int channelID, int messageID, int payload)
	{
		super.gameMessage_Send(channelID, messageID, payload);
	}

	//=============================
	//============================= Useful for sending and receiving Strings
	@Override
	public void gameMessage_Send(int channelID, int messageID, String payload)
	{
		super.gameMessage_Send(channelID, messageID, payload);
	}

	//=============================
	//=============================
	@Override
	public int gameMessage_GetChannelID(String channelName)
	{
		return super.gameMessage_GetChannelID(channelName);
	}

	//=============================
	//=============================
	@Override
	public int gameMessage_GetMessageID(String messageName)
	{
		return super.gameMessage_GetMessageID(messageName);
	}	
	
	//=============================
	//=============================
	public void initGameCenter()
	{
		// Skipped while m_loginOnStart is false. The same gate applies to deinitGameCenter,
		// submitScore and reportAchievementProgress.
		if (m_loginOnStart)
		{
			m_gameCenter.login();
		}
	}
	
	//=============================
	//=============================
	public void deinitGameCenter()
	{
		if (m_loginOnStart)
		{
			m_gameCenter.deinit();
		}
		
	}
	
	//=============================
	//=============================
	public void submitScore(String cat, long score)
	{
		if (m_loginOnStart)
		{
			m_gameCenter.submitScore(cat, score);
		}
		
	}
	
	//=============================
	//=============================
	public void displayAchievements()
	{		
		m_gameCenter.display();
		// Opening this screen counts as opting in. The flag turns true even if display only begins
		// sign-in, so the gated calls go through for the rest of the session.
		m_loginOnStart = true;
	}
	
	//=============================
	//=============================
	public void displayLeaderboard(String title)
	{
		m_gameCenter.displayLeaderboard(title);
		m_loginOnStart = true;
	}

	//=============================
	//=============================
	public void reportAchievementProgress(String achID, int percentage)
	{
		if (m_loginOnStart)
		{
			m_gameCenter.reportAchievementProgress(achID, percentage);
		}
	}
	
	//=============================
	//=============================
	public boolean isPlayerAuthenticated()
	{
		return m_gameCenter.isAuthenticated();
	}
	
	//=============================
	//=============================
	public void isLoggedIn(boolean status)
	{		
		// Forwards the sign-in state to native code. GameCenter calls this with true on sign-in,
		// and onActivityResult calls it with false when a reconnect is required.
		SetPlayLogInNative(status);
	}
	
	//=============================
	//=============================
	private native void SetPlayLogInNative(boolean loggedIn);
	
	//=============================
	//=============================
	public void startAsyncRequest(String url)
	{
		// A new task is needed per request, because an AsyncTask instance can execute only once.
		// init comes before execute so onPostExecute can reach this activity.
		AsyncHTTP asyncRequest = new AsyncHTTP();
		
		asyncRequest.init(this);
		asyncRequest.execute(url);
	}
	
	//=============================
	//=============================
	public void postHTTPResponse(byte[] response)
	{
	
		// A null response means the request or the read failed, and native code is then not called
		// at all.
		if(response != null)
		{
			HTTPResponseNative(response);
		}
	}
	
	//=============================
	//=============================
	private native void HTTPResponseNative(byte[] response);
	
	//=============================
	//=============================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG + "/IAP", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		// Pass on the activity result to the helper for handling
		if (m_iap.handleActivityResult(requestCode, resultCode, data))
		{
			Log.d(TAG, "onActivityResult handled by IAP");
		}
		else if (requestCode == GameCenter.AC_REQUEST || requestCode == GameCenter.LB_REQUEST)
		{
			//Handle achievements
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			{				
				// A reconnect-required result from the achievements or leaderboard screen
				// disconnects the helper and tells native code the player is logged out.
				m_gameCenter.getGameHelper().disconnect();
				Log.d(TAG + "/GameCenter", "disconnected");
				isLoggedIn(false);
			}
			else
			{
				// Other results from those two screens go to GameCenter, which creates and sets up
				// its helper if needed before forwarding them.
				m_gameCenter.onActivityResult(requestCode, resultCode, data);	
			}			
		}
		else
		{
			// Called only for its side effect of creating the helper if it does not exist yet.
			m_gameCenter.getGameHelper();
			// sign-in resolution request of the game helper
			if (requestCode == GameHelper.RC_RESOLVE)
			{
				// Only RC_RESOLVE results reach GameCenter here; everything else falls through to
				// MainActivity.
				m_gameCenter.onActivityResult(requestCode, resultCode, data);
			}
			else
			{
				// otherwise, let parent handle
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
