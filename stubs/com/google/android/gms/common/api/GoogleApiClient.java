package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' client, not the real service: no account is signed in until
 * one is chosen on the sign-in screen, which here is a test's own call to setAccount. Until then a
 * connection attempt fails and offers the sign-in screen.
 */
public class GoogleApiClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static String s_account;

    private final ConnectionCallbacks m_callbacks;
    private final OnConnectionFailedListener m_failedListener;
    private boolean m_connecting;
    private boolean m_connected;

    public GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        m_callbacks = callbacks;
        m_failedListener = failedListener;
    }

    /** The account the player chose on the sign-in screen; null signs it out. */
    public static void setAccount(String account) {
        s_account = account;
    }

    /**
     * Calls back before returning, so isConnecting never reads true; the real client connects
     * asynchronously.
     */
    public void connect() {
        m_connecting = true;
        m_connected = s_account != null;
        m_connecting = false;
        if (m_connected) {
            m_callbacks.onConnected(null);
        } else {
            m_failedListener.onConnectionFailed(
                new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN)));
        }
    }

    public void disconnect() {
        m_connected = false;
    }

    public boolean isConnected() {
        return m_connected;
    }

    public boolean isConnecting() {
        return m_connecting;
    }
}
