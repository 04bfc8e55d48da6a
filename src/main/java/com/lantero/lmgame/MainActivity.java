/*
 * Hosts the game as a web page and bridges it to native code. onCreate exposes an AppExt object to
 * the page's JavaScript as "AppExt" and starts the config and user-info requests. Native results
 * go back through callJsFunc to the page's onAppCallback. The static s_instance, set in onCreate,
 * is how the ad, update and WeChat helpers reach the activity, so they must not run before it is
 * created.
 */
package com.lantero.lmgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.lantero.lmgame.minigame.sdk.WXHelper;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;

import adnet.AdNetwork;

public class MainActivity extends Activity {
    private static MainActivity s_instance;
    public static String OAID = "";

    private WebView webView;
    private View loginBtn;
    private AppExt.APPHandler appHandler;
    private boolean sdkInited;

    public static MainActivity getInstance() {
        return s_instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_instance = this;
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new AppExt(this), "AppExt");
        loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(v -> WXHelper.login());
        appHandler = new AppExt.APPHandler();
        AppExt.getConfig();
        AppExt.getUserInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reports focus changes to the page; -1 means no page callback waits, and hasFocus travels
        // as the success code.
        callJsFunc(EventDefine.FOCUS_CHANGE, -1, hasFocus, "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // the installer may ask the user to confirm
        Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The installer's status intent lands here because download's PendingIntent targets this
        // activity as single-top; when it carries an EXTRA_INTENT, starting it shows the
        // installer's confirmation screen.
        if (confirm != null) {
            startActivity(confirm);
        }
    }

    public void initSDK() {
        // Later calls return at once, so the SDKs start and the device reports go out once per
        // activity instance.
        if (sdkInited) {
            return;
        }
        sdkInited = true;
        WXHelper.init(this);
        AdNetwork.init(CConstant.ToutiaoAdAppid);
        if (CConstant.isUm) {
            UMGameAgent.init(this);
        }
        AppExt.fyhdStatImei();
        if (CConstant.isKuaishou) {
            AppExt.sendKSImei();
        }
        if (CConstant.isTouTiao) {
            AppExt.sendToutiaoImei();
        }
        AppExt.sendZyImei();
        AppExt.sendOcpaImei();
    }

    public AppExt.APPHandler getAppHandler() {
        return appHandler;
    }

    public void startGame() {
        loginBtn.setVisibility(View.GONE);
        webView.loadUrl(CConstant.url);
    }

    public void showLoginBtn() {
        loginBtn.setVisibility(View.VISIBLE);
    }

    public void onGameReady() {
        runOnUiThread(() -> findViewById(R.id.cover).setVisibility(View.GONE));
    }

    public void showToast(String msg) {
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }

    public boolean checkLocalResourceExist(String path) {
        return new File(getFilesDir(), path).exists();
    }

    public String getIMEI() {
        try {
            String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
            // Without the phone-state permission getDeviceId throws SecurityException; that and a
            // null both give an empty string.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getIMEINumber() {
        String imei = getIMEI();
        // Falls back to the secure ANDROID_ID setting when no IMEI could be read.
        return imei.isEmpty() ? Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) : imei;
    }

    public void callJsFunc(int eventId, int cbId, boolean code, String ext) {
        // The cast selects the Object overload; without it this call would resolve to itself and
        // recurse.
        callJsFunc(eventId, cbId, code, (Object) ext);
    }

    public void callJsFunc(int eventId, int cbId, boolean code, Object ext) {
        String json = AppExt.genJsonStr(eventId, cbId, code, ext);
        // Bridge methods run off the UI thread while evaluateJavascript must run on it, so the
        // call is posted.
        runOnUiThread(() -> webView.evaluateJavascript("onAppCallback(" + json + ")", null));
    }
}
