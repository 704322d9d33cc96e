package com.google.android.gms.games;

/** Part of Google Play services' stand-in (see GoogleApiClient): results of the games screens. */
public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
