/*
 * Wraps the WeChat open SDK. init registers the app and restores the saved openid. login starts an
 * authorisation whose code comes back through WXEntryActivity into s_loginCode, and sendWebPage
 * shares the game's URL to a chat. State lives in public statics that other classes read and
 * write, and init must run before login or sendWebPage, which use s_api.
 */
package com.lantero.lmgame.minigame.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lantero.lmgame.CConstant;
import com.lantero.lmgame.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXHelper {
    public static String APP_ID = CConstant.WxAppid;
    public static String s_openId;
    public static String s_photo;
    public static String s_nickName;
    public static String s_loginCode = "";
    public static int s_watch;
    private static IWXAPI s_api;

    // registers the app with WeChat and reads back the last login's openid
    public static void init(Context context) {
        s_api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        s_api.registerApp(APP_ID);
        // Stays null until an openid has been saved with saveLocalOpenId.
        s_openId = prefs().getString("openid", null);
    }

    public static void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        s_api.sendReq(req);
    }

    public static void saveLocalOpenId() {
        prefs().edit().putString("openid", s_openId).apply();
    }

    // thumb is the thumbnail's path
    public static void sendWebPage(String title, String desc, String thumb) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(CConstant.url));
        msg.title = title;
        msg.description = desc;
        // decodeFile gives null for a missing or unreadable file, and the message then goes
        // without a thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(thumb);
        if (bitmap != null) {
            msg.setThumbImage(bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time suffix keeps transactions distinct between shares.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // The session scene sends to a single chat, not the Moments timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        s_api.sendReq(req);
    }

    private static SharedPreferences prefs() {
        return MainActivity.getInstance().getSharedPreferences("wx", Context.MODE_PRIVATE);
    }
}
