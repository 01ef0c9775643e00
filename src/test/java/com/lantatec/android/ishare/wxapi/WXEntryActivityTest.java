/*
 * Builds the intents WeChat would send back to the app's WXEntryActivity and checks how the
 * activity reacts to them. A SendMessageToWX answer is re-sent as a local broadcast carrying its
 * error code, and the screen finishes. Other answers are ignored and the screen stays open, so a
 * later answer can reach it through onNewIntent. The static helpers are also used by
 * ShareDialogTest to imitate WeChat replying to a share.
 */
package com.lantatec.android.ishare.wxapi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Error codes in the order the broadcasts arrived. The value 99 would mark a broadcast that
     * carried no code extra.
     */
    final List<Integer> broadcastCodes = new ArrayList<>();

    /** The intent WeChat starts the app's .wxapi.WXEntryActivity with to answer a request. */
    public static Intent wechatAnswer(BaseResp resp) {
        // Writes resp into a bundle and hands it to the SDK's MMessageActV2.send, which starts an
        // activity in this app's package. The started intent is taken from the shadow application
        // and returned, so the caller can launch WXEntryActivity with exactly what the SDK
        // produced.
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        // Consumes the intent from the shadow queue. The result is null if send started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    public static Intent sendMessageAnswer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return wechatAnswer(resp);
    }

    @Before
    public void listen() {
        // Registered on LocalBroadcastManager, so only in-process local broadcasts with this
        // action are recorded. The tests expect share answers to arrive on the SDK's pay-result
        // action.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastCodes.add(intent.getIntExtra("com.tencent.mm.opensdk.WECHAT_PAY_RESULT_EXTRA", 99));
            }
        }, new IntentFilter("com.tencent.mm.opensdk.WECHAT_PAY_RESULT_ACTION"));
    }

    @Test
    public void sendMessageAnswerIsBroadcastAndScreenCloses() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, sendMessageAnswer(-2)).setup().get();
        // Runs the main looper so the local broadcast is delivered before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(-2), broadcastCodes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherAnswerIsIgnoredAndReusedScreenHandlesNextAnswer() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = 0;
        // An auth answer is not a send-message answer, so it must produce no broadcast and must
        // not finish the activity.
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(auth)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcastCodes.isEmpty());
        assertFalse(controller.get().isFinishing());

        // Delivers a second answer to the same, still open instance through the onNewIntent path.
        controller.newIntent(sendMessageAnswer(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), broadcastCodes);
        assertTrue(controller.get().isFinishing());
    }
}
