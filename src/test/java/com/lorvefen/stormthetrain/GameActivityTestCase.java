package com.lorvefen.stormthetrain;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches GameActivity as the host does; each test then does the engine's part, calling the
 * activity's public API or a field's object the way JNI reaches it, and reads what reached native
 * from the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameActivityTestCase {
    ActivityController<GameActivity> controller;
    GameActivity activity;
    int handle;

    @Before
    public void launchGame() {
        GoogleApiClient.setAccount(null);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // message() puts this handle into every expected line, so it must match the activity that
        // sends.
        handle = activity.getNativeHandle();
    }

    @After
    public void closeGame() {
        controller.close();
    }

    /** The lines logged under tag. */
    static List<String> log(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** What reached the engine. */
    static List<String> engine() {
        return log("MainApp");
    }

    /** The game messages that reached the engine. */
    static List<String> messages() {
        List<String> sent = new ArrayList<String>();
        for (String line : engine()) {
            // Only gameMessage_SendNative lines count here; other engine lines, such as
            // SetPlayLogInNative, are left out.
            if (line.startsWith("gameMessage_SendNative")) {
                sent.add(line);
            }
        }
        return sent;
    }

    /** How the engine logs message on channel with value. */
    String message(String channel, String message, Object value) {
        return "gameMessage_SendNative " + handle + " channel=" + activity.gameMessage_GetChannelID(channel)
            + " id=" + activity.gameMessage_GetMessageID(message) + " value=" + value;
    }

    <T> T field(String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    static void idle() {
        // Runs the work posted to the main looper, so what it sends has reached the engine before
        // a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
