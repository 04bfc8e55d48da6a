/*
 * Bridges page script to native features through @JavascriptInterface methods, which show ads, log
 * analytics, query the game server, manage APK installs and exit. Every server call goes through
 * NetworkUtil.httpPost with MainActivity's shared APPHandler and is tagged with a message id.
 * handleMessage switches on that id and hands results back through MainActivity.callJsFunc with
 * the caller's eventId and cbId. Shared state lives in static fields such as WXHelper.s_openId,
 * which gates the cash list and the server stat reports. getConfig and getUserInfo keep retrying
 * every 3 seconds until the server answers code 1.
 */
package com.lantero.lmgame;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.azhon.appupdate.utils.ApkUtil;
import com.lantero.lmgame.appUpdate.AppUpdateUtils;
import com.lantero.lmgame.minigame.sdk.AdCodes;
import com.lantero.lmgame.minigame.sdk.NetworkUtil;
import com.lantero.lmgame.minigame.sdk.TTAdHelpStream;
import com.lantero.lmgame.minigame.sdk.TTAdHelper;
import com.lantero.lmgame.minigame.sdk.WXHelper;
import com.umeng.analytics.game.UMGameAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AppExt {
    /**
     * Log tag APPHandler uses when a server reply fails to parse.
     */
    private static String TAG = "APP_EXT";

    private Context context;
    /**
     * Base address for every server request, read once at class load from the system property
     * fyhd.address or taken from the built-in default. It is concatenated into String.format
     * patterns, so it must contain no % sign.
     */
    private static String m_fyhdAddress = System.getProperty("fyhd.address", "https://hb-api.studio.example/");
    public AppExt(Context ctx) {
        context = ctx;
    }

    /**
     * Ends the whole process with status 0 rather than finishing the activity.
     */
    @JavascriptInterface
    public void backToApp() {
        System.exit(0);
    }

    /**
     * A non-null id in AdCodes slot 0 overrides the adId sent by script, and otherwise the
     * script's id is used. Insert ads follow the same pattern with slot 1, stream ads with slot 2
     * and banners with slot 3.
     */
    @JavascriptInterface
    public void rewardVideo(int eventId, int cbId, int orientation, String adId) {
        String cacheId = AdCodes.getInstance().getCode(0);
        if (cacheId != null) {
            adId = cacheId;
        }
        TTAdHelper.showRewardVideo(eventId, cbId, orientation, adId);
    }

    @JavascriptInterface
    public void insertAd(int width, int height, String adId, int eventId, int cbId) {
        String cacheId = AdCodes.getInstance().getCode(1);
        if (cacheId != null ) {
            adId = cacheId;
        }
        TTAdHelper.showInsertAd(width, height, adId, eventId, cbId);
    }

    @JavascriptInterface
    public void closeInsertAd() {
    }
    @JavascriptInterface
    public void bannerAd(int width, int height, String adId, int eventId, int cbId) {

        String cacheId = AdCodes.getInstance().getCode(3);
        if (cacheId != null ) {
            adId = cacheId;
        }

        TTAdHelper.showBannerAd(width, height, adId, eventId, cbId);

    }

    @JavascriptInterface
    public void closeBannerAd() {
        TTAdHelper.closeExpressAd();
    }


    @JavascriptInterface
    public void streamAd(int width, int height, String adId, int eventId, int cbId) {
        String cacheId = AdCodes.getInstance().getCode(2);
        if (cacheId == null)
            cacheId = adId;

        TTAdHelpStream.getInstance().showStreamAd(width, height, cacheId, eventId, cbId);
    }

    @JavascriptInterface
    public void closeStreamAd() {
        // Uses the same TTAdHelper.closeExpressAd call as closeBannerAd.
        TTAdHelper.closeExpressAd();
    }

    @JavascriptInterface
    public void deviceId(int eventId, int cbId) {
        // The callback succeeds only when the id is non-empty, yet the raw id, even if empty or
        // null, is still sent as ext.
        String deviceId = MainActivity.getInstance().getIMEINumber();
        MainActivity.getInstance().callJsFunc(eventId, cbId, !TextUtils.isEmpty(deviceId), deviceId);
        Log.d("app", "imei : " + deviceId);
    }

    @JavascriptInterface
    public void statLogin(String username) {
        UMGameAgent.onProfileSignIn(username);
    }

    /**
     * Creating a role counts as a sign-in and sets the player to level 1.
     */
    @JavascriptInterface
    public void statCreateRole(String username) {
        UMGameAgent.onProfileSignIn(username);
        UMGameAgent.setPlayerLevel(1);
    }

    @JavascriptInterface
    public void statLevelStart(String levelId) {
        UMGameAgent.startLevel(levelId);
    }

    @JavascriptInterface
    public void statLevelFinish(String levelId,int result) {
        // Only 1 counts as success, so any other value, e.g. 0 or 2, records a failed level.
        if (result == 1) {
            UMGameAgent.finishLevel(levelId);
        } else {
            UMGameAgent.failLevel(levelId);
        }
    }

    @JavascriptInterface
    public void statEvent(String eventId) {
        // Logged twice: once to the analytics SDK and once to the game server through
        // fyhdStatEvent, which silently skips when there is no openId.
        UMGameAgent.onEvent(MainActivity.getInstance().getApplicationContext(),eventId);
        fyhdStatEvent(eventId);
    }

    @JavascriptInterface
    public void showCashList(int eventId,int cbId) {
        // Without an openId the user only sees a toast, and script never gets a callback for this
        // eventId and cbId.
        if(WXHelper.s_openId == null)
        {
            MainActivity.getInstance().showToast("登录失败：请下载或登录微信");
            return;
        }
        APPHandler appHandler = MainActivity.getInstance().getAppHandler();
        if (appHandler != null) {
            // The reply reaches APPHandler as message 100 with eventId and cbId, so the result
            // goes to the right script callback. time is in whole seconds, e.g. 12345678 ms
            // becomes 12345.
            NetworkUtil.httpPost(appHandler, String.format(m_fyhdAddress + "game/withdraw_show_list?openid=%s&game_identify=%s&time=%d",
                    WXHelper.s_openId, WXHelper.APP_ID,  System.currentTimeMillis() / 1000L), 100, eventId, cbId);
        }
    }

    @JavascriptInterface
    public void  getDividend(int eventId,int cbId){
        APPHandler appHandler = MainActivity.getInstance().getAppHandler();
        if (appHandler != null) {
            // Handled as message 101. Unlike showCashList, this request does not require an
            // openId.
            NetworkUtil.httpPost(appHandler, String.format(m_fyhdAddress + "game/dividend?game_identify=%s&time=%d",
                    WXHelper.APP_ID, System.currentTimeMillis() / 1000L), 101, eventId, cbId);
        }
    }

    @JavascriptInterface
    public void  getPushInfo(int eventId,int cbId){
        APPHandler appHandler = MainActivity.getInstance().getAppHandler();
        if (appHandler != null) {
            // Handled as message 102, which works the same way as 100 and 101.
            NetworkUtil.httpPost(appHandler, String.format(m_fyhdAddress + "game/push?game_identify=%s&time=%d",
                    WXHelper.APP_ID, System.currentTimeMillis() / 1000L), 102, eventId, cbId);
        }
    }

    @JavascriptInterface
    public void sendWebPage(String title, String desc, String thumb) {
        WXHelper.sendWebPage(title, desc, thumb);
    }

    @JavascriptInterface
    public void downloadApk(int eventId, int cbId, String urlAndroid, String apkName, String labelName) {
        int id = AppUpdateUtils.getInstance().download(1, urlAndroid, apkName, "", 0, false, false, labelName);
        // A negative id means the download did not start, and the id itself, e.g. "-1" or "3", is
        // passed to script as ext.
        MainActivity.getInstance().callJsFunc(eventId, cbId, id >= 0, String.valueOf(id));
    }

    @JavascriptInterface
    public String getVersionCode() {
        // Returns the value directly as a string instead of through a callback, so script gets it
        // from the call itself.
        return String.valueOf(ApkUtil.getVersionCode(MainActivity.getInstance()));
    }

    @JavascriptInterface
    public void isApkInstalled(int eventId, int cbId, String pkg) {
        boolean installed = AppUpdateUtils.getInstance().isAppInstalled(pkg);
        MainActivity.getInstance().callJsFunc(eventId, cbId, installed, "");

    }

    @JavascriptInterface
    public void runApk(String pkg) {
        AppUpdateUtils.getInstance().runApp(pkg);
    }

    @JavascriptInterface
    public String isLocalFile(String jsPath) {
        // The boolean goes back to script as the string "true" or "false".
        return MainActivity.getInstance().checkLocalResourceExist(jsPath) ? "true" : "false";
    }

    @JavascriptInterface
    public void onGameReady() {
        MainActivity.getInstance().onGameReady();
    }
    @JavascriptInterface
    public void screenAd() {
        openScreen();
    }

    /**
     * Builds the callback payload, e.g. eventId 5, cbId 2, code true and ext "ok" give
     * {"eventId":5,"cbId":2,"code":1,"ext":"ok"}. It returns null if a JSONException is thrown.
     */
    public static String genJsonStr(int eventId, int cbId, boolean code, String extStr) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("eventId", eventId);
            jsonObj.put("cbId", cbId);
            jsonObj.put("code", code ? 1 : 0);
            jsonObj.put("ext", extStr);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The Object overload lets ext be a nested JSONObject, as the server-reply callbacks pass.
     * With either overload a null ext leaves the key out, because JSONObject.put removes a key for
     * null.
     */
    public static String genJsonStr(int eventId, int cbId, boolean code, Object extObj) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("eventId", eventId);
            jsonObj.put("cbId", cbId);
            jsonObj.put("code", code ? 1 : 0);
            jsonObj.put("ext", extObj);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sent as message 1 with eventId and cbId -1, because no script callback waits on it.
     */
    public static void getConfig() {
        APPHandler appHandler = MainActivity.getInstance().getAppHandler();
        if (appHandler != null) {
            NetworkUtil.httpPost(appHandler, String.format(m_fyhdAddress + "game/config?game_identify=%s&channel_identify=%s&ad_identify=%s&combine_channel_identify=%s&time=%d",
                    WXHelper.APP_ID, "APK", "csj", CConstant.Channel,  System.currentTimeMillis() / 1000L), 1, -1, -1);
        }
    }

    /**
     * Ad slots are filled from ad_position before the update check, so later getCode calls see the
     * server's ids.
     */
    private static void onGetConfig(int newVersion, String url, int isForceUpdate, String desc, JSONObject jsonObject) {
        AdCodes.getInstance().init(jsonObject);
        AppUpdateUtils.getInstance().checkUpdate(newVersion, url, isForceUpdate, desc, "");
    }

    public static void getUserInfo() {
        MainActivity MAInstance = MainActivity.getInstance();
        // initSDK runs on every call, including each 3-second retry from APPHandler.
        MAInstance.initSDK();
        APPHandler appHandler = MAInstance.getAppHandler();
        if (appHandler != null) {
            // A missing openId is sent as an empty string, so the server can fall back to the
            // login code and IMEI.
            String openid = WXHelper.s_openId == null ? "" : WXHelper.s_openId;
            String imei = MainActivity.getInstance().getIMEINumber();
            NetworkUtil.httpPost(appHandler, String.format(m_fyhdAddress + "game/userinfo?game_identify=%s&code=%s&openid=%s&channel_identify=%s&imei=%s",
                    WXHelper.APP_ID, WXHelper.s_loginCode, openid, CConstant.Channel,imei ), 2, -1, -1);

        }
    }

    /**
     * Stores the profile and saves the openId before starting the game, so the game starts with
     * the openId already set.
     */
    public static void onGetUserInfo(String openid, String photo, String nickname) {
        WXHelper.s_openId = openid;
        WXHelper.s_photo = photo;
        WXHelper.s_nickName = nickname;
        WXHelper.saveLocalOpenId();
        MainActivity.getInstance().startGame();
    }

    private static void onGetCashList(int eventId, int cbId, int code, Object data) {
        MainActivity.getInstance().callJsFunc(eventId, cbId, code == 1, data);
    }

    private static void onGetDividend(int eventId, int cbId, int code, Object data) {
        MainActivity.getInstance().callJsFunc(eventId, cbId, code == 1, data);
    }

    private static void onGetPushInfo(int eventId, int cbId, int code, Object data) {
        MainActivity.getInstance().callJsFunc(eventId, cbId, code == 1, data);
    }


    /**
     * Handler's no-argument constructor binds to the Looper of the creating thread, so replies and
     * postDelayed retries run there. Each branch reads the reply JSON from the bundle key result.
     * Ids with no branch here, such as 1001 and 9999, are ignored.
     */
    public static class APPHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int id = msg.what;
            if (id == 1) {
                try {
                    // Malformed JSON or a missing field only logs the error, and no retry is
                    // scheduled.
                    JSONObject resultObj = new JSONObject(bundle.getString("result"));
                    int code = resultObj.getInt("code");
                    if (code == 1) {
                        JSONObject dataObj = resultObj.getJSONObject("data");
                        int version = dataObj.getInt("version");
                        String url = dataObj.getString("apk_url");
                        int isForceUpdate = dataObj.getInt("is_force_update");
                        String desc = dataObj.getString("version_note");
                        // s_watch is stored before the ad slots are initialised.
                        WXHelper.s_watch = dataObj.getInt("watch");
                        onGetConfig(version, url, isForceUpdate, desc, dataObj.getJSONObject("ad_position"));
                    } else {
                        // Any code other than 1 repeats the whole request after 3000 ms, with no
                        // limit on attempts.
                        postDelayed(AppExt::getConfig, 3000);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else if (id == 2) {
                try {
                    JSONObject resultObj = new JSONObject(bundle.getString("result"));
                    int code = resultObj.getInt("code");
                    if (code == 1) {
                        JSONObject dataObj = resultObj.getJSONObject("data");

                        String openid = dataObj.getString("openid");
                        String photo = dataObj.getString("photo");
                        String nickname = dataObj.getString("nickname");
                        onGetUserInfo(openid, photo, nickname);
                    } else if (code==40029) {
                        MainActivity.getInstance().showLoginBtn();
                    }  else {
                        postDelayed(AppExt::getUserInfo, 3000);

                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else if (id == 100) {
                try {
                    JSONObject obj = new JSONObject(bundle.getString("result"));
                    int code = obj.getInt("code");
                    // The whole reply object is passed as ext, and only code 1 counts as success.
                    onGetCashList(bundle.getInt("eventId"), bundle.getInt("cbId"), code, obj);

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else if (id == 101) {
                try {
                    JSONObject obj = new JSONObject(bundle.getString("result"));
                    int code = obj.getInt("code");
                    onGetDividend(bundle.getInt("eventId"), bundle.getInt("cbId"), code, obj);

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else if (id == 102) {
                try {
                    JSONObject obj = new JSONObject(bundle.getString("result"));
                    int code = obj.getInt("code");
                    onGetPushInfo(bundle.getInt("eventId"), bundle.getInt("cbId"), code, obj);

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    public static void onDownloadProgress(int key,boolean isDown, int progress) {
        // Sent under DOWNLOAD_PROGRESS with cbId -1, and ext joins the key and progress, e.g. key
        // 3 at 45 gives "3_45".
        MainActivity.getInstance().callJsFunc(EventDefine.DOWNLOAD_PROGRESS, -1, isDown, key + "_" + progress);
    }


    /**
     * Skipped without an openId, and otherwise sends {"id":...,"openid":...} as a video report.
     */
    public static void fyhdStatVideo(int id) {
        if (WXHelper.s_openId == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("id", id);
            jsonObj.put("openid", WXHelper.s_openId);
            fyhdStat("video", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void fyhdStatEvent(String id) {
        if (WXHelper.s_openId == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("id", id);
            jsonObj.put("openid", WXHelper.s_openId);
            fyhdStat("event", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Uses message id 1001, which APPHandler ignores, so no reply is processed. Here time is in
     * milliseconds, and eventParams goes into the query as raw JSON text.
     */
    private static void fyhdStat(String eventName, String eventParams) {
        APPHandler appHandler = MainActivity.getInstance().getAppHandler();
        if (appHandler != null) {
            NetworkUtil.httpPost(appHandler, String.format(m_fyhdAddress + "client/report?game_identify=%s&time=%d&event_name=%s&event_params=%s",
                    WXHelper.APP_ID,  System.currentTimeMillis() , eventName, eventParams), 1001, -1, -1);
        }
    }

    /**
     * Sends the IMEI, MainActivity.OAID and a millisecond time under message 1001. sendToutiaoImei
     * does the same against another path.
     */
    public static  void sendKSImei() {
        APPHandler appHandler = MainActivity.getInstance().getAppHandler();
        String imei = MainActivity.getInstance().getIMEINumber();
        String oaid=MainActivity.OAID;
        Log.i("oaid:",oaid);
        NetworkUtil.httpPost(appHandler, String.format(m_fyhdAddress + "kuaishou/client_report?game_identify=%s&time=%d&imei=%s&oaid=%s",
                WXHelper.APP_ID, System.currentTimeMillis() , imei,oaid), 1001, -1, -1);
    }

    public static  void sendZyImei() {
        APPHandler appHandler = MainActivity.getInstance().getAppHandler();
        if (appHandler != null) {
            // Uses getIMEI rather than getIMEINumber, and sends only the imei parameter under
            // message 9999, which has no handler branch. sendOcpaImei differs only in the path.
            final  String imei =MainActivity.getInstance().getIMEI();
            NetworkUtil.httpPost(appHandler, String.format(m_fyhdAddress+"zuiyou/client_report?imei=%s",imei), 9999, -1, -1);
        }
    }

    public static  void sendOcpaImei() {
        APPHandler appHandler = MainActivity.getInstance().getAppHandler();
        if (appHandler != null) {
            final  String imei =MainActivity.getInstance().getIMEI();
            NetworkUtil.httpPost(appHandler, String.format(m_fyhdAddress+"ocpa/client_report?imei=%s",imei), 9999, -1, -1);
        }
    }

    /**
     * Not gated on an openId, unlike the other stat reports, and it pairs the IMEI with
     * CConstant.Channel.
     */
    public static  void fyhdStatImei() {
        String imei = MainActivity.getInstance().getIMEINumber();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("imei", imei);
            jsonObj.put("channel_identify", CConstant.Channel);
            fyhdStat("imei", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static  void sendToutiaoImei() {
        APPHandler appHandler = MainActivity.getInstance().getAppHandler();
        String imei = MainActivity.getInstance().getIMEINumber();
        String oaid=MainActivity.OAID;
        Log.i("oaid:",oaid);
        NetworkUtil.httpPost(appHandler, String.format(m_fyhdAddress + "toutiao/client_report?game_identify=%s&time=%d&imei=%s&oaid=%s",
                WXHelper.APP_ID, System.currentTimeMillis() , imei,oaid), 1001, -1, -1);
    }

    // Shows the cached splash ad, or caches the configured splash ad id for next time
    public static  void openScreen(){
         // On the first call nothing is shown, and an ad appears only on a later call once an id
         // has been cached.
         if(!TextUtils.isEmpty(AdCodes.getInstance().getCacheScreenCodeId()))
         {
             TTAdHelper.loadSplashAd(AdCodes.getInstance().getCacheScreenCodeId());
         }else{
             String adId=AdCodes.getInstance().getCode(13);
             AdCodes.getInstance().saveCacheScreenCodeId(adId);
         }

    }

}
