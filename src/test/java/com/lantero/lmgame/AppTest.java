/*
 * Robolectric tests that run MainActivity against the local GameServer and act as the page by
 * calling the AppExt bridge directly. They then wait for the JavaScript the activity evaluates,
 * the requests the server logs, or views on screen. GameServer, its data and the statics of
 * AdCodes, WXHelper and CConstant carry over between starts, so start(String, int) resets the ad
 * codes and the login code first.
 */
package com.lantero.lmgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lantero.lmgame.minigame.sdk.AdCodes;
import com.lantero.lmgame.minigame.sdk.WXHelper;
import com.lantero.lmgame.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    MainActivity activity;
    WebView web;
    AppExt ext;

    // starts the server's stand-in and the app, and prints what the screen shows
    @Test
    public void start() throws Exception {
        GameServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.findViewById(R.id.web_view);
        Button login = activity.findViewById(R.id.login_btn);
        // Either outcome of the user-info request ends the wait: the login button for an unknown
        // user, or the game URL for a known one.
        idleUntil(() -> login.isShown() || web.getUrl() != null);
        System.out.println(login.isShown() ? "Screen: login button " + login.getText() : "Screen: game page " + web.getUrl());
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 250 rounds of about 20 ms, roughly five seconds.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 250) {
                throw new AssertionError("timed out");
            }
            // Runs posted main-thread work, such as handler messages and runOnUiThread tasks
            // queued by worker threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // starts against a server whose config has this version, and waits for the config too
    void start(String loginCode, int version) throws Exception {
        GameServer.start();
        // Sets the config before the app reads it, so version 2 brings up the forced update dialog
        // and version 1 does not.
        GameServer.data.getJSONObject("game/config").put("version", version).put("is_force_update", 1);
        // Clearing the codes first makes the wait below end only once this start's config has
        // arrived.
        AdCodes.getInstance().init(new JSONObject());
        WXHelper.s_loginCode = loginCode;
        start();
        ext = (AppExt) shadowOf(web).getJavascriptInterface("AppExt");
        idleUntil(() -> AdCodes.getInstance().getCode(0) != null);
    }

    void page(int eventId, int cbId, int code, String ext) throws Exception {
        String json = String.format("{\"eventId\":%d,\"cbId\":%d,\"code\":%d,\"ext\":", eventId, cbId, code);
        // Checks only the last evaluated script, so the expected answer must be the latest one;
        // \Q...\E takes the JSON prefix literally, and ext may sit anywhere after it.
        idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).matches(".*\\Q" + json + "\\E.*" + ext + ".*"));
    }

    void server(String... requests) throws Exception {
        for (String request : requests) {
            // Requests are logged decoded, so a JSON query can be matched as plain text.
            idleUntil(() -> GameServer.requests.toString().contains(request));
        }
    }

    View ad(String code) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Ad " + code, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    void tap(String code) throws Exception {
        idleUntil(() -> ad(code) != null);
        ad(code).performClick();
    }

    @Test
    public void firstStartLogsInWithWechatAndNextStartIsRemembered() throws Exception {
        start("", 1);
        // With no openid and an empty login code, the game stays unloaded and the login button
        // stays up; version 1 raises no update dialog.
        assertNull(web.getUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        server("zuiyou/client_report", "ocpa/client_report", "event_name=imei");
        activity.onWindowFocusChanged(false);
        page(EventDefine.FOCUS_CHANGE, -1, 0, "");
        activity.findViewById(R.id.login_btn).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "abc";
        // A Resp's errCode defaults to ERR_OK, so this counts as a successful login with code
        // "abc".
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        idleUntil(() -> CConstant.url.equals(web.getUrl()));
        // The second start has no login code, so the game loads from the openid saved by the
        // first, which the server builds as "wx_" plus the code.
        start("", 1);
        assertEquals(CConstant.url, web.getUrl());
        assertEquals("wx_abc", WXHelper.s_openId);
    }

    @Test
    public void newerVersionMustBeInstalledAndApksAnswerPage() throws Exception {
        start("", 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        page(EventDefine.DOWNLOAD_PROGRESS, -1, 1, "_100");
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // Lets the installer finish the committed session, which starts the status intent's
        // activity.
        shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
        assertNotNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        ext.downloadApk(9, 1, System.getProperty("fyhd.address") + "app.apk", "g.apk", "G");
        page(9, 1, 1, "");
        // A URL without a protocol fails before any session thread starts, so the page gets code 0
        // with -1.
        ext.downloadApk(9, 2, "bad url", "g.apk", "G");
        page(9, 2, 0, "-1");
        ext.isApkInstalled(9, 3, "com.other");
        page(9, 3, 0, "");
        ext.isApkInstalled(9, 4, activity.getPackageName());
        page(9, 4, 1, "");
        ext.runApk(activity.getPackageName());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adsShowServerCodesAndAnswerPage() throws Exception {
        start("ads", 1);
        // The ad id argument is "page", yet the placeholder shows a server code, so the code comes
        // from the config.
        ext.rewardVideo(1, 2, 0, "page");
        tap("900000001");
        page(1, 2, 1, "900000001");
        server("event_name=video");
        ext.insertAd(300, 200, "page", 1, 3);
        tap("900000002");
        page(1, 3, 1, "900000002");
        ext.bannerAd(600, 100, "page", 1, 4);
        // Banners answer as soon as they are shown, so no tap is needed.
        page(1, 4, 1, "900000004");
        ext.streamAd(600, 300, "page", 1, 5);
        page(1, 5, 1, "900000003");
        // Both sizes are nonzero, so the ad keeps the requested height of 300 instead of filling
        // the screen.
        assertEquals(300, ad("900000003").getLayoutParams().height);
        ext.closeBannerAd();
        // The stream ad goes too, since it is shown as a banner type.
        idleUntil(() -> ad("900000003") == null && ad("900000004") == null);
        AdCodes.getInstance().saveCacheScreenCodeId(new String());
        ext.screenAd();
        ext.screenAd();
        tap("900000013");
        AdCodes.getInstance().init(new JSONObject());
        // With the codes emptied the show fails, and the page gets code 0 with the error text.
        ext.rewardVideo(1, 6, 0, "");
        page(1, 6, 0, "code id");
    }

    @Test
    public void pageGetsDeviceStatsServerDataAndHelpers() throws Exception {
        // Both flags must be set before start so that initSDK sends those reports, and they are
        // cleared right after.
        CConstant.isKuaishou = CConstant.isTouTiao = true;
        start("", 1);
        CConstant.isKuaishou = CConstant.isTouTiao = false;
        server("kuaishou/client_report", "toutiao/client_report");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, new String());
        ext.deviceId(7, 7);
        page(7, 7, 0, "");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        ext.deviceId(7, 8);
        page(7, 8, 1, "a1");
        assertEquals("1", ext.getVersionCode());
        // Before an openid is set, the cash list fails and only a toast appears; once s_openId is
        // set below, the same call answers the page.
        ext.showCashList(7, 9);
        assertEquals("登录失败：请下载或登录微信", ShadowToast.getTextOfLatestToast());
        ext.statLogin("p1");
        ext.statLevelFinish("L1", 0);
        // A level result of 0 is logged as a failure.
        assertEquals("level_fail L1", ShadowLog.getLogsForTag("UMGameAgent").get(1).msg);
        WXHelper.s_openId = "o1";
        ext.statEvent("e1");
        server("event_params={\"id\":\"e1\",\"openid\":\"o1\"}");
        ext.showCashList(7, 10);
        page(7, 10, 1, "need_gold");
        ext.getDividend(7, 11);
        page(7, 11, 1, "today");
        ext.getPushInfo(7, 12);
        page(7, 12, 1, "每日登录");
        ext.sendWebPage("t", "d", "none.png");
        new File(activity.getFilesDir(), "a.js").createNewFile();
        assertEquals("true", ext.isLocalFile("a.js"));
        assertEquals("false", ext.isLocalFile("b.js"));
        ext.onGameReady();
        idleUntil(() -> !activity.findViewById(R.id.cover).isShown());
    }
}
