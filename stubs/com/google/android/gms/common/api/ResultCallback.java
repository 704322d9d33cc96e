package com.google.android.gms.common.api;

/** Part of Google Play services' stand-in (see GoogleApiClient). */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
