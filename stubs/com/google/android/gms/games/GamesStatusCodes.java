package com.google.android.gms.games;

/** Part of Google Play services' stand-in (see GoogleApiClient). */
public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
