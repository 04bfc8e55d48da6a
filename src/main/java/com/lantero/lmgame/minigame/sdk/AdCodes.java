/*
 * Holds whatever init receives in memory only, so the codes are gone after a restart until init
 * runs again, while the screen ad's code persists in the "ad_codes" preferences.
 */
package com.lantero.lmgame.minigame.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantero.lmgame.MainActivity;

import org.json.JSONObject;

// the ad code ids of the server's config, by ad type
public class AdCodes {
    private static AdCodes s_instance;
    private JSONObject codes = new JSONObject();

    public static AdCodes getInstance() {
        if (s_instance == null) {
            s_instance = new AdCodes();
        }
        return s_instance;
    }

    public void init(JSONObject adPosition) {
        codes = adPosition;
    }

    public String getCode(int type) {
        // Type 2 looks up key "2"; a missing key gives null, not an empty string.
        return codes.optString(String.valueOf(type), null);
    }

    public String getCacheScreenCodeId() {
        return prefs().getString("screen", null);
    }

    public void saveCacheScreenCodeId(String codeId) {
        prefs().edit().putString("screen", codeId).apply();
    }

    private SharedPreferences prefs() {
        // Needs MainActivity created, or getInstance is null.
        return MainActivity.getInstance().getSharedPreferences("ad_codes", Context.MODE_PRIVATE);
    }
}
