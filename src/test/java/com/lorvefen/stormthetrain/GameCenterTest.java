/*
 * Exercises Play Games sign-in, score submission, achievement steps and the achievements and
 * leaderboard screens through the activity's public methods, with Google Play services replaced by
 * the stubs. Sign-in goes through signInOnScreen, which takes the screen the activity started with
 * GameHelper.RC_RESOLVE, sets the stub account only for an OK result, and hands the result back.
 * Outcomes are read from three logs: the engine's ("MainApp"), the games stub's ("Games") and
 * GameCenter.TAG. launchGame clears the stub account first, so each test starts signed out.
 */
package com.lorvefen.stormthetrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.Collections;

/** Job 16: Play Games sign-in, scores, achievements and leaderboards. */
public class GameCenterTest extends GameActivityTestCase {

    @Test
    public void signInScoresAndScreens() {
        // With no account set, initGameCenter is expected to start the sign-in screen that
        // signInOnScreen takes next.
        activity.initGameCenter();
        signInOnScreen(Activity.RESULT_OK);
        assertTrue(engine().contains("SetPlayLogInNative true"));
        assertTrue(activity.isPlayerAuthenticated());

        activity.submitScore("leaderboard_high_score", 1200);
        activity.reportAchievementProgress("achievement_first_win", 50);
        // The names go in and PLACEHOLDER_ ids come out, so the activity maps each name to its id
        // before calling the Games stub, whose log keeps the call order.
        assertEquals(Arrays.asList("submitScore PLACEHOLDER_LEADERBOARD_ID 1200", "setSteps PLACEHOLDER_ACHIEVEMENT_ID 50"),
            log("Games"));
        assertTrue(log(GameCenter.TAG).contains("achievement_first_win update successful"));

        activity.displayAchievements();
        // getNextStartedActivityForResult removes the screen it returns, so the next call sees
        // only the leaderboard screen.
        assertEquals(GameCenter.AC_REQUEST, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.displayLeaderboard("leaderboard_high_score");
        IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameCenter.LB_REQUEST, leaderboard.requestCode);
        assertEquals("PLACEHOLDER_LEADERBOARD_ID", leaderboard.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void signedOutDropsScoresAndDisplayStartsSignIn() {
        // initGameCenter is never called here and the account is null, so neither call may reach
        // the Games stub.
        activity.submitScore("leaderboard_high_score", 1200);
        activity.reportAchievementProgress("achievement_first_win", 50);
        assertEquals(Collections.emptyList(), log("Games"));

        activity.displayAchievements();
        // While signed out, asking for the achievements screen starts the sign-in screen instead.
        assertEquals(GameHelper.RC_RESOLVE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cancelledSignInFails() {
        activity.initGameCenter();
        signInOnScreen(Activity.RESULT_CANCELED);
        assertTrue(log(GameCenter.TAG).contains("can't sign in"));
        assertFalse(activity.isPlayerAuthenticated());
        // A cancelled result leaves the account null, so the engine must never hear that the
        // player is logged in.
        assertFalse(engine().contains("SetPlayLogInNative true"));
    }

    @Test
    public void reconnectRequiredDisconnects() {
        // With an account already set, the stub client connects at once and no sign-in screen is
        // started, so the next started screen is the leaderboard itself.
        GoogleApiClient.setAccount("player@example.com");
        activity.initGameCenter();
        activity.displayLeaderboard("leaderboard_high_score");
        IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_RECONNECT_REQUIRED from the leaderboard screen must sign the player out and tell
        // the engine, as the last line it logged.
        shadowOf(activity).receiveResult(leaderboard.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);

        assertFalse(activity.isPlayerAuthenticated());
        assertEquals("SetPlayLogInNative false", engine().get(engine().size() - 1));
    }

    @Test
    public void signedOutOnPauseStopsAutomaticSignInNextLaunch() {
        controller.pause();
        // The default of true means this passes only if pausing wrote playLogin as false, since
        // the player never signed in.
        assertFalse(activity.getSharedPreferences(GameActivity.PREFS_NAME, 0).getBoolean("playLogin", true));
        controller.stop().destroy();

        // A fresh activity reads that preference, so initGameCenter must start no sign-in screen
        // at all.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        activity.initGameCenter();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The player, on the sign-in screen the helper started, picks an account and leaves with result. */
    private void signInOnScreen(int result) {
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameHelper.RC_RESOLVE, screen.requestCode);
        if (result == Activity.RESULT_OK) {
            // The account has to be set before receiveResult, since the stub client connects only
            // when one is set.
            GoogleApiClient.setAccount("player@example.com");
        }
        shadowOf(activity).receiveResult(screen.intent, result, null);
    }
}
