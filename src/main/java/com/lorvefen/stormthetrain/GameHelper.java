/*
 * Wraps one GoogleApiClient so that the player is signed in to the games service, either
 * automatically a limited number of times or when the player asks. setup must run before the other
 * client calls, because it creates the client and passes this helper as both its connection
 * callback and its failure callback. A failed connection either starts the platform's resolution
 * screen with RC_RESOLVE or reports failure to the listener. After RESULT_OK from that screen,
 * onActivityResult connects again. m_userInitiated and m_autoSignInAttempts decide whether a
 * failure may bring up the screen.
 */
package com.lorvefen.stormthetrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Play Games for GameCenter. onStart connects while an automatic sign-in
 * attempt remains; a connection that needs the player starts the sign-in screen with RC_RESOLVE,
 * whose result GameActivity routes back to onActivityResult.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    public static final String TAG = "Cabal/GameHelper";

    /** Request code of the sign-in screen. */
    static final int RC_RESOLVE = 9001;

    /**
     * onSignInSucceeded comes from onConnected. onSignInFailed comes when the resolution screen is
     * cancelled, or when a failure may not start the screen.
     */
    public interface GameHelperListener
    {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    private Activity m_activity;
    private int m_requestedClients;
    private boolean m_debugLog;
    private int m_maxAutoSignInAttempts = 3;
    /**
     * Counts the automatic failures that started the resolution screen. It only grows, so once it
     * reaches m_maxAutoSignInAttempts, onStart stops connecting and only beginUserInitiatedSignIn
     * connects.
     */
    private int m_autoSignInAttempts;
    private boolean m_userInitiated;
    private GoogleApiClient m_client;
    private GameHelperListener m_listener;

    public GameHelper(Activity activity, int clients)
    {
        m_activity = activity;
        m_requestedClients = clients;
    }

    public void enableDebugLog(boolean enabled)
    {
        m_debugLog = enabled;
    }

    public void setMaxAutoSignInAttempts(int max)
    {
        m_maxAutoSignInAttempts = max;
    }

    public void setup(GameHelperListener listener)
    {
        m_listener = listener;
        m_client = new GoogleApiClient(m_activity, this, this);
    }

    public GoogleApiClient getApiClient()
    {
        return m_client;
    }

    public void onStart(Activity activity)
    {
        // Takes the newest activity, since onConnectionFailed starts the resolution screen from
        // m_activity.
        m_activity = activity;
        if (m_autoSignInAttempts < m_maxAutoSignInAttempts)
        {
            debugLog("connecting, clients " + m_requestedClients);
            m_client.connect();
        }
    }

    public void onStop()
    {
        disconnect();
    }

    public void signOut()
    {
        if (m_client.isConnected())
        {
            Games.signOut(m_client);
        }
        disconnect();
    }

    public void disconnect()
    {
        m_client.disconnect();
    }

    public boolean isSignedIn()
    {
        return m_client != null && m_client.isConnected();
    }

    public boolean isConnecting()
    {
        return m_client.isConnecting();
    }

    public void beginUserInitiatedSignIn()
    {
        // Set before connecting so that a failure may start the screen even when the automatic
        // attempts are used up, and is not counted.
        m_userInitiated = true;
        m_client.connect();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        if (requestCode != RC_RESOLVE)
        {
            return;
        }
        debugLog("sign-in screen returned " + responseCode);
        // RESULT_OK connects again, which ends in onConnected or onConnectionFailed. Any other
        // code clears the player's flag and reports failure.
        if (responseCode == Activity.RESULT_OK)
        {
            m_client.connect();
        }
        else
        {
            m_userInitiated = false;
            m_listener.onSignInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        debugLog("connected");
        m_userInitiated = false;
        m_listener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        debugLog("connection failed: " + result.getErrorCode());
        // Only the player, or an automatic attempt that remains, may bring up the sign-in screen.
        if (m_userInitiated || m_autoSignInAttempts < m_maxAutoSignInAttempts)
        {
            // With the default maximum of 3 and two counted attempts, an automatic failure raises
            // the count to 3 and starts the screen. The next automatic failure finds 3 < 3 false
            // and reports failure instead.
            if (!m_userInitiated)
            {
                m_autoSignInAttempts++;
            }
            result.startResolutionForResult(m_activity, RC_RESOLVE);
        }
        else
        {
            m_listener.onSignInFailed();
        }
    }

    private void debugLog(String message)
    {
        if (m_debugLog)
        {
            Log.d(TAG, message);
        }
    }
}
