/*
 * Reads the "sound" preference from the default shared preferences; sound counts as on until it is
 * stored as false.
 */
package com.galtanix.talkingcommon.sound;

import android.content.Context;
import android.preference.PreferenceManager;

public class SoundSettings {

    public static boolean isSoundEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true);
    }
}
