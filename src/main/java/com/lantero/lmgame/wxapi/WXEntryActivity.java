/*
 * Receives WeChat's callbacks. onCreate passes the launching intent to the open SDK, which calls
 * onReq or onResp, then finishes at once so no screen shows. Only a successful authorisation
 * matters: its code is stored in WXHelper.s_loginCode and the user info is requested again, while
 * shares, failures and cancels are ignored.
 */
package com.lantero.lmgame.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lantero.lmgame.AppExt;
import com.lantero.lmgame.minigame.sdk.WXHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// WeChat delivers its answers here.
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WXHelper.APP_ID, true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WXHelper.s_loginCode = ((SendAuth.Resp) resp).code;
            AppExt.getUserInfo();
        }
    }
}
