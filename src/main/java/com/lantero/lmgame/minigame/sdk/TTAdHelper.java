/*
 * Maps the page's ad requests onto AdNetwork: each show call runs on the UI thread and gets a
 * listener from reply, which decides when the page is answered.
 */
package com.lantero.lmgame.minigame.sdk;

import android.view.Gravity;

import com.lantero.lmgame.AppExt;
import com.lantero.lmgame.MainActivity;

import adnet.AdNetwork;

public class TTAdHelper {
    public static void showRewardVideo(int eventId, int cbId, int orientation, String adId) {
        show(adId, 0, 0, Gravity.CENTER, AdNetwork.REWARD_VIDEO, reply(eventId, cbId, AdNetwork.REWARDED));
    }

    public static void showInsertAd(int width, int height, String adId, int eventId, int cbId) {
        show(adId, width, height, Gravity.CENTER, AdNetwork.INTERSTITIAL, reply(eventId, cbId, AdNetwork.CLOSED));
    }

    public static void showBannerAd(int width, int height, String adId, int eventId, int cbId) {
        show(adId, width, height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, AdNetwork.BANNER, reply(eventId, cbId, AdNetwork.SHOWN));
    }

    public static void closeExpressAd() {
        MainActivity.getInstance().runOnUiThread(AdNetwork::closeBanners);
    }

    public static void loadSplashAd(String codeId) {
        // The splash's listener ignores every event, so the page is never answered.
        show(codeId, 0, 0, Gravity.CENTER, AdNetwork.INTERSTITIAL, (event, detail) -> {});
    }

    // answers the page at the event done, or at an error
    static AdNetwork.Listener reply(int eventId, int cbId, String done) {
        // The done event differs by type: REWARDED for reward videos, CLOSED for interstitials,
        // SHOWN for banners. The page gets true with the event's detail on done and false on
        // ERROR; all other events are ignored.
        return (event, detail) -> {
            if (event.equals(AdNetwork.REWARDED)) {
                // A reward is also counted in the statistics, whatever the done event.
                AppExt.fyhdStatVideo(eventId);
            }
            if (event.equals(done) || event.equals(AdNetwork.ERROR)) {
                MainActivity.getInstance().callJsFunc(eventId, cbId, event.equals(done), detail);
            }
        };
    }

    static void show(String codeId, int width, int height, int gravity, int type, AdNetwork.Listener listener) {
        MainActivity activity = MainActivity.getInstance();
        activity.runOnUiThread(() -> AdNetwork.show(activity, codeId, width, height, gravity, type, listener));
    }
}
