/*
 * Sends the push service's broadcasts through the application, so the receiver declared in the
 * manifest handles them, then checks what reaches the listeners set on the PushManager instance.
 * Bind results must arrive with every field, even on failure. Notification clicks must arrive with
 * their title and description, and with the custom-content JSON turned into a string map, or an
 * empty map when that content is missing or unreadable. Each listener records a flat string or
 * map, so a whole call compares in one assertion.
 */
package com.minofen.appbasemodule.thirdparty.push;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.minofen.appbasemodule.thirdparty.pushmanager.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PushReceiverTest {
    /**
     * Each bind result is joined with spaces; extras that were not sent appear as "null".
     */
    final List<String> binds = new ArrayList<>();
    /**
     * Each click's custom content, plus an "_" key holding "title/description".
     */
    final List<Map<String, String>> clicks = new ArrayList<>();
    Context app;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        PushManager manager = PushManager.getInstance(app);
        manager.setBindListener(new PushManager.BindListener() {
            @Override
            public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
                binds.add(errorCode + " " + appId + " " + userId + " " + channelId + " " + requestId);
            }
        });
        manager.setNotificationListener(new PushManager.NotificationClickListener() {
            @Override
            public void onNotificationClicked(Context context, String title, String description, Map<String, String> customContent) {
                // Copied so adding the "_" key leaves the map passed to the listener unchanged.
                Map<String, String> heard = new HashMap<>(customContent);
                heard.put("_", title + "/" + description);
                clicks.add(heard);
            }
        });
    }

    /** The push service's broadcast, as it reaches the receiver the manifest names. */
    private void pushService(Intent intent) {
        // An ordinary broadcast; running the main looper makes the receiver handle it before the
        // assertions.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clicked(String customContent) {
        pushService(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "t").putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "d")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent));
    }

    @Test
    public void bindResultAndClickReachListeners() {
        pushService(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra(PushMessageReceiver.EXTRA_METHOD, "bind")
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0).putExtra(PushMessageReceiver.EXTRA_APP_ID, "a1")
                .putExtra(PushMessageReceiver.EXTRA_USER_ID, "u1").putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, "c1")
                .putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, "r1"));
        // The numeric id 5 in the JSON is expected back as the string "5".
        clicked("{\"url\":\"/m\",\"id\":5}");

        assertEquals("[0 a1 u1 c1 r1]", binds.toString());
        Map<String, String> expected = new HashMap<>();
        expected.put("_", "t/d");
        expected.put("url", "/m");
        expected.put("id", "5");
        assertEquals(expected, clicks.get(0));
    }

    @Test
    public void failedBindStillReportedAndMissingOrBrokenContentGivesEmptyMap() {
        // A failed bind with error code 10002 that carries only a request id; the other fields
        // come through as null.
        pushService(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra(PushMessageReceiver.EXTRA_METHOD, "bind")
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 10002).putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, "r2"));
        assertEquals("[10002 null null null r2]", binds.toString());

        // Null, empty and truncated JSON each still produce a click, with only the "_" entry.
        clicked(null);
        clicked("");
        clicked("{\"url\":");
        Map<String, String> onlyTitle = new HashMap<>();
        onlyTitle.put("_", "t/d");
        assertEquals(3, clicks.size());
        for (Map<String, String> heard : clicks) {
            assertEquals(onlyTitle, heard);
        }
    }
}
