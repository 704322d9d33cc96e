package com.savegame;

import android.content.Context;

/**
 * Stand-in for outside code, not the real thing: its real counterpart restores a save that unlocks
 * purchases. This one restores nothing.
 */
public class SavesRestoringPortable {
    public static void DoSmth(Context context) {
    }
}
