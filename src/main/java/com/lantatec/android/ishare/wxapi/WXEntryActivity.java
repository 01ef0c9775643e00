/*
 * Receives callbacks from the WeChat open SDK and forwards send-message-to-WeChat responses as a
 * local broadcast that carries the SDK error code, then closes itself. onCreate builds the API
 * object and hands it the launching intent, and onNewIntent does the same for later intents, so
 * both paths end in onReq or onResp. The api field is set in onCreate and must exist before
 * onNewIntent runs.
 */
package com.lantatec.android.ishare.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.minofen.appbasemodule.ui.ActivityBase;

/**
 * @description 微信API入口
 */

public class WXEntryActivity extends ActivityBase implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Passing this activity as the handler routes the parsed request or response to onReq or
        // onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // setIntent keeps getIntent consistent with the intent that was just delivered.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 处理返回结果，转发为本地广播
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            sendPayResult(resp.errCode);
        }
    }

    private void sendPayResult(int code) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intentWechat = new Intent();
        intentWechat.setAction("com.tencent.mm.opensdk.WECHAT_PAY_RESULT_ACTION");
        intentWechat.putExtra("com.tencent.mm.opensdk.WECHAT_PAY_RESULT_EXTRA", code);
        broadcastManager.sendBroadcast(intentWechat);
        // Finishing after the broadcast closes the activity once the result has been forwarded.
        finish();
    }
}
