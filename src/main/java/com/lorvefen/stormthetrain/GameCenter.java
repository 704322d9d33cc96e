/*
 * Wraps a GameHelper for Google Play Games. init binds it to the activity and registers this
 * object as its listener, and login and deinit start and stop the connection. Score and
 * achievement updates happen only when signed in. The two display methods open their screen when
 * signed in and otherwise begin a user-initiated sign-in. Leaderboard and achievement IDs arrive
 * as Android string resource names and are resolved by getIDString. A successful sign-in is
 * reported to GameActivity, which passes it on to native code.
 */
package com.lorvefen.stormthetrain;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;

public class GameCenter implements GameHelper.GameHelperListener
{
    public static final String TAG = "Cabal/GameCenter";
    /**
     * Bit flags for GameHelper client types. Only CLIENT_GAMES is requested, through
     * m_requestedClients.
     */
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;
    public static final int CLIENT_APPSTATE = 0x04;
    public static final int CLIENT_ALL = 0x0F;

    /**
     * Request codes for the achievements and leaderboard screens. GameActivity.onActivityResult
     * checks incoming results against them.
     */
    static final int AC_REQUEST = 211291;
    static final int LB_REQUEST = 131293;
    
    protected int m_requestedClients = CLIENT_GAMES;
    protected GameHelper m_helper;
    private GameActivity m_activity;

    public GameCenter()
    {

    }
    
    public void init(GameActivity a, boolean auto)
    {
    	m_activity = a;
    	
    	// m_activity is assigned first because getGameHelper builds the helper from it.
    	if (m_helper == null)
    	{
    	    getGameHelper();
    	}
    	
    	if (!auto)
    	{
    		// Reached when the saved playLogin flag is false.
    		m_helper.setMaxAutoSignInAttempts(0);
    	}
    	
    	m_helper.setup(this);
    }
    
    /** Sign in into game center*/
    public void login()
    {
    	m_helper.onStart(m_activity);
    }

    /** Log out of game center*/   
    public void deinit()
    {
    	m_helper.signOut();
    	m_helper.onStop();
    }
    
    /**Post a score to the leaderboard*/
    public void submitScore(String leaderboardID, long score)
    {
    	Log.d(TAG, "submitting score: " + score + " to leaderboard " + leaderboardID);
        // Does nothing when not signed in. The pending result from submitScoreImmediate is not
        // awaited.
        if (isAuthenticated())
            Games.Leaderboards.submitScoreImmediate(m_helper.getApiClient(), getIDString(leaderboardID), score);
    }

    /**Display achievements, or start sign in if not authenticated*/
    public void display()
    {
    	Log.d(TAG, "started trying to display");
	    if (isAuthenticated()) {
			Log.d(TAG, "we are authenticated");
			m_activity.startActivityForResult(Games.Achievements.getAchievementsIntent(m_helper.getApiClient()), AC_REQUEST);
	    } else if (!m_helper.isConnecting()) {
			Log.d(TAG, "starting sign in");
			// Sign-in is begun only when no connection attempt is in progress, so a call made
			// during one does nothing.
			m_helper.beginUserInitiatedSignIn();
	    }
    }

    /**Display the leaderboard, or start sign in if not authenticated*/    
    public void displayLeaderboard(String leaderboardName)
    {
        Log.d(TAG, "cat = " + leaderboardName);

        if (isAuthenticated())
        {          
            m_activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(m_helper.getApiClient(),
            		getIDString(leaderboardName)), LB_REQUEST);
        }
        else if (!m_helper.isConnecting())
        {
            m_helper.beginUserInitiatedSignIn();
        }
    }
    
    /**Post achievement progress to game center*/
    public void reportAchievementProgress(final String achID, int percentage)
    {
    	if (isAuthenticated()) {
            // The percentage argument is sent as the achievement's step count, so 40 sets it to
            // step 40 of whatever total the achievement defines. The callback logs only when the
            // status is STATUS_OK.
            PendingResult<Achievements.UpdateAchievementResult> result = 
            Games.Achievements.setStepsImmediate(m_helper.getApiClient(), 
        		getIDString(achID), 
        		percentage);
        
	        // Optionally, add callbacks.
	        result.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
	            @Override
	            public void onResult(Achievements.UpdateAchievementResult result) {
	                final Status status = result.getStatus();
	                if (status.getStatusCode() == GamesStatusCodes.STATUS_OK) {
	                    Log.d(TAG, achID+" update successful");
	                }
	            }
	        });
    	}
    	else {
    		Log.d(TAG, "GameCenter not authenticated");
    	}
      }
    
    public boolean isAuthenticated()    {
        return m_helper.isSignedIn();
    }

    public void achievementsPurge()
    {

    }
    
    public GameHelper getGameHelper() {
        // Created lazily on first use and reused afterwards. It reads m_activity, so that field
        // must be set first.
        if (m_helper == null) {
            m_helper = new GameHelper(m_activity, m_requestedClients);
            m_helper.enableDebugLog(true);
        }
        return m_helper;
    }

    @Override
    public void onSignInFailed() {
        Log.d(TAG, "can't sign in");
    }

    @Override
    public void onSignInSucceeded() {
        Log.d(TAG, "sign in successful");
        // Propagates sign-in to native code through GameActivity.isLoggedIn.
        m_activity.isLoggedIn(true);
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // If no helper exists yet, one is built and set up here so the result can still be
        // forwarded.
        if (m_helper == null) {
            getGameHelper();
            m_helper.setup(this);
        }
        m_helper.onActivityResult(requestCode, responseCode, intent);
    }
    
    private String getIDString(String resName)
    {
    	// The name is resolved to a string resource ID and then to that resource's value. An
    	// unknown name gives ID 0, and getString then throws Resources.NotFoundException.
    	int id = m_activity.getResources().getIdentifier(resName, "string", m_activity.getPackageName());
    	return m_activity.getResources().getString(id);
    }
}
