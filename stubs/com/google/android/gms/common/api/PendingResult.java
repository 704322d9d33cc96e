package com.google.android.gms.common.api;

/** Part of Google Play services' stand-in (see GoogleApiClient): here the result is already in. */
public class PendingResult<R extends Result> {
    private final R m_result;

    public PendingResult(R result) {
        m_result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Calls back immediately, where the real result arrives later.
        callback.onResult(m_result);
    }
}
