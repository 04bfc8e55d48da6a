/*
 * Sends a bodiless POST on a new thread and posts the response text to the Handler as message
 * what, with eventId and cbId in its bundle so the receiver can answer the right page callback; on
 * failure it only logs, and no message is sent.
 */
package com.lantero.lmgame.minigame.sdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkUtil {
    public static void httpPost(Handler handler, String url, int what, int eventId, int cbId) {
        new Thread(() -> {
            try {
                URL u = new URL(url);
                // quotes the JSON in the query, as Android's own client does
                u = new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null).toURL();
                HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("POST");
                String result = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                Message msg = handler.obtainMessage(what);
                msg.getData().putString("result", result);
                msg.getData().putInt("eventId", eventId);
                msg.getData().putInt("cbId", cbId);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.e("NetworkUtil", url + ": " + e);
            }
        }).start();
    }
}
