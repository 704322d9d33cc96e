package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Part of Google Play services' stand-in (see GoogleApiClient), not the real games service: scores
 * and achievement steps it receives are logged under the tag "Games".
 */
public class Games {
    public static final String TAG = "Games";

    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();

    public static void signOut(GoogleApiClient client) {
        Log.i(TAG, "signOut");
        GoogleApiClient.setAccount(null);
    }
}
