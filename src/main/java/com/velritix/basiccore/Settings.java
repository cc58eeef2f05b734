package com.velritix.basiccore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * The app's own settings, read from its default SharedPreferences; without a stored value each
 * one has a plain default. Written for this build from its callers: the preference keys and the
 * defaults are chosen here, as the editor that stores the settings is not part of the project.
 */
public final class Settings {

    private Settings() {
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Variables must exist before a string expression reads them. */
    public static boolean isStrictMode(Context context) {
        return preferences(context).getBoolean("strict_mode", true);
    }

    /** Storage root; Velritix.Basic with Data, Include and iCode lies under it. */
    public static String getBaseDir(Context context) {
        return preferences(context).getString("base_dir", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** Create the text-to-speech engine. */
    public static boolean isSpeechEnabled(Context context) {
        return preferences(context).getBoolean("speech_enabled", true);
    }

    /** Allow ROOTDIR ON. */
    public static boolean isRootDirEnabled(Context context) {
        return preferences(context).getBoolean("root_dir_enabled", false);
    }

    /** The editor for the error dialog's Edit button: "default", "jota", "jota+" or "text warrior". */
    public static String getEditor(Context context) {
        return preferences(context).getString("editor", "default");
    }
}
