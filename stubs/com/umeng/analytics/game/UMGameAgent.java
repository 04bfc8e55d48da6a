// Replacement for Umeng's game analytics (not served): it writes each statistic to the log, tag "UMGameAgent".
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
    public static void init(Context context) {
        record("init", context.getPackageName());
    }

    public static void onProfileSignIn(String player) {
        record("sign_in", player);
    }

    public static void setPlayerLevel(int level) {
        record("player_level", String.valueOf(level));
    }

    public static void startLevel(String level) {
        record("level_start", level);
    }

    public static void finishLevel(String level) {
        record("level_finish", level);
    }

    public static void failLevel(String level) {
        record("level_fail", level);
    }

    public static void onEvent(Context context, String event) {
        record("event", event);
    }

    private static void record(String what, String value) {
        // Unlike Umeng's own agent, which sends statistics to its service, nothing here leaves the
        // device.
        Log.i("UMGameAgent", what + " " + value);
    }
}
