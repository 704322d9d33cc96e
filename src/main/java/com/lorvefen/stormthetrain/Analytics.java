/*
 * Wraps the Flurry analytics agent: init configures and starts it, logEvent sends a plain event,
 * and startEvent, addParam and endEvent build one parameterized event in a shared map.
 */
package com.lorvefen.stormthetrain;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class Analytics
{
    public static final String TAG = "Cabal/Analytics";

    private GameActivity m_activity;

    private HashMap<String, String> m_eventParams;

    public Analytics(GameActivity activity)
    {
        m_activity = activity;
    }

    public void init(String uid, boolean debug)
    {
        if (debug)
        {
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setLogLevel(Log.VERBOSE);
        }

        // Returning from the background within 40000 ms continues the same Flurry session instead
        // of starting a new one.
        FlurryAgent.setContinueSessionMillis(40000);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.init(m_activity, uid);
    }

    public void logEvent(String eventName)
    {
        FlurryAgent.logEvent(eventName);
    }

    public void startEvent()
    {
        m_eventParams = new HashMap<String, String>();
    }

    public void addParam(String param, String val)
    {
        // Call startEvent first, because the map is null before it and again after endEvent.
        m_eventParams.put(param, val);
    }

    public void endEvent(String eventName)
    {
        FlurryAgent.logEvent(eventName, m_eventParams);
        m_eventParams = null;
    }
}
