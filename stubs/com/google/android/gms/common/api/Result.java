package com.google.android.gms.common.api;

/** Part of Google Play services' stand-in (see GoogleApiClient): the outcome of a call. */
public interface Result {
    Status getStatus();
}
