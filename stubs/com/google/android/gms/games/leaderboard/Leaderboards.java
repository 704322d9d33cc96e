package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/** Part of Google Play services' stand-in (see GoogleApiClient). */
public class Leaderboards {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    /**
     * Returns nothing and only logs, unlike Play Games, where this returns a PendingResult.
     */
    public void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        Log.i(Games.TAG, "submitScore " + leaderboardId + " " + score);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent(ACTION_SHOW).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }
}
