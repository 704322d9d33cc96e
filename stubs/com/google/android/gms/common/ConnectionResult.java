package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

/** Part of Google Play services' stand-in (see GoogleApiClient): why a connection failed. */
public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int m_errorCode;
    private final Intent m_resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        m_errorCode = errorCode;
        m_resolution = resolution;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    /** Starts the screen that resolves the failure, the sign-in screen. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(m_resolution, requestCode);
    }
}
