/*
 * Shows a feed ad as a centred ad of the banner type and answers the page once it reports SHOWN;
 * as a banner type it is also removed by TTAdHelper.closeExpressAd.
 */
package com.lantero.lmgame.minigame.sdk;

import android.view.Gravity;

import adnet.AdNetwork;

public class TTAdHelpStream {
    private static TTAdHelpStream s_instance;

    public static TTAdHelpStream getInstance() {
        if (s_instance == null) {
            s_instance = new TTAdHelpStream();
        }
        return s_instance;
    }

    public void showStreamAd(int width, int height, String adId, int eventId, int cbId) {
        TTAdHelper.show(adId, width, height, Gravity.CENTER, AdNetwork.BANNER, TTAdHelper.reply(eventId, cbId, AdNetwork.SHOWN));
    }
}
