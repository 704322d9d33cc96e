package com.google.android.gms.common.api;

/** Part of Google Play services' stand-in (see GoogleApiClient). */
public class Status implements Result {
    private final int m_statusCode;

    public Status(int statusCode) {
        m_statusCode = statusCode;
    }

    public int getStatusCode() {
        return m_statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
